/*
 * Authenticates and authorizes REST calls from a token carried in a configurable request header,
 * caching each token's user, role and permissions in UserSessionManager. authenticate records
 * request details into the TransformContext and skips checks for configured flows, then calls
 * isValidAuthentication. That method validates the token through either a ValidateSessionFlow
 * class or UserInformationDetails, refreshes cached entries older than TIMEOUT, loads role
 * permissions through getRolesPermission and finally asks isAuthorized. Helper classes are located
 * by name through reflection, with their Class and Method objects cached in fields. User and role
 * IDs are copied into the context on success, and the approval count once the check has run.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.Variant;
import com.tplus.transform.runtime.rest.server.RestInvocationInfo;
import com.tplus.transform.runtime.rest.server.handler.RestAuthenticationHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class VolPayRestAuthenticationHandler implements RestAuthenticationHandler {

	private static UserSessionManager userSessionManager = UserSessionManager.getInstance();
	/**
	 * Time out is set for 30 seconds
	 */
	private static final Long TIMEOUT = 30000L;

	private ArrayList<Object> flowsToIgnore = new ArrayList<Object>();
	/**
	 * Static, so once resolved from the "authentication.header" servlet init parameter it is
	 * shared by every instance; setHeaderName overrides it.
	 */
	static String headerName=null;
	
	public String getAprovalCount() {
		return aprovalCount.get().toString();
	}
	
	public void setAprovalCount(int aprovalCount) {
		this.aprovalCount.set(Integer.valueOf(aprovalCount));
	}
	// one handler serves concurrent requests: each request thread keeps its own count
	private ThreadLocal<Integer> aprovalCount = ThreadLocal.withInitial(() -> 0);

	private boolean isInternalAuthentication =false;
	/**
	 * When left null, these are loaded by name on first use in getRolesPermission and
	 * isAuthorized. The setters allow supplying other classes with a matching process method that
	 * can be invoked without an instance.
	 */
	private Class rolePermission;
	private Class restAuthorizationClass;
	
	private final String REST_PATH = "header.restpath";
	private final String REST_METHOD = "header.rest.method"; 
	private final String USERID = "header.userid";
	private final String ROLEID = "header.roleid";
	private final String AUTH_TOKEN = "header.token";
	private final String MAP_ROLE = "RoleID";
	private final String MAP_USER = "userId";
	private final String MAP_PERMISSION = "RolePermission";
	
	
	private Class[] validateSessionArgs = {String.class};
	/**
	 * Filled lazily on the first internal-authentication call and reused afterwards.
	 */
	private Class validateSessionClass = null;
	private Method validateSessionMethod = null;
	
   protected VolPayRestAuthenticationHandler(){}

   public static UserSessionManager getUserSessionManager() {
       return userSessionManager;
   }

   public static void setUserSessionManager(UserSessionManager userSessionManager) {
       VolPayRestAuthenticationHandler.userSessionManager = userSessionManager;
   }

   public static Long getTIMEOUT() {
       return TIMEOUT;
   }

   public ArrayList getFlowsToIgnore() {
       return flowsToIgnore;
   }

   public void setFlowsToIgnore(ArrayList<Object> flowsToIgnore) {
       this.flowsToIgnore = flowsToIgnore;
   }

   public static String getHeaderName() {
       return headerName;
   }

   public static void setHeaderName(String headerName) {
       VolPayRestAuthenticationHandler.headerName = headerName;
   }

   public boolean isInternalAuthentication() {
       return isInternalAuthentication;
   }

   public void setInternalAuthentication(boolean internalAuthentication) {
       isInternalAuthentication = internalAuthentication;
   }

   public Class getRolePermission() {
       return rolePermission;
   }

   public void setRolePermission(Class rolePermission) {
       this.rolePermission = rolePermission;
   }

   public Class getRestAuthorizationClass() {
       return restAuthorizationClass;
   }

   public void setRestAuthorizationClass(Class restAuthorizationClass) {
       this.restAuthorizationClass = restAuthorizationClass;
   }

	public boolean addFlowsToIgnore(Object o) {
		return flowsToIgnore.add(o);
	}
	
	public boolean addAllFlowsToIgnore(Collection c) {
		return flowsToIgnore.addAll(c);
	}

	@Override
	public boolean authenticate(RestInvocationInfo restInvocationInfo) throws TransformException {
		// The count is reset first because the ThreadLocal would otherwise carry the value left by
		// an earlier request handled on the same thread.
		setAprovalCount(0);
		restInvocationInfo.getTransformContext().setProperty("header.ipaddress", getClientIpAddress(restInvocationInfo.getHttpServletRequest()));
		String restPath = restInvocationInfo.getRestOperation().getFullPath();
		String restMethod = restInvocationInfo.getRestOperation().getMethod();
		System.out.println("[REST-AUTH]Rest resource lookup: " + restPath
				+ " using " + restMethod);
		
		restInvocationInfo.getTransformContext().setProperty(REST_PATH,
				restPath);
		restInvocationInfo.getTransformContext().setProperty(REST_METHOD,
				restMethod);
		
			
		HttpServletRequest request = restInvocationInfo.getHttpServletRequest();
		HttpServletResponse response = restInvocationInfo.getHttpServletResponse();
	    response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate"); // HTTP 1.1
	    response.setHeader("Pragma", "no-cache"); // HTTP 1.0
	    response.setHeader("Expires", "0"); // Proxies
		boolean isAuthenticated = false;		
		if (headerName == null) {
			ServletContext servletContext =  restInvocationInfo.getHttpServletRequest().getServletContext();
			headerName = servletContext.getInitParameter("authentication.header");
		}
	
		// Without a configured header name no token can be read, so every request is rejected.
		if (headerName == null) {
			return false;
		} 
		
		
		// flowsToIgnore is matched with equals against the operation's message flow. For such
		// flows a permission-assignment routine is run reflectively, its failures are only
		// printed, and the request passes without a token.
		if ( (flowsToIgnore.contains(restInvocationInfo.getRestOperation().getMessageFlow())) ) {
			System.out
					.println("[REST-AUTH]Skipping authentication as the Flow is configured to be a non-authenticated one!");
			try {
				Class AssignPermissionToAvailableRoles = Class.forName("com.fentania.volante.services.AssignPermissionToAvailableRoles");
				Method method = AssignPermissionToAvailableRoles.getDeclaredMethod("process");
				method.invoke(this);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}
			return true;
		}

		// The token is the part of the header value after the first colon. Without the header or a
		// colon it is null and the request is rejected.
		restInvocationInfo.getTransformContext().setProperty(AUTH_TOKEN,
				getUserInfo(restInvocationInfo.getHttpServletRequest()));
		
		if(restInvocationInfo.getTransformContext().getProperty(AUTH_TOKEN)==null){
			return false;
		}
		System.out
				.println("[REST-AUTH]Reading header {"
						+ headerName + "} found a value");

		try {
			isAuthenticated = isValidAuthentication(restInvocationInfo,(String) restInvocationInfo
					.getTransformContext().getProperty(AUTH_TOKEN),
					isInternalAuthentication());

			if (isAuthenticated) {
				System.out.println("[REST-AUTH]User is authenticated/authorized ["+ isAuthenticated +"].");
				
				Object roleId =UserSessionManager.getValue((String) restInvocationInfo
						.getTransformContext().getProperty(AUTH_TOKEN),
						MAP_ROLE);
				
				// Role and user IDs may be stored either as Variant or as plain objects, so
				// Variants are converted to text before being placed in the context.
				if(roleId instanceof Variant){
					restInvocationInfo
					.getTransformContext()
					.setProperty(ROLEID,
							((Variant)roleId).toText());
				} else {
					restInvocationInfo
					.getTransformContext()
					.setProperty(ROLEID,
							roleId);
				}
				Object userId =UserSessionManager.getValue((String) restInvocationInfo
						.getTransformContext().getProperty(AUTH_TOKEN),
						MAP_USER);
				
				if(userId instanceof Variant){
					restInvocationInfo
					.getTransformContext()
					.setProperty(USERID,
							((Variant)userId).toText());
					} else {
						restInvocationInfo
						.getTransformContext()
						.setProperty(USERID,
								userId);
					}					


			} else {
				System.out
						.println("[REST-AUTH]User is not authenticated/authorized ["+ isAuthenticated +"]");
			}
		} catch (Exception e) {
			// Only TransformException and unchecked exceptions can reach this rethrow, so the
			// declared throws clause still holds.
			throw e;			
		}
		// The approval count is whatever isAuthorized last set, or 0 when authorization was not
		// reached.
		restInvocationInfo.getTransformContext().setProperty("header.approvalCount", getAprovalCount()); 
		return isAuthenticated;

	}

	/**
	 * Returns whether the token is valid and authorized for the current path and method. An
	 * unknown token is first cached, from the ValidateSessionFlow result when
	 * isInternalAuthentication is true or from UserInformationDetails otherwise, and the method
	 * then calls itself once. The second pass finds the fresh entry and goes on to permissions and
	 * authorization.
	 */
	public boolean isValidAuthentication(RestInvocationInfo restInvocationInfo, String token,
			boolean isInternalAuthentication) throws TransformException {
		Object[] sessionDetailArray = null;
		try {
			
			if (isInternalAuthentication) {
				if(validateSessionClass == null) {
					validateSessionClass = Class.forName("com.fentania.volante.services.ValidateSessionFlow");
					validateSessionMethod = validateSessionClass.getDeclaredMethod("process", validateSessionArgs);
				}
				 
				
				// The returned array is read as [0] a Boolean validity flag, [1] the role ID and
				// [2] the user ID. It is fetched on every internal call, even when the token is
				// already cached.
				sessionDetailArray = (Object[]) validateSessionMethod.invoke(this,token); 

			}

			// true if user exist, false otherwise
			if (userSessionManager.contains(token)) { 
				
				//If map contains record then check the timeout value 
				if(!(userSessionManager.getValue(token, "Until")==null)) {
					
					// Until holds the time the entry was created, so the entry is rebuilt once it
					// is more than TIMEOUT old, regardless of use. An entry stored at 1000 and
					// checked at 31001 gives 30001 > 30000 and a refresh, while a check at 31000
					// keeps it. Rebuilding drops any cached permissions, so they are loaded again
					// below.
					if((System.currentTimeMillis() - (Long)userSessionManager.getValue(token, "Until"))> TIMEOUT) {
						//remove record from map 
						if (isInternalAuthentication) {
							userSessionManager.removeMap(token);
							if (!(Boolean) sessionDetailArray[0]) {
								return false;
							}
							// refresh the record with the current session details
							userSessionManager.addSessionToMap(token, MAP_USER, sessionDetailArray[2]);
							userSessionManager.addToMap(token, MAP_ROLE, sessionDetailArray[1]);
						} else {
							userSessionManager.removeMap(token);
							String roleID = null;
							if((roleID = UserInformationDetails.process(token)) == null) {
								return false;
							}
							// In external mode the token itself is stored as the user ID.
							userSessionManager.addSessionToMap(token, MAP_USER, token);
							userSessionManager.addToMap(token, MAP_ROLE, roleID);
						}
					} 
				}
				
				String roleID =null;
					
				Object roleIDObj = userSessionManager.getValue(token, MAP_ROLE);
				if(roleIDObj instanceof Variant){
					roleID = ((Variant)roleIDObj).toText();
				}else{
					roleID = (String)roleIDObj;
				}
				
				
				// Permissions are loaded once per cached entry. If the loader returns null,
				// nothing is stored and the request is refused just below.
				if (userSessionManager.getValue(token, MAP_PERMISSION) == null) {
					
					getRolesPermission( roleID,token);
				}
				// Check if the requested permission exist of the rest
				// resource
				if (userSessionManager.getValue(token, MAP_PERMISSION) == null) {
					return false;
				}

				return isAuthorized(roleID,restInvocationInfo,
						(DataObjectSection) userSessionManager.getValue(token,
								MAP_PERMISSION),token);

			}
			// User not found on the map above
				else {

				if(isInternalAuthentication) {
					if((Boolean)(sessionDetailArray[0])) {
						
						//Adds logged in users info in the map
						userSessionManager.addSessionToMap(token, MAP_USER, sessionDetailArray[2]);
						userSessionManager.addToMap(token, MAP_ROLE, sessionDetailArray[1]);
						return isValidAuthentication(restInvocationInfo,token, isInternalAuthentication);
					} else {
						return false;
					}
					
				}else {
					String roleID = null;
					if ((roleID = UserInformationDetails.process(token)) == null) {
						return false;
					}

					userSessionManager.addSessionToMap(token, MAP_USER, token);
					userSessionManager.addToMap(token, MAP_ROLE, roleID);
					return isValidAuthentication(restInvocationInfo, token, isInternalAuthentication);
				}
			}

		} catch(Exception e) {
			if(e instanceof TransformException){
				throw (TransformException)e;
			} else {
				throw new TransformException(e.getMessage(),e);
			}
		}
	}

	/**
	 * Splits at the first colon only, so "Bearer:abc:def" yields "abc:def"; a header with no colon
	 * yields null.
	 */
	public String getUserInfo(HttpServletRequest request) throws TransformException {
		String userID = null;
		String authHeaderDetails = request.getHeader(headerName);

		if (authHeaderDetails != null) {
			String[] credentials = authHeaderDetails.split(":",2);
			if (credentials.length >= 2) {
				userID = credentials[1];
			}
		}
		return userID;

	}

	public boolean isAuthorized(String roleId,RestInvocationInfo restInvocationInfo,
			DataObjectSection rolePermission, String token) throws ClassNotFoundException,
			NoSuchMethodException, InvocationTargetException,
			IllegalAccessException,TransformException {

		boolean success = false;
		Object[] objects;

		Class[] passedArg = new Class[4];
		passedArg[0] = String.class;
		passedArg[1] = String.class;
		passedArg[2] = String.class;
		passedArg[3] = DataObjectSection.class;

		if (restAuthorizationClass == null) {
			restAuthorizationClass = Class.forName("com.fentania.volante.services.RestAuthorization");
		}

		// The method is invoked with a null receiver, so it must be static. It returns the Boolean
		// decision at index 0 and the approval count as an Integer at index 1.
		Method methodProcess = restAuthorizationClass.getDeclaredMethod("process",passedArg);

			try {
				objects = (Object[]) methodProcess.invoke(null,roleId,
						restInvocationInfo.getTransformContext().getProperty(REST_PATH), 
						restInvocationInfo.getTransformContext().getProperty(REST_METHOD), rolePermission);
				success = (Boolean)objects[0];
				setAprovalCount((Integer)objects[1]);
			}catch(InvocationTargetException e) {
				// A failure inside the authorization routine is unwrapped and rethrown as its
				// TransformException cause.
				TransformException transEx = (TransformException)e.getCause();
					throw transEx;
			}
			
		// The decision is cached under "isAuthorized" in the token's session map after each check.
		userSessionManager.addToMap(token, "isAuthorized", success);
		return success;

	}

	public DataObjectSection getRolesPermission(String roleID,String token)
			throws ClassNotFoundException, NoSuchMethodException,
			InvocationTargetException, IllegalAccessException,TransformException {

		DataObjectSection toRet = null;
		Class[] passedArg = new Class[1];
		passedArg[0] = String.class;

		if (rolePermission == null) {
			rolePermission = Class.forName("com.fentania.volante.services.GetRoleResourcePermission");
		}

		Method methodProcess = rolePermission.getDeclaredMethod("process",
				passedArg);
		// Permissions are stored only when non-null, so a null result makes isValidAuthentication
		// refuse the request.
		toRet = (DataObjectSection) methodProcess.invoke(null,roleID);
		if (toRet != null) {
			userSessionManager.addToMap(token, MAP_PERMISSION, toRet);
		}
		return toRet;
	}

	public static String getClientIpAddress(HttpServletRequest request) {
	    // Headers are tried in this order and the first non-empty value is returned unchanged, so
	    // a comma-separated forwarding chain is returned whole. getRemoteAddr is the fallback when
	    // none is set.
	    String[] IP_HEADER_CANDIDATES = {
	            "X-Forwarded-For",
	            "Proxy-Client-IP",
	            "WL-Proxy-Client-IP",
	            "HTTP_X_FORWARDED_FOR",
	            "HTTP_X_FORWARDED",
	            "HTTP_X_CLUSTER_CLIENT_IP",
	            "HTTP_CLIENT_IP",
	            "HTTP_FORWARDED_FOR",
	            "HTTP_FORWARDED",
	            "HTTP_VIA",
	            "REMOTE_ADDR" };
	    for (String header: IP_HEADER_CANDIDATES) {
	        String ip = request.getHeader(header);
	        if (ip != null && ip.length() != 0) {
	            return ip;
	        }
	    }

	    return request.getRemoteAddr();
	}
	
}
