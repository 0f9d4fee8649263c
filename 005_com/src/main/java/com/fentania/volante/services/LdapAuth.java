/*
 * Authenticates one login against an LDAP directory and copies the user's directory details and
 * group roles into the database. The constructor looks up a DataSource through JNDI and probes the
 * LDAP host with a plain connect. If the probe fails, it falls back to a bcrypt check of a local
 * user row and stops there. If the probe succeeds, it binds with the user's DN and password,
 * searches for the user's entry, and rewrites the USERPROFILE and USERROLEASSOCIATION rows in one
 * transaction. Callers then read the outcome through isAuthenticated and getDetailMessage. A
 * dialect lookup, reached by reflection, picks the timestamp literal form used in the SQL.
 */
package com.fentania.volante.services;

import com.novell.ldap.LDAPConnection;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.mindrot.jbcrypt.BCrypt;

/**
 * All the work runs in the constructor, so each instance covers one login attempt. Callers then
 * only read its flag and message.
 */
public final class LdapAuth {

	static Logger log = LogManager.getLogger(LdapAuth.class.getName());
	
    private String user;
    private String password;
    private String server;
    /**
     * The bind name, with %USER% already filled in. getAttributes also splits it at "@", so a
     * user@domain form is expected.
     */
    private String dn;
    private String authType;
    /**
     * Set by the local-user fallback in the probe and by createConnetion.
     */
    private boolean authenticated;
    private String detailMessage;
    /**
     * The bound directory context, opened by createConnetion and closed at the end of the
     * constructor.
     */
    DirContext dc;

    Attribute username;
    Attribute LDAP_Attr;
   
    private String PersistIntoUserProfile;
	private String PersistIntoUserRole;
	private String DltFrmUserProfile;
	private String DltUserSession;
	private String DltFrmUserRole;
    private String SelectUser;
    
    public boolean flag = true;
 
    /**
     * Shared by the probe and getAttributes. Each of them assigns it and closes it in its own
     * finally block.
     */
    Connection conn = null;
    DataSource ds = null;
    /**
     * Set once by the static block. If loading fails they stay null or are only partly set.
     */
    static Class DialectClass = null;
	static Object DialectClassObj = null;
	static Method m = null;
	
	Statement stmt = null;
	ResultSet rs = null;
	
	/**
	 * memberOf supplies the group DNs that become role names, and sAMAccountName is compared with
	 * the login name. The other three fill the name and email columns.
	 */
	private static String[] userAttributes = { "memberOf", "sAMAccountName", "givenName", "sn", "mail" };
	
	static {
		try {
			DialectClass = Class.forName("com.cyrilin.services.dialect.GetDSDialectForTransp");
			DialectClassObj = DialectClass.newInstance();

			// new Object[1].getClass() is Object[].class, so this finds run(Object[],
			// TransformContext).
			m = DialectClass.getDeclaredMethod("run",
					new Class[] { new Object[1].getClass(), TransformContext.class });

		} catch (Exception e) {
		}
		
	}

    public LdapAuth(String server, String dn, String authType, String name, String password) throws TransformException, SQLException, NamingException, InvocationTargetException, IllegalAccessException {

        this.server = server;
        // A null or empty authType becomes "simple", the plain JNDI bind.
        if ((authType != null) && (authType.length() != 0)) {
            this.authType = authType;
        } else {
            this.authType = "simple";
        }
        
        this.user = name;
        this.dn = dn.replaceAll("%USER%", user);
        this.password = password;
        
        try {
        	Context initContext = new InitialContext();
        	Context envContext  = (Context)initContext.lookup("java:/comp/env");
        	this.ds = (DataSource)envContext.lookup("jdbc/VolPayDB");	
		} catch (Exception e) {
			throw e;
		}   
        
        // Returns false when the local fallback has already decided the result; then no bind or
        // database sync takes place. Any other failure throws.
        if (isLdapServerIsAvailable()){    
        	// Throws on bad credentials, so getAttributes runs only after a successful bind.
        	createConnetion();
        	try {
        		getAttributes();
        	} finally {
        		// After this close, getAtributte can only return null.
        		dc.close();
        	}
        }
    }
   
    /**
     * Returns true when a connection to the host and port parsed from server succeeds. Otherwise
     * it checks the password against a local user row and returns false, or throws.
     */
    private boolean isLdapServerIsAvailable() throws TransformException, SQLException {

    	try {
    		// The connection is opened first so the fallback can query it. The finally block
    		// closes it on every path.
    		conn = ds.getConnection();
    		int hostIndex = server.indexOf("//");
            int portIndex = server.indexOf(":", hostIndex);
            // Without a port the scheme's default is used: 636 for ldaps, else 389.
            String host = server.substring(hostIndex + 2, portIndex < 0 ? server.length() : portIndex);
            // The port is everything after the colon. A URL carrying anything past the port number
            // fails parseInt and lands in the fallback.
            String portname = portIndex < 0 ? (server.toLowerCase().startsWith("ldaps") ? "636" : "389") : server.substring(portIndex + 1);
            int port = Integer.parseInt(portname);
            LDAPConnection ldc = new LDAPConnection();
            ldc.connect(host, port);
            if (ldc.isConnected())
            	log.info("LDAP is connected");
            ldc.disconnect();
            return true;
		} catch (Exception e) {
			try {
				log.info("Ldap check is failed , Checking user is type local if yes system authenticate with local information.");
				 // Only rows flagged as local users are eligible. getAttributes sets that flag and
				 // stores the hash checked here.
				 SelectUser = "SELECT PASSWORD FROM USERPROFILE WHERE USERID=? and ISLOCALUSER=1";
				 PreparedStatement Selectstmt = conn.prepareStatement(SelectUser);
			     Selectstmt.setString(1,user);
			     ResultSet rs=Selectstmt.executeQuery();
			     if (rs.next()){
			    	 // BCrypt.checkpw compares the password with the stored hash. The method
			    	 // returns false either way, so the constructor skips the LDAP bind.
			    	 setAuthenticated(BCrypt.checkpw(password, rs.getString("PASSWORD")));
			    	 setDetailMessage("Connected with local user");
			    	 log.info("Connected with local user");
			    	 return false;
			     }else {
			    	 setAuthenticated(false);
			         setDetailMessage("Could not connect to LDAP server");
					 // This throw is caught just below and wrapped again, so the caller's
					 // exception has this one as its cause.
					 throw new TransformException("Could not connect to LDAP server", e);			
			     }
			} catch (Exception e2) {
				setAuthenticated(false);
		        setDetailMessage("Could not connect to LDAP server");
		        throw new TransformException("Could not connect to LDAP server", e2);	
			}
		}finally{
			conn.close();
		}	
    }
    

    /**
     * Creating InitialDirContext performs the bind with dn and password. On success, authenticated
     * becomes true and dc stays open for getAttributes.
     */
    private void createConnetion() throws TransformException {

        Properties env = new Properties();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        env.put(Context.PROVIDER_URL, server);
        env.put(Context.SECURITY_AUTHENTICATION, this.authType);
        env.put(Context.SECURITY_PRINCIPAL, dn);
        env.put(Context.SECURITY_CREDENTIALS, password);

        try {
            dc = new InitialDirContext(env);
            setAuthenticated(true);
        } catch (NamingException ex) {
            setAuthenticated(false);
            setDetailMessage("Incorrect user or password");
            throw new TransformException("Incorrect user or password", ex);
        }

    }

    /**
     * Public, but it needs a bound dc and a resolved ds, which only the constructor provides. Any
     * exception thrown before the commit leaves the rows uncommitted.
     */
    public void getAttributes() throws TransformException, SQLException, InvocationTargetException, IllegalAccessException {

    	try {
    		// These are declared outside the loop, so the last search result's values are the ones
    		// stored. A missing attribute becomes "NA".
    		String fName = null;
			String lName = null;
			String email = null;

    		conn = ds.getConnection();
    		// The profile and role rows are rewritten in one transaction, undone on an SQL error.
    		conn.setAutoCommit(false);
    		
    		SearchControls searchCtls = new SearchControls();
            searchCtls.setReturningAttributes(userAttributes);
            searchCtls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String searchFilter = "(&(objectClass=user)(userPrincipalName=" + escapeFilterValue(dn) + "))";
			// The base comes from the text after the last "@". For example, "corp.example.com"
			// gives "dc=corp,dc=example,dc=com". Without an "@", the whole dn is used.
			String[] Domain = dn.split("@");
			String DomainNm = Domain[Domain.length - 1];
			String[] DC = DomainNm.split("\\.");
			String searchBase = "dc=" + String.join(",dc=", DC);
		
 
			// Becomes 1 when any group's common name equals LOCALUSER, in any case. It is stored
			// as ISLOCALUSER, which the probe's fallback looks for.
			int localUser = 0;
            int totalResults = 0;
            NamingEnumeration<SearchResult> answer = dc.search(searchBase, searchFilter, searchCtls);
			ArrayList members = new ArrayList();	
            while (answer.hasMoreElements()) {
            
                SearchResult sr = (SearchResult) answer.next();
                totalResults++;
                
               	Attributes attrs = sr.getAttributes();
               	Attribute attr = attrs.get("memberOf");
               	
               	
                Attribute SAccountName = attrs.get("sAMAccountName");
               	Attribute firstName = attrs.get("givenName");
               	Attribute lastName = attrs.get("sn");
               	Attribute emailID = attrs.get("mail");
               	
                
               	if (firstName != null) {
					fName = (String) firstName.get(0);
				}

				if (fName == null) {
					fName = "NA";
				}

				if (lastName != null) {
					lName = (String) lastName.get(0);
				}
				if (lName == null) {
					lName = "NA";
				}

				if (emailID != null) {
					email = (String) emailID.get(0);
				}
				if (email == null) {
					email = "NA";
				}
 
				String UserID = (String) SAccountName.get(0);
				
     
                // Each memberOf value is a group DN reduced to its first CN. For example,
                // "CN=Ops,OU=Groups,DC=corp" gives "Ops".
                for (int i = 0; i < attr.size(); i++) {
                	String CN = (String)attr.get(i); 
                	
                	String Roles = getCommonName(CN);
                	if(!Roles.equalsIgnoreCase("LOCALUSER")){
                		members.add(Roles);
                	}else {
                		localUser=1;
                	}
                }
                // The match is exact and case-sensitive. A mismatch aborts before any database
                // write.
                if(!user.equals(UserID)){
                	throw new TransformException("Incorrect user or password");
                }
            }

            // Also rejects a search that returned no entries, since members would then be empty.
            if(members.size() == 0 ) {
				throw new TransformException("Roles are not configured");
			}
            
            // This default holds unless the configuration table has an AD-TimeZone row. If there
            // are several rows, the last one read wins.
            String timeZone = "Africa/Accra";
            stmt = conn.createStatement();
            String query = "SELECT VALUE FROM VOLPAYCONFIGURATION WHERE NAME = 'AD-TimeZone';";
            rs = stmt.executeQuery(query);
            while (rs.next()) {
            	 timeZone = rs.getString("VALUE");
            }
            
            DltFrmUserProfile = "DELETE FROM USERPROFILE WHERE USERID=?";
            
            PersistIntoUserProfile = "INSERT INTO USERPROFILE (USERID, LASTNAME, FIRSTNAME, EMAILADDRESS, ROLEID, PASSWORD,"
    				+ " ISFORCERESET, STATUS, ADDITIONALDETAILS, TIMEZONE, EFFECTIVEFROMDATE, EFFECTIVETILLDATE,ISLOCALUSER)"
    				+ " VALUES(?, ?, ?, ?, ?, ?, 0, 'ACTIVE', NULL, ?, TIMESTAMP '2018-06-13 00:00:00.000000', NULL,?)";

			DltFrmUserRole = "DELETE FROM USERROLEASSOCIATION WHERE USER_ID=?";

			PersistIntoUserRole = "INSERT INTO USERROLEASSOCIATION (USER_ID, ROLEID, STATUS, EFFECTIVEFROMDATE, EFFECTIVETILLDATE) "
					+ "VALUES(?, ?, 'ACTIVE', TIMESTAMP '2018-06-13 00:00:00.000000', NULL)";
			
			String dbDialectStr = "";
			dbDialectStr = getDialect("transformdb");
			
			// Only "mssql" swaps the timestamp literals for plain strings. Null or any other value
			// keeps the defaults, and the delete statements are the same either way.
			if (dbDialectStr != null && dbDialectStr.equals("mssql")) {
				
				DltFrmUserProfile = "DELETE FROM USERPROFILE WHERE USERID=?";
				 
				 PersistIntoUserProfile = "INSERT INTO USERPROFILE (USERID, LASTNAME, FIRSTNAME, EMAILADDRESS, ROLEID, PASSWORD,"
			   			+ " ISFORCERESET, STATUS, ADDITIONALDETAILS, TIMEZONE, EFFECTIVEFROMDATE, EFFECTIVETILLDATE,ISLOCALUSER)"
			   			+ " VALUES(?, ?, ?, ?, ?, ?, 0, 'ACTIVE', NULL, ?, '2018-06-13 00:00:00.000000', NULL,?)";

				 DltFrmUserRole = "DELETE FROM USERROLEASSOCIATION WHERE USER_ID=?";
				 PersistIntoUserRole = "INSERT INTO USERROLEASSOCIATION (USER_ID, ROLEID, STATUS, EFFECTIVEFROMDATE, EFFECTIVETILLDATE) "
					+ "VALUES(?, ?, 'ACTIVE', '2018-06-13 00:00:00.000000', NULL)";
				
			}
			
			PreparedStatement dltProfile = conn.prepareStatement(DltFrmUserProfile);
			dltProfile.setString(1, user);
			
			// Role rows are deleted before the profile row. Below, the profile is inserted first
			// and the roles after it.
			PreparedStatement dstmt = conn.prepareStatement(DltFrmUserRole);
			dstmt.setString(1, user);
			dstmt.executeUpdate();
			dltProfile.executeUpdate();
			dstmt.close();
			dltProfile.close();

			PreparedStatement pstmt = conn.prepareStatement(PersistIntoUserProfile);
			pstmt.setString(1, user);
			pstmt.setString(2, lName);
			pstmt.setString(3, fName);
			pstmt.setString(4, email);
			// The first role is the default. The loop then overrides it with the last role whose
			// upper-cased name has the tested prefix. For example, [A, PFX_OPS, PFX_ADM] stores
			// PFX_ADM.
			pstmt.setString(5, (String) members.get(0));
			for(int i =0 ; i< members.size() ; i++) {
				if(((String) members.get(i)).toUpperCase().startsWith("VOLPAY")){
					pstmt.setString(5, (String) members.get(i));
				}
			}
			// gensalt gives a random salt, so the stored hash changes on each login. The probe's
			// fallback checks against it.
			pstmt.setString(6, BCrypt.hashpw(password, BCrypt.gensalt()));
			pstmt.setString(7, timeZone);
			pstmt.setInt(8, localUser);
			pstmt.executeUpdate();
			pstmt.close();

			PreparedStatement pstmt1 = conn.prepareStatement(PersistIntoUserRole);

			// Each role becomes one association row, sent as one batch. Repeated role names
			// produce repeated rows.
			for (int i = 0; i < members.size(); i++) {
				pstmt1.setString(1, user);
				pstmt1.setString(2, (String) members.get(i));
				pstmt1.addBatch();
			}
			pstmt1.executeBatch();
			pstmt1.close();
			conn.commit();
    		
    	}catch (NamingException ex) {
    		setDetailMessage("Missing mandatory attributes");
    		throw new TransformException("Missing mandatory attributes", ex);
		}catch (SQLException ex) {
			// Undoes the deletes and inserts. The listed codes are rethrown with fixed messages,
			// and any other code is rethrown unchanged.
			conn.rollback();
			int errorCode = ex.getErrorCode();
			log.info("errorCode:"+errorCode);
			if (errorCode == 547) {
				log.error(ex);
				throw new SQLIntegrityConstraintViolationException("Associated Role is not present in Role table", ex);
			}else if (errorCode == 2601) {
				log.error(ex);
				throw new SQLIntegrityConstraintViolationException("User is already Logged in", ex);
			}else if (errorCode == 2291) {
				log.error(ex);
				throw new SQLIntegrityConstraintViolationException("Associated Role is not present in Role table", ex);
			}else {
				log.error(ex);
				throw ex;
			}
			
		} finally {
			conn.close();
			if (stmt != null) {
				stmt.close();
			}
			if (rs != null) {
				rs.close();
			}
		}
    	
    }

    // Escapes the characters that carry meaning in an LDAP search filter
    private static String escapeFilterValue(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            // Each special character becomes a backslash and two hex digits. For example, "a*b"
            // gives "a\2ab".
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\0': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * Returns null when the attribute is absent or the lookup fails for any reason, including when
     * no context is bound or the constructor has closed it.
     */
    public Attribute getAtributte(String atributte) {

        Attribute property = null;

        try {
            // Reads the dn entry directly rather than searching for it.
            Attributes attrs = dc.getAttributes(dn);
            if (attrs == null) {
                property = null;
            } else {
                property = attrs.get(atributte);
            }
        } catch (Exception e) {
            property = null;
        }

        return property;
    }
    
    /**
     * Only reports the flag the constructor already set and updates the message. The server is not
     * contacted again.
     */
    public boolean authenticcationLdapUser() throws NamingException{
        if (isAuthenticated()) {
            setDetailMessage("User " + getUser() + " authentication successful");
            return true;
        }
        setDetailMessage("Incorrect user or password");
        return false;
        
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * Returns the first value as a string. A byte[] value is decoded with the platform default
     * charset, and null stands for any missing piece.
     */
    private String getAttributeValue(String attrId, Attributes attrs) throws NamingException {

        if ((attrId == null) || (attrs == null)) {
            return null;
        }

        Attribute attr = attrs.get(attrId);
        if (attr == null) {
            return null;
        }
        Object value = attr.get();
        if (value == null) {
            return null;
        }
        String valueString = null;
        if (value instanceof byte[]) {
            valueString = new String((byte[]) value);
        } else {
            valueString = value.toString();
        }
        return valueString;
    }


    /**
     * Strips a leading "CN=" in any case and cuts at the first comma. For example, "cn=Ops,OU=G"
     * gives "Ops", while "OU=X,DC=y" gives "OU=X".
     */
    private String getCommonName(String cnName) throws NamingException {
        if ((cnName != null) && (cnName.toUpperCase().startsWith("CN="))) {
            cnName = cnName.substring(3);
        }
        int position = cnName.indexOf(',');
        if (position == -1) {
            return cnName;
        }
        return cnName.substring(0, position);
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public String getDetailMessage() {
        return detailMessage;
    }

    public void setDetailMessage(String detailMessage) {
        this.detailMessage = detailMessage;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    
    public String getDialect(String dataSourceName) throws InvocationTargetException, IllegalAccessException {
		// Through varargs, run receives a one-element Object[] holding the data source name and a
		// new context. Its result is cast to String.
		String result = (String) m.invoke(DialectClassObj, new Object[] { dataSourceName }, new TransformContextImpl());
		return result;
	}
}
