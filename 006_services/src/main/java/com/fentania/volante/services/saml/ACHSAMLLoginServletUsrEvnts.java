/*
 * Handles SAML login posts by decoding the Base64 SAMLResponse parameter, taking the first NameID
 * as the user id and asking the user-restriction-time flow whether that user may log in now.
 * Allowed users go through the parent servlet's GET handling and then get a login audit record,
 * built from cached user profile and role-detail sections and persisted through
 * FormatLocaleResponseMessage. Other users are redirected to a time-unauthorized error page. GET
 * requests pass straight to the parent, with only start and end logging.
 */
package com.fentania.volante.services.saml;

import org.apache.xerces.parsers.DOMParser;
import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.cache.Map;
import com.tplus.transform.runtime.cache.jsrcache.CacheFunctions;
import com.tplus.transform.runtime.formula.SectionFunctions;
import com.tplus.transform.runtime.log.LogFactory;
import com.tplus.transform.util.log.Log;
import com.transform.flow.isuserrestrictiontime.IsUserRestrictionTime;
import com.transform.internal.ach_auditable.ACH_AUDITABLEInternalMessage;
import com.transform.internal.ach_auditable.ACH_AUDITABLENormalizedObject;
import com.fentania.volante.services.FormatLocaleResponseMessage;

import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.opensaml.xml.util.Base64;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/* Servlet that calls 'SAMLLoginServlet' and then adds audit logs for the login event */
public class ACHSAMLLoginServletUsrEvnts extends SAMLLoginServlet{

	private static Log log = LogFactory.getRuntimeLog(ACHSAMLLoginServletUsrEvnts.class.getName());

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		log.info("ACHSAMLLoginServletUsrEvnts doGet starts");

		super.doGet(req, resp);

		log.info("ACHSAMLLoginServletUsrEvnts doGet ends");
	}

	/**
	 * A POST without SAMLResponse is only logged: no login, restriction check or audit happens.
	 * Parsing, restriction-flow and redirect failures are printed to standard error, and the
	 * method then returns normally.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		log.info("ACHSAMLLoginServletUsrEvnts doPost starts");

		String encodedResponse = req.getParameter("SAMLResponse");
		if (encodedResponse != null)
		{

			// The decoded XML text is both parsed here and later stored as the audit event detail.
			String decodedResponse = new String(Base64.decode(encodedResponse), "UTF-8");

			DOMParser parser = new DOMParser();
			String usrId = null;
			try {
				// The SAML response comes from the client; reject DTDs to prevent external entity resolution
				parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				parser.parse(new InputSource(new StringReader(decodedResponse)));
				// The NameID may carry a namespace prefix; a response without one is handled as one that does not parse
				NodeList nameIds = parser.getDocument().getDocumentElement().getElementsByTagNameNS("*", "NameID");
				if (nameIds.getLength() == 0) {
					throw new SAXException("No NameID in the SAML response");
				}
				log.info(new StringBuilder("NameID ").append(nameIds.item(0).getTextContent()).toString());
				// Only the first NameID counts, taken with its full text content, so any
				// surrounding whitespace stays in the id later matched against cached UserID
				// fields.
				usrId = nameIds.item(0).getTextContent();

				//				TODO Revisar IP capturada
				String remoteHostIP = req.getRemoteAddr();


				// Verify time for user
				TransformContext tcxt = new TransformContextImpl();
				// Defaults to allowing the login. The flow's answer is used only when it returns a
				// non-empty array whose first element is a Boolean, so a null result, an empty
				// array or a String "false" leaves the user allowed.
				Boolean isAllowedTime = true;
				IsUserRestrictionTime isuserrestrictiontime = new IsUserRestrictionTime();
				Object[] obj = isuserrestrictiontime.run(new Object[] { String.valueOf(usrId) }, tcxt);
				if (obj!=null && obj.length>0 && obj[0] instanceof Boolean) {
					isAllowedTime = (Boolean)obj[0];
				}

				if (isAllowedTime) {

					// The parent's GET handling performs the login even though this is a POST. It
					// runs before the audit, so an audit record is written only if it returns
					// without throwing.
					super.doGet(req, resp);

					ACH_AUDITABLENormalizedObject achAuditNO = (ACH_AUDITABLENormalizedObject) addAuditLogsOnLogin(usrId, remoteHostIP,decodedResponse);

					FormatLocaleResponseMessage formatLocalRspMsg = new FormatLocaleResponseMessage();
					formatLocalRspMsg.auditLogDBPersist(achAuditNO);

				} else {
					String VOLPAY_DASHBOARD_URL = "/VolPayHubUI/errorpages/timeunauthorized.html";
					resp.sendRedirect(VOLPAY_DASHBOARD_URL);
				}

			}catch ( SAXException | IOException | TransformException e) {
				e.printStackTrace();
			}

		}

		log.info("ACHSAMLLoginServletUsrEvnts doPost ends");
	}

	/**
	 * Looks the user up in the USERPROFILE and USERROLEDETAILS sections of the ACH_CACHE1 cache by
	 * UserID. It then fills a new audit record with a UTC timestamp, the caller's IP, role and
	 * profile fields and the raw SAML XML. On a transform, parse or remote failure it prints the
	 * stack trace and returns the record as it stands: blank or partly filled.
	 */
	public DataObject addAuditLogsOnLogin(String usrId, String remoteHostIP, String req) {
		// INSERT RECORD AUDIT LOGS on-Init
		ACH_AUDITABLENormalizedObject achAuditNO = new ACH_AUDITABLENormalizedObject();

		try {

			//			Get map and array for  user profile and user evets
			Map mapUsrEvts = CacheFunctions.getCache("ACH_CACHE1");

			Object objUsrPrfCache = mapUsrEvts.get("USERPROFILE"); 
			Object objUsrRoleDetCache = mapUsrEvts.get("USERROLEDETAILS"); 

			DataObjectSection dataCollUsrEvtsCache = null;
			DataObjectSection dataCollUsrRoleDets = null;
			DataObjectSection dataCollUsrPrfCache = null;
			DataObjectSection dataCollUsrPrf = null;
			DataObjectSection dataCollUsrRoleDetsFilter = null;

			dataCollUsrPrfCache = (DataObjectSection) objUsrPrfCache;
			dataCollUsrRoleDets = (DataObjectSection) objUsrRoleDetCache;

			log.trace(dataCollUsrPrfCache.toXMLString());
			log.trace(usrId.trim());
			// Matching uses usrId as given; the trim above affects only the trace output.
			dataCollUsrPrf  = SectionFunctions.secFindFieldWithValue(dataCollUsrPrfCache, "UserID", usrId);
			dataCollUsrRoleDetsFilter  = SectionFunctions.secFindFieldWithValue(dataCollUsrRoleDets, "UserID", usrId);

			ACH_AUDITABLEInternalMessage achAuditIM= new ACH_AUDITABLEInternalMessage();
			achAuditNO = (ACH_AUDITABLENormalizedObject) achAuditIM.createNormalizedObject();

			Date date = null;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat sdfTZ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			achAuditNO.setAUDIT_PK(UUID.randomUUID().toString());

			//			----------- change Time zone to UTC 0 ------------
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Formats now in UTC, then parses that text in the JVM default zone, so the stored
			// Date shows UTC wall-clock digits. Example: at 15:00 UTC on a UTC-5 server, the text
			// 15:00:00 becomes 15:00 local time, the instant 20:00 UTC.
			date = sdfTZ.parse(sdf.format(new Date()));
			achAuditNO.setAUDITTIMESTAMP(date);

			//TODO Preguntar por PROCESSINGHOST variable IP
			achAuditNO.setPROCESSINGHOST(remoteHostIP);

			String partyCode = null;

			//Verificar Documento
			if (dataCollUsrRoleDetsFilter.size()>0) {
				// Role fields come from the first matching role row; String.valueOf turns a
				// missing field into the text "null". Without a matching row, these fields stay
				// unset.
				achAuditNO.setDOCUMENTNO(String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("IDNumber")));
				achAuditNO.setDOCUMENTTYPE((String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("IDType"))));
				achAuditNO.setENTITYNAME((String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("PartyCode"))));
				partyCode = String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("PartyCode"));
				achAuditNO.setENTITYTYPE((String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("PartyType"))));
				achAuditNO.setSERVICECODE(String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("ServiceCode")));

			}

			DataObject usrPrfObj = dataCollUsrPrf.get(0);

			achAuditNO.setEMAIL(String.valueOf(usrPrfObj.getField("EmailAddress")));
			achAuditNO.setROLEID(String.valueOf(usrPrfObj.getField("RoleID")));
			achAuditNO.setUSERID(String.valueOf(usrPrfObj.getField("UserID")));
			achAuditNO.setUSERNAME((String.valueOf(usrPrfObj.getField("FirstName"))+" "+String.valueOf(usrPrfObj.getField("LastName"))));

			achAuditNO.setEVENT("Usuario Ingreso al sistema");
			achAuditNO.setSCREEN("Login");
			// Stores the decoded SAML XML as bytes in the platform default charset.
			achAuditNO.setEVENTDETAIL(req.getBytes());

		}catch(TransformException | ParseException | RemoteException e){
			e.printStackTrace();
		}

		return achAuditNO;
	}

}
