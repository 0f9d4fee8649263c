/*
 * Keeps an in-memory, process-wide table of per-token session attributes, keyed by token and
 * holding one synchronized map per token. addSessionToMap creates or replaces a token's map and
 * stamps it with the current time under "Until". The other accessors read or change that map
 * through getUserSessionMapValueByToken. When the token is absent, that method fetches the user
 * and role IDs by reflectively calling a GetUserSessionByToken.process(String) method and stores
 * them before returning. contains and removeMap only touch the table and never trigger that fetch.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.Variant;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class UserSessionManager {

	private static UserSessionManager userSessionManager = new UserSessionManager();
	/**
	 * Static and public, so every caller shares one table. The ConcurrentHashMap keeps put, get
	 * and remove per token thread-safe, while each inner map is wrapped by
	 * Collections.synchronizedMap.
	 */
	public static ConcurrentHashMap<String, Map<String, Object>> userSessionMap = new ConcurrentHashMap<String, Map<String, Object>>();
	static Logger log = Logger.getLogger(UserSessionManager.class.getName());

	private UserSessionManager() {}

	public static UserSessionManager getInstance() {
		if (userSessionManager == null) {
			userSessionManager = new UserSessionManager();
		}
		return userSessionManager;

	}

	public static void addSessionToMap(String token, String key, Object value)
			throws TransformException {
		// A fresh map replaces any earlier entry for this token, so previously stored keys such as
		// cached permissions are dropped. "Until" records the creation time in milliseconds, which
		// the authentication handler compares against its timeout; addToMap never updates it.
		Map<String, Object> sessionPermissionObj = Collections.synchronizedMap(new HashMap<String, Object>());
		sessionPermissionObj.put(key, value);
		Long currentTime = System.currentTimeMillis();
		sessionPermissionObj.put("Until", currentTime);
		UserSessionManager.userSessionMap.put(token, sessionPermissionObj);
		// Reading "userId" back goes through getUserSessionMapValueByToken, which now finds the
		// entry just stored. A Variant is logged as its text, anything else is cast to String.
		if (getValue(token, "userId") instanceof Variant) {
			log.debug(((Variant) getValue(token, "userId")).toText());
		} else {
			log.debug((String) getValue(token, "userId"));
		}
	}

	/**
	 * Like removeFromSessionMap and getValue, this goes through getUserSessionMapValueByToken, so
	 * for an unknown token it first loads the session from GetUserSessionByToken and can throw
	 * TransformException.
	 */
	public static void addToMap(String token, String key, Object value)
			throws TransformException {
		UserSessionManager.getUserSessionMapValueByToken(token).put(key, value);

	}

	public static void removeFromSessionMap(String token, String key)
			throws TransformException {
		UserSessionManager.getUserSessionMapValueByToken(token).remove(key);
	}

	public static void removeMap(String token) {
		UserSessionManager.userSessionMap.remove(token);

	}

	public static boolean contains(String value) {
		return UserSessionManager.userSessionMap.containsKey(value);

	}

	public static Object getValue(String token, String key)
			throws TransformException {
		return UserSessionManager.getUserSessionMapValueByToken(token).get(key);
	}

	public static Object getValue(String token) throws TransformException {
		return UserSessionManager.getUserSessionMapValueByToken(token);
	}

	@Override
	public String toString() {
		return "UserSessionManager{" + userSessionMap + "}";
	}

	public static Map getUserSessionMapValueByToken(String token) throws TransformException {
		if (UserSessionManager.userSessionMap.get(token) != null) {
			return UserSessionManager.userSessionMap.get(token);

		} else {
			try {

				Class[] passedArgs = new Class[1];
				passedArgs[0] = String.class;

				Class getUserSessionByToken = Class
						.forName("com.fentania.volante.services.GetUserSessionByToken");

				Method method = getUserSessionByToken.getDeclaredMethod("process", passedArgs);
				// The looked-up process method must return an Object array whose first element is
				// the user ID and whose second is the role ID. addSessionToMap must run before
				// addToMap so that the entry exists when the role is added.
				Object[] output = (Object[]) method.invoke(new UserSessionManager(), token);

				String UserId = (String) output[0];
				String RoleId = (String) output[1];

				addSessionToMap(token, "userId", UserId);
				addToMap(token, "RoleID", RoleId);

				return UserSessionManager.userSessionMap.get(token);

			} catch (NoSuchMethodException e) {
				// Each reflective failure, a failing lookup and a null result are all logged at
				// debug level and rethrown as a TransformException carrying the same
				// "Authentication Failure" message.
				log.debug("Method Invocation Failure", e);
				throw new TransformException("Authentication Failure", e);
			} catch (ClassNotFoundException e) {
				log.debug("Jar/Class not found", e);
				throw new TransformException("Authentication Failure", e);
			} catch (IllegalAccessException e) {
				log.debug("Access denied", e);
				throw new TransformException("Authentication Failure", e);
			} catch (InvocationTargetException e) {
				log.debug("Access denied", e);
				throw new TransformException("Authentication Failure", e);
			} catch (TransformException e) {
				log.debug("Unable to find authentication details", e);
				throw new TransformException("Authentication Failure", e);
			} catch (NullPointerException e) {
				log.debug("Unable to find authentication details", e);
				throw new TransformException("Authentication Failure", e);
			}
		}

	}
}
