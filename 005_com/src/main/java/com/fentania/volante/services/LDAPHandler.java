/*
 * Authenticates REST calls by adding directory-bind checking to a base REST authentication
 * handler. The constructor gives the base handler a list of message flow names to ignore and sets
 * its internal-authentication flag. authenticate first walks the request input and sets every null
 * isCaseSensitive field to false. It then runs the base check; only for the UserLogin flow does it
 * also bind to the directory, using the UserId and Password from the input and settings looked up
 * through JNDI. A private helper reads a classpath properties file into a map.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.rest.server.RestInvocationInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LDAPHandler extends VolPayRestAuthenticationHandler {

    private static final String TIME_ZONE_LIST = "GetTimeZoneList";
    private static final String CONFIGURATION = "GetUIConfiguration";
    private static final String APPLICATIONINFO = "GetApplicationInfo";
    private static final String LOGINOVERIDE = "UserLoginOverRide";
    /**
     * Static, so one logger is shared by every handler instance and by every recursive step of the
     * case-sensitivity walk.
     */
    static Logger log = LogManager.getLogger(LDAPHandler.class.getName());
    private static final String LOGIN_FLOW = "UserLogin";
    private static final String PREREGISTER_LOGIN_FLOW = "BMSUserPreRegistrationLogin";
    private static final String FORGOT_PASSWORD_FLOW = "ResetUserPassword";
    private static final String RESET_PASSWORD_FLOW = "UserPasswordReset";
    private static final String FORGOTPASSWORD_VALIDATE_FLOW = "ValidateUserPasswordResetOTP";
    private static final String PASSWORD_VALIDATE = "ValidatePasswordPattern";

    private static final String DUOAUTH = "DuoAuthenticationSignRequestFlow";
    private static final String DUOAUTHRESPONSE = "DuoAuthenticationVerifyResponseFlow";
    private static final String DUOAUTHGETPARAM = "GetDUOCredentialsFlow";

    public LDAPHandler() {
        // Raw list of flow names that is passed whole to the base handler's ignore registration.
        ArrayList toAdd = new ArrayList();
        toAdd.add(LOGIN_FLOW);
        toAdd.add(PREREGISTER_LOGIN_FLOW);
        toAdd.add(FORGOT_PASSWORD_FLOW);
        toAdd.add(RESET_PASSWORD_FLOW);
        toAdd.add(FORGOTPASSWORD_VALIDATE_FLOW);
        toAdd.add(PASSWORD_VALIDATE);
        toAdd.add(TIME_ZONE_LIST);
        toAdd.add(CONFIGURATION);
        toAdd.add(APPLICATIONINFO);
        toAdd.add(TIME_ZONE_LIST);
        toAdd.add(CONFIGURATION);
        toAdd.add(APPLICATIONINFO);
        toAdd.add(LOGINOVERIDE);
        toAdd.add(DUOAUTH);
        toAdd.add(DUOAUTHRESPONSE);
        toAdd.add(DUOAUTHGETPARAM);
        // Add all the logins to skip from starting like ForgotPassword, ResetPassworrd, BMSPreRegistrationLogin etc.
        super.addAllFlowsToIgnore(toAdd);
        super.setInternalAuthentication(true);

    }

    @Override
    public boolean authenticate(RestInvocationInfo restInvocationInfo) throws TransformException {
        // Check whether its upper or lower case sensitive
        DataObject messageInput = restInvocationInfo.getMessageFlowInput();
        // Changes the input object in place before any check, so the flow later reads false
        // instead of null; a null input is caught inside the walk and only logged.
        updateCaseInsensitiveness(messageInput);

        // Otherwise continue with the general authentication
        if (super.authenticate(restInvocationInfo)) {
            // Only the UserLogin flow gets the directory bind; every other flow that passes the
            // base check goes on to the second base call below.
            if (restInvocationInfo.getRestOperation().getMessageFlow().equals(LOGIN_FLOW)) {
                DataObject dataObject = restInvocationInfo.getMessageFlowInput();
                if (dataObject == null) {
                    throw new TransformException("LDAPHandler : dataObject is null");
                }
                // The first field of the input must be a DataObject holding UserId and Password;
                // anything else throws ClassCastException, which is outside the try and is not
                // turned into a 401.
                DataObject inputObj = (DataObject) dataObject.getField(0);
                String userId = (String) inputObj.getField("UserId");
                String password = (String) inputObj.getField("Password");
                String dn = null;
                String server = null;
                String authType = "simple";

                // A simple bind without a password is an unauthenticated bind
                if (userId == null || userId.isEmpty() || password == null || password.isEmpty()) {
                    // Returns false before any JNDI lookup or directory contact.
                    return false;
                }

                // building the ldap object
                LdapAuth ldp = null;

                String message = null;

                boolean isOk = false;

                try {

                    InitialContext context = new InitialContext();
                    // Both settings come from the component's java:/comp/env naming context, so
                    // they are set per deployment rather than in code.
                    Context envContext = (Context) context.lookup("java:/comp/env");
                    dn = (String) envContext.lookup("DomainName");
                    // DomainName is added as a suffix, so a DomainName of "@dom" turns user "jdoe"
                    // into the bind name "jdoe@dom".
                    dn = userId + dn;
                    server = (String) envContext.lookup("ActiveDirectoryConnectionString");
                    ldp = new LdapAuth(server, dn, authType, userId, password);
                    isOk = ldp.authenticcationLdapUser();

                    message = ldp.getDetailMessage();

                    // The bind result is returned as it is; this path does not call the base check
                    // a second time.
                    return isOk;

                } catch (Exception e) {

                    // Any failure, whether a missing JNDI entry or an error in the bind, becomes a
                    // TransformException that carries the original message and code 401 as
                    // properties.
                    TransformException transformException = new TransformException(e.getMessage(), e);
                    transformException.setProperty("response.message", e.getMessage());
                    transformException.setProperty("response.code", "401");
                    throw transformException;
                }

            }
            return super.authenticate(restInvocationInfo);
        } else {

            // When the base check fails, it is called a second time and that result is returned.
            return super.authenticate(restInvocationInfo);

        }
    }

    private HashMap<String, String> loadPropertyFile(String fileName) {

        final Properties prop = new Properties();
        final HashMap<String, String> propertyMap = new HashMap<String, String> ();
        InputStream inputStream = null;

        try {

            // The context class loader resolves the file name against the calling thread's
            // resources, not this class's own loader.
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            inputStream = classLoader.getResourceAsStream(fileName);
            prop.load(inputStream);
            // propertyNames gives every key, and each key's string value is copied, so the map
            // matches the loaded file entry for entry.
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
            // Returning here always yields the map, even when loading failed
            return propertyMap;
        }
    }

    /**
     * Depth-first walk over the request tree: each field named isCaseSensitive that holds null is
     * set to false, and nested sections and objects are visited in the same way.
     */
    private void updateCaseInsensitiveness(DataObject request) {
        log.info("[UserCaseSensitiveAuthenctication] - updateCaseInsensitiveness  started..");
        log.debug("[UserCaseSensitiveAuthenctication]: isCaseSensitive request: " + request);
        try {
            for (int i = 0; i < request.getFieldCount(); i++) {
             // The field name match is exact and case-sensitive.
             if (request.getFieldName(i).equals("isCaseSensitive")) {
                        log.debug("[UserCaseSensitiveAuthenctication]: isCaseSensitive field getField: " + request.getField("isCaseSensitive"));

                        if (request.getField("isCaseSensitive") == null) {
                          request.setField("isCaseSensitive", false);
                    }
                    log.debug("[UserCaseSensitiveAuthenctication]: request : " + request.toXMLString());
                }
                // Check whether its a dataobjectsection
                if (request.getField(i) instanceof DataObjectSection) {
                    DataObjectSection section = (DataObjectSection) request.getField(i);
                    for (int j = 0; j < section.getElementCount(); j++) {
                        updateCaseInsensitiveness(section.getElement(j));
                    }
                } else if (request.getField(i) instanceof DataObject) {
                    // Recursive call of the same method for the subsections
                    // i.e
                    // nested elements in the xml
                    updateCaseInsensitiveness((DataObject) request.getField(i));
                }
            }
        } catch (Exception e) {
            // Each recursive call has its own try, so an error deep in the tree stops only that
            // subtree; the parent carries on with its next field.
            log.debug(e.getMessage());
        }
        // Logged even when the walk ended early on an exception.
        log.info("[UserCaseSensitiveAuthenctication] - updateCaseInsensitiveness  ended..");
    }

}
