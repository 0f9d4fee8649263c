/*
 * Authenticates REST calls by first running the inherited VolPay check and then, for the
 * UserLoginOverRide flow only, binding to an LDAP directory with the caller's UserId and Password.
 * Directory settings (dn, server, search filter, sub attribute, authentication type and a fallback
 * domain) are read from JVM system properties on every call, with the text "null" marking an unset
 * value. The constructor must run first: it hands four flow names to the parent and enables
 * internal authentication. A failure during the bind surfaces as a TransformException carrying
 * response code 400.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.rest.server.RestInvocationInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LDAPAuthenticationHandler extends VolPayRestAuthenticationHandler {

    /**
     * Flow names compared against getMessageFlow(); LOGINOVERIDE is both handed to the parent in
     * the constructor and the only flow that triggers the LDAP bind.
     */
    private static final String TIME_ZONE_LIST = "GetTimeZoneList";
    private static final String CONFIGURATION = "GetUIConfiguration";
    private static final String APPLICATIONINFO = "GetApplicationInfo";
    private static final String LOGINOVERIDE = "UserLoginOverRide";
    static final Logger log = LogManager.getLogger(LDAPAuthenticationHandler.class.getName());

    /**
     * Sets the parent's flow list and internal-authentication flag once per instance, before any
     * request reaches authenticate.
     */
    public LDAPAuthenticationHandler () {

        log.info("Constructor called");
        ArrayList toAdd = new ArrayList();
        toAdd.add(TIME_ZONE_LIST);
        toAdd.add(CONFIGURATION);
        toAdd.add(APPLICATIONINFO);
        toAdd.add(LOGINOVERIDE);
        super.addAllFlowsToIgnore(toAdd);
        super.setInternalAuthentication(true);
    }

    @Override
    public boolean authenticate(RestInvocationInfo restInvocationInfo) throws TransformException {
        // The inherited check gates everything: if it fails, the else branch calls it again and
        // returns that result, so no bind is attempted.
        if (super.authenticate(restInvocationInfo)) {
            if (restInvocationInfo.getRestOperation().getMessageFlow().equals(LOGINOVERIDE)) {
                DataObject dataObject = restInvocationInfo.getMessageFlowInput();
            // The credentials sit in a nested DataObject held in the first field of the flow
            // input, not at its top level.
            DataObject inputObj = (DataObject) dataObject.getField(0);
            String userId = (String) inputObj.getField("UserId");
            String password = (String) inputObj.getField("Password");
            String dn = null;
            String server = null;
            String searchFilter = null;
            String subAttr = null;
            String domain = (String) inputObj.getField("DomainName");
            String authType = null;

                // A simple bind without a password is an unauthenticated bind
                if (userId == null || userId.isEmpty() || password == null || password.isEmpty()) {
                    // Returning false reports a plain authentication failure instead of raising
                    // the 400 TransformException used for bind errors.
                    return false;
                }

                // Domain
                if (domain == null) {
                    // Falls back to the literal text "null" when the DomainName system property is
                    // unset, so domain is never Java null past this point and that text is passed
                    // on as is.
                    domain = System.getProperty("DomainName", "null");
                }
                log.info("[LDAPAuthenticationHandler] - DomainName - "+domain);

            // dn
            dn = System.getProperty("volpay.ldap.dn", "null");
            // Each setting uses the text "null" as its unset marker, which is why the checks below
            // use equals rather than a null test.
            server = System.getProperty("volpay.ldap.server", "null");
            searchFilter = System.getProperty("volpay.ldap.search.filter", "null");
            subAttr = System.getProperty("volpay.ldap.sub.attr","null");

            // A missing dn or server is only logged; the bind still goes ahead with the "null"
            // text.
            if (dn.equals("null")) {
                log.info("[LDAPAuthenticationHandler] - No volpay.ldap.dn property found in JVM");
            }

            // server
            if (server.equals("null")) {
                log.info("[LDAPAuthenticationHandler] - No volpay.ldap.server property found in JVM");
            }

            log.debug("[LDAPAuthenticationHandler] - "+dn+"-"+server);

            // authentication type
            authType = System.getProperty("volpay.ldap.authentication", "null");

            // With volpay.ldap.authentication unset, getProperty returns "null" and authType
            // becomes "simple"; any other value is passed through unchanged.
            if (authType.equals("null")) {
                authType = "simple";
            }

            // building the ldap object
            LDAPAuthHandler ldp = null;

            String message = null;
            log.debug("what is the dn entered -->" + dn);
            log.debug("what is the server entered -->" + server);
            log.info("what is the searchFilter entered -->" + searchFilter);
            log.debug("what is the subAttr entered -->" + subAttr);
            log.info("what is the userId entered -->" + userId);
            log.debug("what is the domain entered -->" + domain);
            log.info("what is the authentication entered -->" + authType);
            boolean isOk = false;

            // authenticataing the credentials
            try {
                log.info("calling LDAPAuthHandler()--");
                // Argument order is server, dn, authType, userId, password, searchFilter, subAttr,
                // domain; keep it aligned with the LDAPAuthHandler constructor when adding
                // settings.
                ldp = new LDAPAuthHandler(server, dn, authType, userId, password,searchFilter,subAttr,domain);

                log.info("after calling LDAPAuthHandler()--" + ldp);

                // The boolean from the bind becomes the method's result; the "User authenticated"
                // line is logged whether isOk is true or false.
                isOk = ldp.authenticcationLdapUser();

                log.info("User authenticated");
                message = ldp.getDetailMessage();

                log.debug("what is message-->" + message);

                return isOk;

            } catch (Exception e) {
                // Every exception from construction or the bind becomes a TransformException whose
                // response.message repeats the cause's message and whose response.code is 400.
                log.error("exception in main class" + e);
                TransformException transformException = new TransformException(e.getMessage(), e);
                transformException.setProperty("response.message", e.getMessage());
                transformException.setProperty("response.code", "400");
                throw transformException;
            }

        }
            // Reached only for flows other than UserLoginOverRide, since the LDAP branch returns
            // or throws; the inherited check runs a second time here.
            return super.authenticate(restInvocationInfo);
        } else {

            return super.authenticate(restInvocationInfo);

        }
    }

    /**
     * Copies every key and value from the named classpath resource, found through the thread
     * context class loader, into a new HashMap; an IOException while loading is printed and leaves
     * the map empty.
     */
    private HashMap<String, String> loadPropertyFile(String fileName) {

        final Properties prop = new Properties();
        final HashMap<String, String> propertyMap = new HashMap<String, String>();
        InputStream inputStream = null;

        try {

            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            inputStream = classLoader.getResourceAsStream(fileName);
            prop.load(inputStream);
            Enumeration<?> nameEnumeration = prop.propertyNames();
            while (nameEnumeration.hasMoreElements()) {
                String propertyName = (String) nameEnumeration.nextElement();
                String value = prop.getProperty(propertyName);
                propertyMap.put(propertyName, value);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return propertyMap;
    }

}
