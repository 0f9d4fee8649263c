/*
 * Handles a SAML 2.0 login at /saml/login over GET or POST. It Base64-decodes the "SAMLResponse"
 * parameter into an OpenSAML Response and passes it through SAMLValidator's response, assertion
 * and signature checks. It then gathers the plain and decrypted assertions, takes the user from a
 * "loginName" attribute or the subject NameID, and loads that user's roles through
 * SAMLGetUserRoles. A stored session for the user is reused; otherwise a random UUID session is
 * persisted. Both the normal path and the SAMLException path end in redirectToLandingPage with the
 * session token and user.
 */
package com.fentania.volante.services.saml;

import org.apache.xerces.parsers.DOMParser;
import com.fentania.volante.services.saml.dbtask.SAMLGetRoleIdByUserIdFromUserProfile;
import com.fentania.volante.services.saml.dbtask.SAMLGetUserRoles;
import com.fentania.volante.services.saml.dbtask.SAMLGetUserSessionByUserID;
import com.fentania.volante.services.saml.dbtask.SAMLPersistUserSession;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.opensaml.DefaultBootstrap;
import org.opensaml.common.binding.BasicSAMLMessageContext;
import org.opensaml.common.binding.SAMLMessageContext;
import org.opensaml.saml2.binding.decoding.HTTPPostDecoder;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.EncryptedAssertion;
import org.opensaml.saml2.core.Response;
import org.opensaml.saml2.encryption.Decrypter;
import org.opensaml.ws.message.decoder.MessageDecodingException;
import org.opensaml.ws.transport.http.HttpServletRequestAdapter;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.encryption.DecryptionException;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallingException;
import org.opensaml.xml.schema.XSString;
import org.opensaml.xml.security.credential.Credential;
import org.opensaml.xml.security.keyinfo.KeyInfoCredentialResolver;
import org.opensaml.xml.security.keyinfo.StaticKeyInfoCredentialResolver;
import org.opensaml.xml.util.Base64;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@WebServlet("/saml/login")
public class SAMLLoginServlet extends HttpServlet {


	/**
	 * Static, so all instances of the servlet share a single OpenSAML bootstrap; it is read and
	 * written only inside the synchronized ensureOpenSamlIsInitialized.
	 */
	private static Boolean initializedOpenSaml = false;
	private static Logger log = LogManager.getLogger(SAMLLoginServlet.class.getName());



	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// GET and POST take the same path, and getParameter reads "SAMLResponse" from either the
		// query string or a form body.
		handle(req, resp);
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		handle(req, resp);
	}


	/**
	 * user, sessionId, roles and the timeout are declared outside the try so the SAMLException
	 * handler can still redirect with whatever was gathered before the failure.
	 */
	private void handle(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		log.info("[SAML-AUTH]SAML Login handle() started.");
		String user = null;
		String sessionId = null;
		List<String> roles = null;
		Date sesstionTimeOut = null;
		try {

			SAMLValidator validator = new SAMLValidator();
			SAMLMessageContext context = null;
			Response samlResponse = null;
			roles = new ArrayList<>();

			// Must run before decoding, because the unmarshaller factory from Configuration is
			// only filled in by DefaultBootstrap.
			ensureOpenSamlIsInitialized();
			String samlResponseString = request.getParameter("SAMLResponse");


			// With no parameter, user stays null, so control reaches the error branch below and
			// redirects with a null token and user.
			if (samlResponseString != null) {
				samlResponse = decodeAndValidateSamlResponse(samlResponseString);
				log.trace("[SAML-AUTH] SAML Response: "+samlResponse);
				if (samlResponse != null) {

					// VALIDATE RESPONSE 
					validator.validateResponse(samlResponse);

					// VALIDATE ASSERTION
					validator.validateAssertion(samlResponse);

					// VALIDATE SIGNATURE
					validator.validateSignature(samlResponse);

					// DECRYPT ASSERTION
					List<Assertion> assertions = decryptAssertionList(samlResponse);
					// USER 

					if(assertions !=null && !assertions.isEmpty()) 
					{
						// getUserName returns "" when no loginName attribute is present, which the
						// isEmpty test in the loop below treats as not found.
						user = getUserName(assertions);
					}
					

					// Roles & Avalability
					for (Assertion assertion : assertions) {

						// The NameID is used only while user is still null or empty, so the first
						// assertion with a NameID decides it and later ones do not override it.
						if ((user == null || user.isEmpty()) && assertion != null && assertion.getSubject() != null && assertion.getSubject().getNameID() != null) {
							user = assertion.getSubject().getNameID().getValue();
						}
						// Only the first attribute statement of each assertion is inspected for a
						// "ROLES" attribute.
						if (assertion.getAttributeStatements().size() > 0) {
							AttributeStatement attributeStatement = assertion.getAttributeStatements().get(0);

							for (Attribute attr : attributeStatement.getAttributes()) {
								if (attr.getName().equals("ROLES")) {
									log.trace("[SAML-AUTH] TODO: Attribute level");
									for (int i = 0; i < attr.getDOM().getElementsByTagName("saml:AttributeValue").getLength(); i++) {
										log.trace("[SAML-AUTH] TODO: for level");
										String ROLE = attr.getDOM().getElementsByTagName("saml:AttributeValue").item(i).getTextContent();
										log.trace("[SAML-AUTH] TODO:FOr future development ,  user Role Found in IDP: "+ROLE);
									}
								}
							}
							// Roles are loaded here only when the list is still empty, so several
							// assertions with statements load them once.
							if (roles != null && roles.size() == 0) {
								log.trace("[SAML-AUTH]Role NOT FOUND in SAMLResponse adding dummy role from available VolPay Roles");
								roles.addAll(SAMLGetUserRoles.process(user));

							}
						} else {
							// This branch adds without checking whether roles already holds
							// entries, so each assertion without a statement appends the user's
							// roles again.
							log.trace("[SAML-AUTH]Role NOT FOUND in SAMLResponse adding dummy role from available VolPay Roles");
							roles.addAll(SAMLGetUserRoles.process(user));
						}
					}
					log.trace("[SAML-AUTH] SAML User: "+user);
					log.trace("[SAML-AUTH]SAML Session ID: "+sessionId);
					log.trace("[SAML-AUTH]SAML Session Timeout: "+sesstionTimeOut);
					log.trace("[SAML-AUTH]Roles: "+roles);


				}
			}





			// Nothing earlier in handle assigns the timeout, so on every path the saved session's
			// limit is the current time.
			if(sesstionTimeOut == null) {
				log.trace("[SAML-AUTH] SessionNotOnOrAfter NOT FOUND in SAMLResponse adding VolPay own session timeout.");
				sesstionTimeOut = new Date();
			}

			// A session is looked up only for a non-null user with at least one role; an empty
			// user name still passes this check.
			if (user != null && roles != null && roles.size() > 0) {
				// By the casts, element 0 is a Boolean telling whether a session exists and
				// element 1 is its id; an empty array leaves sessionId null.
				Object [] sessionData = SAMLGetUserSessionByUserID.process(user);
				if(sessionData.length > 0) {
					if((Boolean)sessionData[0]) {
						sessionId = (String)sessionData[1];
					}else {
						// A new session id is a random UUID string, stored through saveSession
						// together with the roles and timeout.
						UUID uuid = UUID.randomUUID();
						sessionId = uuid.toString();
						if (sessionId != null) {
							saveSession(user, sessionId, roles, sesstionTimeOut);
						}
					}
				}
				redirectToLandingPage(request, response,sessionId,user);
			}
			else {
				// The redirect still happens here, with whatever sessionId and user were found,
				// possibly null.
				log.error("[SAML-AUTH] USER/ROLE Not Found");
				redirectToLandingPage(request, response,sessionId,user);

			}
		} catch (SAMLException e) {
			log.error(e);
			// If the redirect itself fails inside the handler, the error is only logged and the
			// response is left as it stands.
			try {redirectToLandingPage(request, response,sessionId,user);}catch(SAMLException e1) {log.error(e1);log.info("[SAML-AUTH]SAML Login handle() completed successfully.");}
		}

	}

	/**
	 * Builds a relative URL with the token and user as raw query values, e.g. sessionId null and
	 * user "u1" gives ...?SAMLToken=null&SAMLUser=u1, since string concatenation prints null as
	 * "null".
	 */
	private void redirectToLandingPage(HttpServletRequest request, HttpServletResponse response,String sessionId, String user) throws SAMLException {
		try {
			String VOLPAY_DASHBOARD_URL = "/VolPayHubUI/samlsessionhandler.html?SAMLToken="+sessionId+"&SAMLUser="+user ;
			// The session token is kept out of the log
			log.info("[SAML-AUTH]Redirecting tio the Dashboard for user: "+user);
			response.sendRedirect(VOLPAY_DASHBOARD_URL);
			return;
		} catch (IOException e) {
			// Wraps the IOException so callers handle a single exception type.
			throw new SAMLException("Unable to redirect to landing page."+e);
		}
	}

	/**
	 * Lets HTTPPostDecoder read the POST binding from the wrapped request into a message context;
	 * every exception comes back as SAMLException carrying the cause's text.
	 */
	private SAMLMessageContext extractSAMLMessageContext(HttpServletRequest request) throws SAMLException {
		log.info("[SAML-AUTH]Function extractSAMLMessageContext() started.");
		try {
			BasicSAMLMessageContext messageContext = new BasicSAMLMessageContext();
			messageContext.setInboundMessageTransport(new HttpServletRequestAdapter(request));
			HTTPPostDecoder decoder = new HTTPPostDecoder();
			decoder.decode(messageContext);
			log.info("[SAML-AUTH]Function extractSAMLMessageContext() completed successfully.");
			return messageContext;
		} catch (MessageDecodingException e) {
			throw new SAMLException("MessageDecodingException:"+e);
		}catch (Exception e) {
			throw new SAMLException("SecurityException:"+e);
		}
	}

	/**
	 * Decode and validate encoded saml response
	 */
	private Response decodeAndValidateSamlResponse(String samlResponse)  throws SAMLException {
		String decodedResponse;
		try {
			// The decoded bytes are read as UTF-8; UnsupportedEncodingException can only come from
			// an unknown charset name.
			decodedResponse = new String(Base64.decode(samlResponse), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new SAMLException("Cannot decode base64 encoded response"+e);

		}

		log.trace("Validating SAML response");
		try {
			DOMParser domParser = createDOMParser();

			domParser.parse(new InputSource(new StringReader(decodedResponse)));
			// The factory picks an unmarshaller by the root element's name, so the same root
			// element is passed to both lookup and unmarshalling.
			Unmarshaller unmarshaller = Configuration.getUnmarshallerFactory()
					.getUnmarshaller(domParser.getDocument().getDocumentElement());

			// A root of another SAML type yields a ClassCastException at this cast, which the
			// catch below does not wrap.
			return (Response) unmarshaller.unmarshall(domParser.getDocument().getDocumentElement());
		} catch (SAXException | UnmarshallingException | IOException e) {
			throw new SAMLException("Cannot decode xml encoded response"+e);

		}
	}

	/**
	 * Configures the anonymous subclass in an instance initializer, so every parser is set up at
	 * construction and a feature failure surfaces as SAMLException from this method.
	 */
	private DOMParser createDOMParser() throws SAMLException {
		return new DOMParser() {
			{
				try {
					// Untrusted input: reject DOCTYPE declarations to prevent external entity resolution
					setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					// Comment nodes are left out of the DOM, so a text value such as a NameID is
					// read as a single node.
					setFeature("http://apache.org/xml/features/include-comments", false);
				} catch (Throwable ex) {
					throw new SAMLException("Cannot disable comments parsing to mitigate https://www.kb.cert.org/vuls/id/475445" + ex);
				}
			}
		};
	}

	/**
	 * Decrypt all encrypted assertions
	 */
	private List<Assertion> decryptAssertionList(Response samlResponse) throws SAMLException {


		// When there are no encrypted assertions, the response's own assertion list is returned
		// unchanged.
		try {
			log.info("[SAML-AUTH] Function decryptAssertionList() started.");
			List<Assertion> assertionList = samlResponse.getAssertions();

			if (samlResponse.getEncryptedAssertions().size() > 0) {



				Credential spDecryptionCredential = null;
				KeyInfoCredentialResolver resolver = new StaticKeyInfoCredentialResolver(spDecryptionCredential);
				Decrypter decrypter = new Decrypter(null, resolver, null);

				// Each decrypted assertion becomes the root of a new DOM document, detached from
				// the response's DOM.
				decrypter.setRootInNewDocument(true);
				// The new list holds plain assertions first, then decrypted ones in order, e.g.
				// one plain plus two encrypted gives three entries with the plain one first.
				assertionList = new ArrayList<>(
						samlResponse.getAssertions().size() + samlResponse.getEncryptedAssertions().size());

				assertionList.addAll(samlResponse.getAssertions());

				List<EncryptedAssertion> encryptedAssertionList = samlResponse.getEncryptedAssertions();
				for (EncryptedAssertion encryptedAssertion : encryptedAssertionList) {
					log.trace("[SAML-AUTH]Decrypting assertion");
					Assertion decryptedAssertion = decrypter.decrypt(encryptedAssertion);
					assertionList.add(decryptedAssertion);
				}
			}

			log.info("[SAML-AUTH] Function decryptAssertionList() successfully completed.");
			return assertionList;

		} catch (DecryptionException e) {
			// A single failed decryption ends the method with SAMLException, and no partial list
			// is returned.
			throw new SAMLException("Decryption of received assertion failed, assertion will be skipped."+e);

		}catch (Exception e) {

			throw new SAMLException("Function decryptAssertionList() completed with Exception:"+e);

		}



	}


	/**
	 * Chooses the stored role by precedence: the profile's role id if the lookup returns any, else
	 * the first role in the list, else null.
	 */
	private void saveSession(String user, String sessionID, List<String> roles, Date actuveUntil) throws SAMLException {
		log.info("[SAML-AUTH] Function saveSession() started.");

		Object [] roleObject = SAMLGetRoleIdByUserIdFromUserProfile.process(user);
		if (roleObject.length > 0) {
			SAMLPersistUserSession.process(user, sessionID, (String)roleObject[0], actuveUntil);
		}else if( roles.size() > 0) {
			SAMLPersistUserSession.process(user, sessionID, roles.get(0), actuveUntil);
		}else {
			SAMLPersistUserSession.process(user, sessionID, null, actuveUntil);
		}
		log.info("[SAML-AUTH] Function saveSession() successfully completed.");

	}

	private void filterRoles(List<String> idpRoles, List<String> volpayRoles) {

		List<String> filteredRoles = null;

		for (String idp : idpRoles) {
			for (String volpay : volpayRoles) {
				if (idp.equals(volpay)) {
					filteredRoles.add(idp);
				}
			}
		}
	}

	/**
	 * Synchronized and static, so concurrent first requests bootstrap only once; the flag is set
	 * only after success, so a failed bootstrap is tried again on the next request.
	 */
	private static synchronized void ensureOpenSamlIsInitialized() throws SAMLException {
		if (!initializedOpenSaml) {
			try {
				DefaultBootstrap.bootstrap();
				initializedOpenSaml = true;
			} catch (Exception e) {
				throw new SAMLException("Error while initializing the Open SAML library"+e);
			}
		}

	}


	/**
	 * Scans every attribute statement of every assertion, and each "loginName" whose first value
	 * is an XSString overwrites the result, so the last match wins and "" means none was found;
	 * the one-element array lets the lambdas write the result.
	 */
	public  String getUserName( List<Assertion> assertions) {
		final String[] userId = {""};
		assertions.forEach(a -> {
			if ( a.getAttributeStatements()!=null) {
				a.getAttributeStatements().forEach(statement ->
				statement.getAttributes().forEach( atrib -> {
					if(atrib.getName().equals("loginName") && atrib.getAttributeValues().size()>0) {
						XMLObject v =   atrib.getAttributeValues().get(0);
						if(v instanceof XSString) {
							userId[0] = ((XSString)v).getValue();
							log.info("[SAML-AUTH] Function getUserName() picking up user ID from loginName ::::::"+ userId[0] );
						}
					}
				}));
			}
		});

		return userId[0];
	}


}
