/*
 * Intercepts every REST call handled by the servlet to tag it, audit it and localize its reply.
 * onRequest gives the call a random ach_uuid. It copies headers (language, host, port, ACHIND)
 * into the transform context and keeps a request copy, with the password masked for login URIs, as
 * the "ach_req" request attribute. For update-style calls and report generation it posts data
 * through Camel direct-VM endpoints and sets ach_update. onResponse runs the response interceptor,
 * posts cache reloads for admin URIs, calls achUserAuditLog and swaps the reply text for a
 * localized one. State moves from request to response through context properties and request
 * attributes, and the Camel context and cache ACH_CACHE1 are shared by all calls.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.DataObjectSectionImpl;
import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.NormalizedObject;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.cache.Map;
import com.tplus.transform.runtime.cache.jsrcache.CacheFunctions;
import com.tplus.transform.runtime.formula.DatabaseFunctions;
import com.tplus.transform.runtime.formula.SectionFunctions;
import com.tplus.transform.runtime.formula.SectionTransformFunctions;
import com.tplus.transform.runtime.log.LogFactory;
import com.tplus.transform.runtime.rest.server.RestInvocationInfo;
import com.tplus.transform.runtime.rest.server.RestResponseInfo;
import com.tplus.transform.runtime.rest.server.RestServerServiceDefs;
import com.tplus.transform.runtime.rest.server.handler.ServletListener;
import com.tplus.transform.util.log.Log;
import com.transform.flow.deletenonachusrevents.DeleteNonACHUsrEvents;
import com.transform.internal.ach_auditable.ACH_AUDITABLEInternalMessage;
import com.transform.internal.ach_auditable.ACH_AUDITABLENormalizedObject;
import com.transform.internal.ach_auditable.ACH_AUDITABLEPersistenceManager;
import com.transform.internal.ach_auditable.ACH_AUDITABLEPersistenceManagerImpl;
import com.transform.internal.errorinfo.ErrorInfoNormalizedObject;
import com.transform.internal.responsemessage.ResponseMessageNormalizedObject;
import com.fentania.volante.services.datamasking.ResponseInterceptor;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.naming.NamingException;
import javax.servlet.ServletConfig;

import org.apache.camel.CamelContext;
import org.apache.camel.impl.DefaultCamelContext;

public class FormatLocaleResponseMessage implements ServletListener {

	/**
	 * One runtime log per listener instance, named after the simple class name.
	 */
	Log logger = LogFactory.getRuntimeLog(FormatLocaleResponseMessage.class.getSimpleName());
	/**
	 * Static context handed to the ACHReloadCache message flow when onStart runs it.
	 */
	static TransformContext tctxt = new TransformContextImpl();
	/**
	 * If firstLast matches the request URI against these paths, the call is treated as not
	 * audited, unless the full URI is also listed in readallAPI.
	 */
	static String[] apiPath = { "/read", "/readall", "/suspend", "/count", "/metainfo", "/view", "/getbroadcast",
			"/resourcepermission", "/primarykey", "/me", "/code", "/users/profile" };
	/**
	 * Together with cacheReloadAPIMethods, these URIs make onResponse post the URI to the
	 * ACHReloadDirectVM endpoint.
	 */
	static String[] cacheReloadAPI = { "/v2/internationalizationdefinition", "/v2/users/delete", "/v2/users",
			"/v2/parties/delete", "/v2/parties" };
	/**
	 * Full request URIs that stay audited even when firstLast matches them against apiPath.
	 */
	static String[] readallAPI = { "/VolPayRest/rest/v2/vphauthorizedaccount/readall",
			"/VolPayRest/rest/v2/vphauthorizedaccountapprove/readall", "/VolPayRest/rest/v2/payments/readall",
			"/VolPayRest/rest/v2/vphauthorizedaccount/readall", "/VolPayRest/rest/v2/vphauthorizedaccountach/readall",
			"/VolPayRest/rest/v2/parties/readall" };
	/**
	 * For these URIs, the request copy stored as ach_req has its password field replaced with a
	 * fixed mask before it can reach the audit detail.
	 */
	static String[] loginAPI = { "/VolPayRest/rest/v2/ach-ef/users/login", "/VolPayRest/rest/v2/ach/users/login",
			"/VolPayRest/saml/login", "/VolPayRest/rest/v2/ach/passwardcreation/user/creation",
			"/VolPayRest/rest/v2/ach/passwardcreation/user/creation",
			"/VolPayRest/rest/v2/ach/passwardcreation/password/reset",
			"/VolPayRest/rest/v2/ach/instructions/fileapproval" };
	/**
	 * HTTP methods that, paired with a cacheReloadAPI URI, trigger the reload post.
	 */
	static String[] cacheReloadAPIMethods = { "POST", "PUT" };
	static DatabaseFunctions dbFunc = new DatabaseFunctions();
	static final CacheFunctions cacheFunc = new CacheFunctions();
	/**
	 * Shared by all instances; auditLogDBPersist adds a record here and empties the collection
	 * after a successful persist.
	 */
	static DataObjectSection auditDatObjColl = new DataObjectSectionImpl();
	String usrNm = null;
	static String uuid = null;

	String stackTraceStr = null;
	/**
	 * The catch blocks print stack traces into this writer pair and then log the collected text.
	 */
	StringWriter strWrt = new StringWriter();
	PrintWriter prtWrt = new PrintWriter(strWrt);
	/**
	 * Static helper that supplies the firstLast, In and firstFind matching and the
	 * writeImgToRptWork setup used below.
	 */
	static FormatLocaleRespMsgHelper frmtLclRespmsgHlp = new FormatLocaleRespMsgHelper();
	/**
	 * One Camel context shared by all instances. Every send path calls start() on it afterwards,
	 * and onResponse adds the reload route to it.
	 */
	static CamelContext cmlCtxt = new DefaultCamelContext();
	/**
	 * Instance topic used only for the cache reload in onResponse; the request and audit paths
	 * build their own, because config() sets the endpoint.
	 */
	ACHReloadCacheViaTopic achReloadCacheTopic = new ACHReloadCacheViaTopic();
	Date date = null;
	/**
	 * achUserAuditLog sets sdf to UTC and parses its text back with sdfTZ in the JVM zone. At
	 * 10:00 UTC on a UTC-5 JVM, "…10:00:00" becomes a Date of 10:00 local time, so the stored
	 * timestamp reads as UTC wall-clock time.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat sdfTZ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/*
	 * Request Method
	 */
	@Override
	public void onRequest(RestInvocationInfo invocationInfo) {
		// New id for this call. It later becomes the audit record's primary key and the
		// correlation id sent with every Camel message for the call.
		String uuid_tmp = UUID.randomUUID().toString();
		// Creates a context when the call has none, so the setProperty calls below never run
		// against a null context.
		if (invocationInfo.getTransformContext() != null) {
			invocationInfo.getTransformContext().setProperty("ach_uuid", uuid_tmp);
			invocationInfo.getTransformContext().setProperty("header.scheme",
					invocationInfo.getHttpServletRequest().getScheme());
		} else {
			TransformContext tct = new TransformContextImpl();
			tct.setProperty("ach_uuid", uuid_tmp);
			tct.setProperty("header.scheme", invocationInfo.getHttpServletRequest().getScheme());
			invocationInfo.setTransformContext(tct);
		}
		String langSelect = invocationInfo.getHttpServletRequest().getHeader("languageSelected");
		String sourceIndi = invocationInfo.getHttpServletRequest().getHeader("source-indicator");
		// The language is stored both on the context and on the flow input under languageSelected;
		// onResponse reads it from the request header instead.
		invocationInfo.getTransformContext().setProperty("languageSelected",
				invocationInfo.getHttpServletRequest().getHeader("languageSelected"));
		invocationInfo.getMessageFlowInput().setProperty("languageSelected",
				invocationInfo.getHttpServletRequest().getHeader("languageSelected"));

		invocationInfo.getTransformContext().setProperty("httpPort",
				invocationInfo.getHttpServletRequest().getServerPort());
		invocationInfo.getTransformContext().setProperty("httpHost",
				invocationInfo.getHttpServletRequest().getServerName());
		invocationInfo.getTransformContext().setProperty("httpHostPort",
				invocationInfo.getHttpServletRequest().getHeader("Host"));
		invocationInfo.getTransformContext().setProperty("ACHIND",
				invocationInfo.getHttpServletRequest().getHeader("ACHIND"));

		// Example: for URI ".../v2/parties/readall", if firstLast matches "/readall" the first
		// term is false, but the URI is in readallAPI, so the call is still audited.
		boolean auditLogAPI = !frmtLclRespmsgHlp.firstLast(invocationInfo.getHttpServletRequest().getRequestURI(),
				apiPath) || frmtLclRespmsgHlp.In(invocationInfo.getHttpServletRequest().getRequestURI(), readallAPI);
		logger.info(new StringBuilder("******* onRequest auditLogAPI ").append(auditLogAPI).toString());
		String apiMethod = invocationInfo.getHttpServletRequest().getMethod();
		String apiURI = invocationInfo.getHttpServletRequest().getRequestURI();
		// Login API userid
		if (apiURI.equals("/VolPayRest/rest/v2/ach/users/login")
				|| apiURI.equals("/VolPayRest/rest/v2/ach/passwardcreation/password/reset")
				|| apiURI.equals("/VolPayRest/rest/v2/ach/passwardcreation/user/creation")) {
			String flowInput = invocationInfo.getMessageFlowInput().toXMLString();
			logger.trace(new StringBuilder("UserId  getMessageFlowInput  ").append(apiURI).toString());
			// This block has no try, so the first input field must be a DataObject carrying
			// UserId, or the exception leaves onRequest.
			DataObject obj = (DataObject) invocationInfo.getMessageFlowInput().getField(0);
			logger.trace(new StringBuilder("UserId  ").append(obj.getField("UserId")).toString());
			invocationInfo.getTransformContext().setProperty("userid", obj.getField("UserId"));
			invocationInfo.getTransformContext().setProperty("header.userid", obj.getField("UserId"));
			invocationInfo.getHttpServletRequest().setAttribute("userid", obj.getField("UserId"));
			invocationInfo.getHttpServletRequest().setAttribute("header.userid", obj.getField("UserId"));
		}
		// ACH V2 Reporting Generate API
		if (apiURI.equals("/VolPayRest/rest/v2/ach/report/custom/generate")) {
			try {
				invocationInfo.getMessageFlowInput().setProperty("ach_uuid", uuid_tmp);
				invocationInfo.getTransformContext().setProperty("ach_update", "true");
				ACHReloadCacheViaTopic achReloadCacheTopic = new ACHReloadCacheViaTopic();// one per call: config() sets its endpoint
				achReloadCacheTopic.config("ACHPutReqDirectVM", "ACHPutReqDirectVM");
				String strXML = invocationInfo.getMessageFlowInput().toXMLString();
				logger.trace(new StringBuilder("strXML  ").append(strXML).toString());
				// The label comes from the first flag found, in fixed order. XML containing
				// reportDaily but not reportStacked or reportOutputFiles gives "Download Daily";
				// no flag at all gives null.
				boolean reportStackedFlg = frmtLclRespmsgHlp.firstFind(strXML, new String[] { "reportStacked" });
				boolean reportOutputFilesFlg = frmtLclRespmsgHlp.firstFind(strXML, new String[] { "reportOutputFiles" });
				boolean reportDailyFlg = frmtLclRespmsgHlp.firstFind(strXML, new String[] { "reportDaily" });
				boolean reportBatchDescriptionFlg = frmtLclRespmsgHlp.firstFind(strXML,
						new String[] { "reportBatchDescription" });
				String body = reportStackedFlg ? "Download Stacked"
						: (reportOutputFilesFlg ? "Download Output File"
								: (reportDailyFlg ? "Download Daily"
										: (reportBatchDescriptionFlg ? "Download Batch Description" : null)));
				// achUserAuditLog narrows the user events to those whose EVENTNAME_EN equals this
				// label, trimmed.
				invocationInfo.getTransformContext().setProperty("ach_reportname", body);
				// The second element of the id array is empty here, whereas the update path below
				// sends the first input field in that position.
				achReloadCacheTopic.sendData(body, cmlCtxt, new String[] { uuid_tmp, "" });
				cmlCtxt.start();
				Thread.sleep(100);
			} catch (Exception e) {
				logger.error(new StringBuilder(String.valueOf(e.getMessage())).append("\r\n").append(e.getLocalizedMessage()).toString());
				e.printStackTrace(prtWrt);
				logger.error(strWrt.toString());
				prtWrt.flush();
				prtWrt.close();
				strWrt.flush();
				try {
					strWrt.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		// Audited PUT calls qualify, and audited POST calls only when firstLast matches "/delete".
		// For example, POST ".../v2/users/delete" qualifies, while POST ".../v2/users" does not.
		if ((apiMethod.equals("PUT") && auditLogAPI)
				|| (apiMethod.equals("POST") && auditLogAPI
						&& frmtLclRespmsgHlp.firstLast(apiURI, new String[] { "/delete" }))) {
			invocationInfo.getMessageFlowInput().setProperty("ach_uuid", uuid_tmp);

			try {
				// Data is sent only when the input has at least two fields. Field 0, as text,
				// becomes the second id element, and field 1, as text, is the payload. If field 0
				// is null, nothing is sent but the flags are still set.
				if (invocationInfo.getMessageFlowInput().getFieldCount() > 1) {
					invocationInfo.getTransformContext().setProperty("ach_update", "true");
					ACHReloadCacheViaTopic achReloadCacheTopic = new ACHReloadCacheViaTopic();// one per call: config() sets its endpoint
					achReloadCacheTopic.config("ACHPutReqDirectVM", "ACHPutReqDirectVM");
					String msgFlwInp1 = invocationInfo.getMessageFlowInput().getField(0) == null ? null
							: String.valueOf(invocationInfo.getMessageFlowInput().getField(0));
					if (msgFlwInp1 != null) {
						String[] uuid = { String.valueOf(invocationInfo.getTransformContext().getProperty("ach_uuid")),
								msgFlwInp1 };
						achReloadCacheTopic.sendData(
								String.valueOf(invocationInfo.getMessageFlowInput().getField(1)), cmlCtxt,
								uuid);
					}
					if (invocationInfo.getTransformContext() != null) {
						invocationInfo.getTransformContext().setProperty("ach_messageName", "true");
					} else {
						TransformContext tct = new TransformContextImpl();

						invocationInfo.setTransformContext(tct);

						invocationInfo.getTransformContext().setProperty("ach_messageName", "true");
					}
				}
				// This start runs even when nothing was sent because the input had one field or
				// fewer.
				cmlCtxt.start();
				Thread.sleep(100);
			} catch (Exception e) {
				logger.error(new StringBuilder(String.valueOf(e.getMessage())).append("\r\n").append(e.getLocalizedMessage()).toString());
				e.printStackTrace(prtWrt);
				logger.error(strWrt.toString());
				prtWrt.flush();
				prtWrt.close();
				strWrt.flush();
				try {
					strWrt.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		// Only audited POST, DELETE and PUT calls store ach_req; for all others achUserAuditLog
		// falls back to "No Request present".
		if (apiMethod != null && frmtLclRespmsgHlp.In(apiMethod, new String[] { "POST", "DELETE", "PUT" }) && apiURI != null
				&& (!frmtLclRespmsgHlp.firstLast(apiURI, apiPath)
						|| frmtLclRespmsgHlp.In(invocationInfo.getHttpServletRequest().getRequestURI(), readallAPI))) {
			String req = invocationInfo.getMessageFlowInput() != null ? invocationInfo.getMessageFlowInput().toXMLString()
					: "No Request present";
			// ACH V2 Login API Login
			if (frmtLclRespmsgHlp.In(apiURI, loginAPI)) {
				logger.trace(new StringBuilder("loginAPI ").append(apiURI).toString());
				DataObject dObj = (DataObject) invocationInfo.getMessageFlowInput().getField(0);
				String fieldNm = "";
				// The file-approval URI names its field in lower case; every other login URI uses
				// "Password".
				if (apiURI.equals("/VolPayRest/rest/v2/ach/instructions/fileapproval"))
					fieldNm = "password";
				else
					fieldNm = "Password";
				logger.trace(new StringBuilder("loginAPI password field ").append(fieldNm).toString());
				// mask the password before the request is kept for the audit log
				DataObject dObjClone = (DataObject) dObj.getRootDataObject().clone();
				dObjClone.setField(fieldNm, "###########");
				req = dObjClone.toXMLString();
			}
			// kept with the request for the audit entry of its response
			invocationInfo.getHttpServletRequest().setAttribute("ach_req", req);
		}
	}

	/*
	 * ACH AuditLog addition
	 */
	private void achUserAuditLog(RestResponseInfo responseInfo) {
		// Looks up the user-event rows that fit this call and, if any remain, writes one audit
		// record. Rows from ACH_USEREVENTS are narrowed by RESTPATH, APIMETHOD and USERTYPE, then
		// optionally by a report or export event name, then by RSPSTSCD. The record is filled from
		// the USERPROFILE and USERROLEDETAILS caches and is either posted or persisted.
		DataObjectSection APIDatColl = null;
		DataObjectSection roleDatColl = null;
		DataObjectSection rstPathDatColl = null;
		DataObjectSection dataCollUsrEvtsCache = null;
		DataObjectSection dataCollUsrRoleDets = null;
		ACH_AUDITABLENormalizedObject achAuditNO = null;
		DataObjectSection dataCollUsrPrfCache = null;
		DataObjectSection dataCollUsrPrf = null;
		DataObjectSection dataCollUsrRoleDetsFilter = null;

		try {
			// This is the same ACH_CACHE1 cache that onStart reads after running the
			// ACHReloadCache flow.
			Map mapUsrEvts = CacheFunctions.getCache("ACH_CACHE1");
			Object objUsrEvtsCache = mapUsrEvts.get("ACH_USEREVENTS");
			Object req = responseInfo.getHttpServletRequest().getAttribute("ach_req") != null
					? responseInfo.getHttpServletRequest().getAttribute("ach_req") : "No Request present";
			String langSelect = responseInfo.getHttpServletRequest().getHeader("languageSelected");
			String url = responseInfo.getHttpServletRequest().getRequestURI();
			String apiMethod = responseInfo.getHttpServletRequest().getMethod();
			// The servlet status is the default code. Whenever the context has response.code, the
			// result equals that value as an integer: status 200 with response.code "401" gives
			// 401. A non-numeric value throws, the outer catch logs it, and no record is written.
			int rspCode = 0;
			rspCode = responseInfo.getHttpServletResponse().getStatus();
			logger.info(new StringBuilder("rspCode1 : ").append(rspCode).toString());
			rspCode = rspCode != 0 ? rspCode : 0;
			rspCode = rspCode != 0
					&& responseInfo.getTransformContext().getProperty("response.code", null) != null
					&& responseInfo.getTransformContext().getProperty("response.code") == new StringBuilder(rspCode+"")
							.toString() ? rspCode
					: (responseInfo.getTransformContext().getProperty("response.code", null) != null
							? Integer.parseInt(
									responseInfo.getTransformContext().getProperty("response.code").toString())
							: rspCode);
			logger.info(new StringBuilder("rspCode2 : ").append(rspCode).toString());
			logger.info(new StringBuilder("uri : ").append(url).toString());
			boolean usrEvts = false;
			String usrId = null;
			if (objUsrEvtsCache != null && objUsrEvtsCache instanceof DataObjectSection) {
				dataCollUsrEvtsCache = (DataObjectSection) objUsrEvtsCache;
				// An exact RESTPATH match comes first. Only when none exists are rows kept whose
				// RESTPATH occurs inside the URL, e.g. row "/v2/users" for URL
				// ".../v2/users/delete".
				rstPathDatColl = SectionFunctions.secFindFieldWithValue(dataCollUsrEvtsCache, "RESTPATH", url);
				if (rstPathDatColl.size() == 0) {
					rstPathDatColl.addAll(dataCollUsrEvtsCache.stream().filter(
							dcueC -> dcueC.getField("RESTPATH") != null && url.indexOf((String) dcueC.getField("RESTPATH")) != -1)
							.collect(Collectors.toList()));
				}
				// The clone and reset pairs move the rows into new sections. After the APIMETHOD
				// filter, rstPathDatCollTmp holds the rows for this path and method.
				DataObjectSection rstPathDatCollTmp = (DataObjectSection) rstPathDatColl.clone();
				rstPathDatColl.reset();
				rstPathDatColl = null;
				rstPathDatColl = SectionFunctions.secFindFieldWithValue(rstPathDatCollTmp, "APIMETHOD", apiMethod);
				rstPathDatCollTmp.reset();
				rstPathDatCollTmp = null;
				rstPathDatCollTmp = (DataObjectSection) rstPathDatColl.clone();
				rstPathDatColl.reset();
				rstPathDatColl = null;
				Object objUsrPrfCache = mapUsrEvts.get("USERPROFILE");
				Object objUsrRoleDetCache = mapUsrEvts.get("USERROLEDETAILS");
				if (objUsrRoleDetCache != null && objUsrRoleDetCache instanceof DataObjectSection)
					dataCollUsrRoleDets = (DataObjectSection) objUsrRoleDetCache;
				// The user id is looked up in order: the userid header, then the header.userid
				// context property, then the header.userid request header. String.valueOf on the
				// last turns an absent header into the text "null".
				usrId = usrId == null ? responseInfo.getHttpServletRequest().getHeader("userid") : usrId;
				logger.info(new StringBuilder("usrId : ").append(usrId).toString());
				usrId = usrId == null ? Objects
						.toString(responseInfo.getTransformContext().getProperty("header.userid", null), null) : usrId;
				logger.info(new StringBuilder("usrId : ").append(usrId).toString());
				usrId = usrId == null ? String.valueOf(responseInfo.getHttpServletRequest().getHeader("header.userid"))
						: usrId;
				// For the login and password URIs, the id stored as a request attribute by
				// onRequest replaces the id found above.
				if (url.equals("/VolPayRest/rest/v2/ach/users/login")
						|| url.equals("/VolPayRest/rest/v2/ach/passwardcreation/password/reset")
						|| url.equals("/VolPayRest/rest/v2/ach/passwardcreation/user/creation")) {
					usrId = (String) responseInfo.getHttpServletRequest().getAttribute("userid");
					usrId = (String) responseInfo.getHttpServletRequest().getAttribute("header.userid");
				}
				logger.info(new StringBuilder("usrId : ").append(usrId).toString());
				dataCollUsrPrfCache = (DataObjectSection) objUsrPrfCache;
				dataCollUsrPrf = SectionFunctions.secFindFieldWithValue(dataCollUsrPrfCache, "UserID", usrId);
				dataCollUsrRoleDetsFilter = SectionFunctions.secFindFieldWithValue(dataCollUsrRoleDets, "UserID", usrId);
				// The first role-details row for the user supplies the party code. Without one,
				// CLEACH is used, and CLEACH maps to user type ACH while any other code maps to
				// FE.
				String partyCode = "CLEACH";// default party code
				if (dataCollUsrRoleDetsFilter != null && dataCollUsrRoleDetsFilter.size() > 0
						&& dataCollUsrRoleDetsFilter.get(0).getField("PartyCode") != null
						&& String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("PartyCode")) != null)
					partyCode = String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("PartyCode"));
				String usrType = partyCode.equals("CLEACH") ? "ACH" : "FE";
				logger.info(new StringBuilder("partyCode : ").append(partyCode).toString());
				logger.info(new StringBuilder("usrType : ").append(usrType).toString());
				rstPathDatColl = SectionFunctions.secFindFieldWithValue(rstPathDatCollTmp, "USERTYPE", usrType);
				// The rows are removed from the highest index down, so the removals don't shift
				// the indexes still to be visited. Afterwards only rows named by the report label
				// remain.
				if (responseInfo.getTransformContext().getProperty("ach_reportname") != null) {
					DataObjectSection ach_reportnameColl = SectionFunctions.secFindFieldWithValue(rstPathDatColl,
							"EVENTNAME_EN", responseInfo.getTransformContext().getProperty("ach_reportname").toString().trim());
					for (int i = rstPathDatColl.size() - 1; i >= 0; i--)
						rstPathDatColl.remove(i);
					rstPathDatColl.addAll(ach_reportnameColl);
				}
				// The transaction type and the export format in the URL form the event name.
				// "SOITransactions" with ".../export/csv/alltxs" gives "Export Information SOI
				// Transactions - Sent CSV". An unlisted type gives a name starting with "null".
				String transacACH = (String) responseInfo.getTransformContext().getProperty("header.transactionach", null);
				if (transacACH != null) {
					boolean txtFlg = url.indexOf("/export/txt/alltxs") != -1;
					boolean csvFlg = url.indexOf("/export/csv/alltxs") != -1;
					boolean pdfFlg = url.indexOf("/export/pdf/alltxs") != -1;
					boolean xlsFlg = url.indexOf("/export/xlsx/alltxs") != -1;
					String trxType = transacACH.equals("SOITransactions") ? "Export Information SOI Transactions - Sent"
							: (transacACH.equals("SOITransactionsReceived") ? "Export Information SOI Transactions - Received"
									: (transacACH.equals("SentTransactionsACH") ? "Export Sent Transactions"
											: (transacACH.equals("TransactionsACH") ? "Export Information ACH Transactions - Sent"
													: (transacACH.equals("AllTransactionsReceived") ? "Export Information ACH Transactions - Received"
															: (transacACH.equals("ReceivedTransactionsACH")
																	? "Export Received Transactions" : null)))));
					String expStr = txtFlg ? " TXT" : (csvFlg ? " CSV" : (pdfFlg ? " PDF" : (xlsFlg ? " XLS" : "")));
					DataObjectSection ach_reportnameColl = SectionFunctions.secFindFieldWithValue(rstPathDatColl,
							"EVENTNAME_EN", new StringBuilder(String.valueOf(trxType)).append(expStr).toString().trim());
					for (int i = rstPathDatColl.size() - 1; i >= 0; i--)
						rstPathDatColl.remove(i);
					rstPathDatColl.addAll(ach_reportnameColl);
				}
				// The status-code filter falls back to the unfiltered rows. If the rows hold codes
				// 200 and 400 and the call returned 500, both rows are kept.
				DataObjectSection rspCodeColl = (DataObjectSection) rstPathDatColl.clone();
				if (rstPathDatColl.size() > 0) {
					rstPathDatColl.clear();
					rstPathDatColl = SectionFunctions.secFindFieldWithValue(rspCodeColl, "RSPSTSCD", rspCode);
				}
				if (rstPathDatColl.size() == 0)
					rstPathDatColl = (DataObjectSection) rspCodeColl.clone();
				APIDatColl = (DataObjectSection) rstPathDatColl.clone();
				rstPathDatColl.clear();
				// An audit record is built only when at least one event row survived all the
				// filters.
				if (APIDatColl != null && APIDatColl.size() > 0)
					usrEvts = true;
			}

			if (usrEvts) {
				Object objUsrPrfCache = mapUsrEvts.get("USERPROFILE");
				Object objUsrRoleDetCache = mapUsrEvts.get("USERROLEDETAILS");
				ACH_AUDITABLEInternalMessage achAuditIM = new ACH_AUDITABLEInternalMessage();
				achAuditNO = (ACH_AUDITABLENormalizedObject) achAuditIM.createNormalizedObject();
				achAuditNO.setAUDIT_PK(String.valueOf(responseInfo.getTransformContext().getProperty("ach_uuid")));
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				date = sdfTZ.parse(sdf.format(new Date()));
				achAuditNO.setAUDITTIMESTAMP(date);
				String remoteHostIP = responseInfo.getHttpServletRequest().getRemoteAddr();
				achAuditNO.setPROCESSINGHOST(remoteHostIP);
				if (objUsrRoleDetCache != null && objUsrRoleDetCache instanceof DataObjectSection)
					dataCollUsrRoleDets = (DataObjectSection) objUsrRoleDetCache;
				String partyCode = "CLEACH";
				// Profile fields are set only if the user id is found in USERPROFILE. The first
				// role-details row then supplies the document, entity and service fields and
				// replaces the default party code.
				if (objUsrPrfCache != null && objUsrPrfCache instanceof DataObjectSection) {
					dataCollUsrPrfCache = (DataObjectSection) objUsrPrfCache;
					dataCollUsrPrf = SectionFunctions.secFindFieldWithValue(dataCollUsrPrfCache, "UserID", usrId);
					if (dataCollUsrPrf.size() > 0) {
						DataObject usrPrfObj = dataCollUsrPrf.get(0);
						if (dataCollUsrRoleDets != null && dataCollUsrRoleDets.size() > 0) {
							dataCollUsrRoleDetsFilter = SectionFunctions.secFindFieldWithValue(dataCollUsrRoleDets, "UserID",
									usrId);
							if (dataCollUsrRoleDetsFilter.size() > 0) {
								achAuditNO.setDOCUMENTNO(
										String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("IDNumber")));
								achAuditNO.setDOCUMENTTYPE(
										String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("IDType")));
								achAuditNO.setENTITYNAME(String
										.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("PartyCode")));
								partyCode = String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("PartyCode"));
								achAuditNO.setENTITYTYPE(String
										.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("PartyType")));
								achAuditNO.setSERVICECODE(String
										.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("ServiceCode")));
							}
						}
						achAuditNO.setEMAIL(String.valueOf(usrPrfObj.getField("EmailAddress")));
						achAuditNO.setROLEID(String.valueOf(usrPrfObj.getField("RoleID")));
						achAuditNO.setUSERID(String.valueOf(usrPrfObj.getField("UserID")));
						achAuditNO.setUSERNAME(new StringBuilder(
								String.valueOf(usrPrfObj.getField("FirstName"))).append(" ")
										.append(String.valueOf(usrPrfObj.getField("LastName"))).toString());
					}
				}
				// The user type is derived again from this party code, which falls back to CLEACH
				// when no role row was read in this branch.
				if (partyCode.equals("CLEACH"))
					roleDatColl = SectionTransformFunctions.secFind(APIDatColl, "USERTYPE", "ACH");
				else
					roleDatColl = SectionTransformFunctions.secFind(APIDatColl, "USERTYPE", "FE");
				if (roleDatColl != null && roleDatColl.size() > 0) {
					// Only en_US, compared without case, selects the _EN columns. Any other
					// language, or no header, selects the _ES columns.
					String fieldNMEvt = (langSelect != null && langSelect.equalsIgnoreCase("en_US")) ? "EVENTDETAIL_EN"
							: "EVENTDETAIL_ES";
					String fieldNMEvtNm = (langSelect != null && langSelect.equalsIgnoreCase("en_US")) ? "EVENTNAME_EN"
							: "EVENTNAME_ES";
					String fieldNMScrnNm = (langSelect != null && langSelect.equalsIgnoreCase("en_US")) ? "SCREEN_EN"
							: "SCREEN_ES";
					achAuditNO.setEVENT(String.valueOf(roleDatColl.get(0).getField(fieldNMEvtNm)));
					String resp = String.valueOf(responseInfo.getResponseBody());
					String fieldEvtVal = String.valueOf(roleDatColl.get(0).getField(fieldNMEvt));
					// The detail is the event text plus CRLF (skipped when absent), then the
					// masked request, CRLF and the response body, e.g. "User
					// created\r\n<req/>\r\n<resp/>". It is stored as bytes in the platform
					// charset.
					fieldEvtVal = fieldEvtVal.equals("null") ? "" : new StringBuilder(fieldEvtVal).append("\r\n").toString();
					achAuditNO.setEVENTDETAIL(new StringBuilder(fieldEvtVal).append(req).append("\r\n").append(resp).toString()
							.getBytes());
					achAuditNO.setSCREEN(String.valueOf(roleDatColl.get(0).getField(fieldNMScrnNm)));
				}
				// When the request side set ach_update, the record goes to ACHPutRespDirectVM with
				// this call's uuid; otherwise it is persisted here, synchronously.
				if (responseInfo.getTransformContext().getProperty("ach_update") != null
						&& responseInfo.getTransformContext().getProperty("ach_update").equals("true")) {
					logger.info("********* onResponse ach_update");
					ACHReloadCacheViaTopic achReloadCacheTopic = new ACHReloadCacheViaTopic();// one per call: config() sets its endpoint
					achReloadCacheTopic.config("ACHPutRespDirectVM", "ACHPutRespDirectVM");
					String[] uuid = { String.valueOf(responseInfo.getTransformContext().getProperty("ach_uuid")), null };
					achReloadCacheTopic.sendData(achAuditNO.toXMLString(), cmlCtxt, uuid);
				} else {
					logger.info("********* onResponse direct persist");
					auditLogDBPersist(achAuditNO);
				}
				logger.info("Persist for the auidt log raised");
			} else if (!usrEvts && "true".equals(responseInfo.getTransformContext().getProperty("ach_update"))) {
				logger.info(new StringBuilder("********* onResponse else part of usrEvts ").append(usrEvts).toString());
				DeleteNonACHUsrEvents deleteACHNonUsrEvnts = new DeleteNonACHUsrEvents();
				logger.trace(String.valueOf(responseInfo.getTransformContext().getProperty("ach_uuid")));
				deleteACHNonUsrEvnts.run(new Object[] { String.valueOf(responseInfo.getTransformContext().getProperty("ach_uuid")) }, new TransformContextImpl());
			}
		} catch (Exception e) {
			logger.error(new StringBuilder(String.valueOf(e.getMessage())).append("\r\n").append(e.getLocalizedMessage()).toString());
			e.printStackTrace(prtWrt);
			logger.error(strWrt.toString());
			prtWrt.flush();
			prtWrt.close();
			strWrt.flush();
			try {
				strWrt.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized on this instance. It persists only the object passed in, with batch.size 1000,
	 * then clears the shared collection. A caught TransformException or RemoteException skips the
	 * clear; any other exception propagates to the caller's catch.
	 */
	public synchronized void auditLogDBPersist(NormalizedObject datObj) {
		logger.info("Synchronize the auidt log ");
		try {
			auditDatObjColl.add(datObj);
			if (auditDatObjColl.size() > 0) {
				logger.info("Synchronize persist the auidt log initiated");
				TransformContext achUserAuditLogTcxt = new TransformContextImpl();
				ACH_AUDITABLEPersistenceManager achAuditPM = new ACH_AUDITABLEPersistenceManagerImpl();
				achUserAuditLogTcxt.setProperty("batch.size", "1000");
				achAuditPM.persistOrUpdate(datObj, achUserAuditLogTcxt);
				auditDatObjColl.clear();
				logger.info("Synchronize the auidt log completed without any exception");
			}
		} catch (TransformException | RemoteException e) {
			logger.info("Synchronize the auidt log completed with exception");
			logger.error(new StringBuilder(String.valueOf(e.getMessage())).append("\r\n").append(e.getLocalizedMessage()).toString());
			e.printStackTrace(prtWrt);
			logger.error(strWrt.toString());
			prtWrt.flush();
			prtWrt.close();
			strWrt.flush();
			try {
				strWrt.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * Response Method
	 */
	@Override
	public void onResponse(RestResponseInfo responseInfo) {
		logger.info("********* onResponse");

		try {
			// Runs first, on the same responseInfo that the reload, audit and localization steps
			// read afterwards.
			ResponseInterceptor rspIntr = new ResponseInterceptor();
			rspIntr.onResponse(responseInfo);
			// ACH AuditLog addition
			String apiMethod = responseInfo.getHttpServletRequest().getMethod();
			String apiURI = responseInfo.getHttpServletRequest().getRequestURI();
			boolean reloadCache = frmtLclRespmsgHlp.In(apiURI, cacheReloadAPI)
					&& frmtLclRespmsgHlp.In(apiMethod, cacheReloadAPIMethods);

			if (reloadCache) {
				try {
					// The shared topic is reconfigured on each reload. The URI is sent before the
					// topic is added to the context as routes and the context is started.
					achReloadCacheTopic.config("ACHReloadDirectVM", "ACHReloadDirectVM");
					achReloadCacheTopic.sendData(apiURI, cmlCtxt, new String[] { String.valueOf(responseInfo.getTransformContext().getProperty("ach_uuid")), null });
					cmlCtxt.addRoutes(achReloadCacheTopic);
					cmlCtxt.start();
					Thread.sleep(100);
				} catch (Exception e) {
					logger.error(new StringBuilder(String.valueOf(e.getMessage())).append("\r\n").append(e.getLocalizedMessage()).toString());
					e.printStackTrace(prtWrt);
					logger.error(strWrt.toString());
					prtWrt.flush();
					prtWrt.close();
					strWrt.flush();
					try {
						strWrt.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			// The code set on responseInfo wins, then the servlet status, then 0. For example, 0
			// and 404 give 404.
			Integer stsCd = responseInfo.getResponseCode() != 0 ? responseInfo.getResponseCode()
					: (responseInfo.getHttpServletResponse().getStatus() != 0 ? responseInfo.getHttpServletResponse().getStatus()
							: 0);
			String APIMethod = responseInfo.getRestOperation().getMethod();
			// Only when the achrest response header is present is achresponsetype read and used to
			// narrow the rows below.
			boolean isACHAPI = responseInfo.getHttpServletResponse().getHeader("achrest") != null;
			String achRspType = isACHAPI ? responseInfo.getHttpServletResponse().getHeader("achresponsetype") : null;
			String langSelect = responseInfo.getHttpServletRequest().getHeader("languageSelected");
			String sourceIndi = responseInfo.getHttpServletRequest().getHeader("source-indicator");
			String url = responseInfo.getHttpServletRequest().getRequestURI();
			try {// ACH Audit log
				// Same audit rule as in onRequest. Audit errors are caught separately, so the
				// localization below still runs.
				boolean auditLogAPI = !frmtLclRespmsgHlp.firstLast(url, apiPath) || frmtLclRespmsgHlp
						.In(responseInfo.getHttpServletRequest().getRequestURI(), readallAPI);
				if (auditLogAPI) {
					logger.info(new StringBuilder("auditLogAPI ").append(auditLogAPI).toString());

					achUserAuditLog(responseInfo);
				} else
					logger.info(new StringBuilder("else auditLogAPI ").append(auditLogAPI).append(" and uri is ")
							.append(responseInfo.getHttpServletRequest().getRequestURI()).toString());
			}
			// ACH Audit Log
			catch (Exception e1) {
				logger.error(new StringBuilder("********* onResponse error : ").append(e1.getMessage()).append("\r\n")
						.append(e1.getLocalizedMessage()).toString());
				e1.printStackTrace(prtWrt);
				logger.error(strWrt.toString());
				prtWrt.flush();
				prtWrt.close();
				strWrt.flush();
				try {
					strWrt.close();
				} catch (IOException e12) {
					e12.printStackTrace();
				}
			}
			String message = null;
			try {
				Object obj = responseInfo.getResponseBody();
				logger.info(new StringBuilder("obj : ").append(obj).toString());
				Map map = CacheFunctions.getCache("ACH_CACHE1");
				Object objCache = map.get("ACH_INTERNATIONALIZATIONDEFINITION");
				if (objCache instanceof DataObjectSection) {
					DataObjectSection dataSecColl = (DataObjectSection) objCache;
					// The internationalization rows are narrowed by path (exact, else substring),
					// then by language header, status code and operation method, all in that
					// order.
					DataObjectSection pathRows = SectionFunctions.secFindFieldWithValue(dataSecColl, "RESTPATH", url);
					if (pathRows.size() == 0) {
						pathRows.addAll(dataSecColl.stream()
								.filter(dcueC -> dcueC.getField("RESTPATH") != null
										&& url.indexOf((String) dcueC.getField("RESTPATH")) != -1)
								.collect(Collectors.toList()));
					}
					DataObjectSection langRows = SectionFunctions.secFindFieldWithValue(pathRows, "LOCALELANGCODE", langSelect);
					DataObjectSection codeRows = SectionFunctions.secFindFieldWithValue(langRows, "RESPONSESTSCODE", stsCd.intValue());
					DataObjectSection methodRows = SectionFunctions.secFindFieldWithValue(codeRows, "APIMETHOD", APIMethod);
					// Only the first row with the matching RESPONSETYPE is kept. If no row
					// matches, the method rows stay as they were.
					if (isACHAPI && achRspType != null) {
						DataObjectSection typeRows = SectionFunctions.secFindFieldWithValue(methodRows, "RESPONSETYPE", achRspType);

						if (typeRows.size() > 0) {
							methodRows.reset();
							methodRows.addElement(typeRows.get(0));
						}
					}
					DataObjectSection matchedRows = SectionFunctions.newSection();
					// With several candidates, the first row whose CORERESPONSE text occurs in the
					// current message wins. For example, "Duplicate record found" picks the row
					// "Duplicate" over "Not found". If nothing matches, no row is left and the
					// message stays unchanged.
					if (methodRows.size() > 1) {
						// A body that is not an ErrorInfoNormalizedObject is cast to DataObject. A
						// body of any other type throws, and the catch below only logs it.
						if (!(obj instanceof ErrorInfoNormalizedObject)) {
							for (DataObject dObj : methodRows) {
								DataObject objResponse = (DataObject) obj;
								logger.info(new StringBuilder("The message is: ")
										.append(objResponse.getField("responseMessage")).toString());
								int i = String.valueOf(objResponse.getField("responseMessage"))
										.indexOf(String.valueOf(dObj.getField("CORERESPONSE")), 0);
								if (i != -1) {
									methodRows.reset();
									matchedRows.add(dObj);
									break;
								}
							}
							methodRows.reset();
							for (DataObject matchedRow : matchedRows) {
								methodRows.add(matchedRow);
							}
						} else {
							ErrorInfoNormalizedObject dataObj = (ErrorInfoNormalizedObject) obj;
							if (dataObj.getError().size() > 0) {
								for (DataObject dObj : methodRows) {
									int i = String.valueOf(dataObj.getError().get(0).getField("message"))
											.indexOf(String.valueOf(dObj.getField("CORERESPONSE")), 0);
									if (i != -1) {
										methodRows.reset();
										matchedRows.add(dObj);
										break;
									}
								}
								methodRows.reset();
								for (DataObject matchedRow : matchedRows) {
									methodRows.add(matchedRow);
								}
							}

						}

					}

					// Only the first remaining row is used. String.valueOf turns a missing
					// ACTUALRESPONSE into the text "null", which is still written to the body.
					List<DataObject> chosenRows = new ArrayList<>();

					if (methodRows.size() > 0)
						chosenRows.add(methodRows.get(0));

					for (DataObject dataObj : chosenRows) {

						message = String.valueOf(dataObj.getField("ACTUALRESPONSE"));
					}

					matchedRows.reset();
					matchedRows = null;
					methodRows.reset();
					methodRows = null;
					codeRows.reset();
					codeRows = null;
					langRows.reset();
					langRows = null;
					pathRows.reset();
					pathRows = null;
				}

				// The body type decides where the text goes. The two specific message types are
				// tested before the generic DataObject case; a RawMessage is left unchanged.
				if (message != null) {

					if (obj instanceof ResponseMessageNormalizedObject) {
						logger.info("ResponseMessageNormalizedObject");
						DataObject dataObj = (DataObject) obj;

						dataObj.setField("responseMessage", message);
					} else if (obj instanceof ErrorInfoNormalizedObject) {
						logger.info("ErrorInfoNormalizedObject");
						ErrorInfoNormalizedObject dataObj = (ErrorInfoNormalizedObject) obj;
						DataObjectSection dosColl = dataObj.getError();
						DataObject d = dosColl.get(0);
						d.setField("message", message);
						if (dataObj != null) {
							if (dataObj.getSection("error").size() > 0) {
								dataObj.getSection("error").get(0).setField("message", message);
								if (dataObj.getSection("error").get(0).getSection("errors").size() > 0) {
									dataObj.getSection("error").get(0).getSection("errors").get(0)
											.setField("message", message);
								}
							}
						}
					} else if (obj instanceof RawMessage) {
						logger.info("RawMessage ");
					} else if (obj instanceof DataObject) {

						DataObject dataObj = (DataObject) obj;
						dataObj.setField("message", message);
					}
				}

				else

				{
					logger.info(new StringBuilder("Either non sourceIndi is  nor message is ").append(message).toString());
				}
			} catch (Exception e) {

				logger.error(new StringBuilder("Exception occurred : ").append(e.getMessage()).append("\n")
						.append(e.getLocalizedMessage()).toString());
				e.printStackTrace(prtWrt);
				logger.error(strWrt.toString());
				prtWrt.flush();
				prtWrt.close();
				strWrt.flush();
				try {
					strWrt.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

		} catch (Exception e) {
			logger.error(new StringBuilder("Exception occurred : ").append(e.getMessage()).append("\n")
					.append(e.getLocalizedMessage()).toString());
			e.printStackTrace(prtWrt);
			logger.error(strWrt.toString());
			prtWrt.flush();
			prtWrt.close();
			strWrt.flush();
			try {
				strWrt.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		logger.info("********* onResponse ended");
	}

	/**
	 * onStart method is used to call the initialization methods.
	 */
	@Override
	public void onStart(List<RestServerServiceDefs> serviceDefs, ServletConfig servletConfig) {
		logger.info("********* onStart started");


		// Sets the default keystore type for the whole JVM to JKS.
		Security.setProperty("keystore.type", "jks");

		// The "report" directory is resolved against the working directory and created if it is
		// missing. The temp directory is set to that relative path, and the absolute path is
		// published as achReportWorkDir. Headless mode lets AWT run without a display.
		File fileObj = new File("report");
		if (!fileObj.exists())
			fileObj.mkdir();
		System.setProperty("java.io.tmpdir", "report");
		System.setProperty("achReportWorkDir", fileObj.getAbsolutePath());
		System.setProperty("java.awt.headless", "true");
		try {
			// Runs after the report directory exists, and before the cache is loaded.
			frmtLclRespmsgHlp.writeImgToRptWork();
			LookupContext lctxt = LookupContextFactory.getLookupContext();
			// Fills the cache by running the ACHReloadCache flow with one empty argument. A cache
			// entry that is not a DataObjectSection fails its cast, and that exception is not in
			// the multi-catch, so it leaves onStart.
			MessageFlow msgFlw = lctxt.lookupMessageFlow("ACHReloadCache");
			msgFlw.run(new Object[] { "" }, tctxt);
			Map map = CacheFunctions.getCache("ACH_CACHE1");
			Object usrPrfObj = map.get("USERPROFILE");
			DataObjectSection dosUsrPrfColl = (DataObjectSection) usrPrfObj;

			Object achIntObj = map.get("ACH_INTERNATIONALIZATIONDEFINITION");
			DataObjectSection dosachIntColl = (DataObjectSection) achIntObj;
			Object usrEvtsObj = map.get("ACH_USEREVENTS");
			DataObjectSection dosusrEvtsColl = (DataObjectSection) usrEvtsObj;

			Object partyObj = map.get("PARTY");
			DataObjectSection dospartyColl = (DataObjectSection) partyObj;
			Object usrRolDetObj = map.get("USERROLEDETAILS");
			DataObjectSection section = (DataObjectSection) usrRolDetObj;

		} catch (NamingException | TransformException | IOException e) {
			logger.error(new StringBuilder(String.valueOf(e.getMessage())).append("\r\n").append(e.getLocalizedMessage()).append("\r\n")
					.toString());
			e.printStackTrace(prtWrt);
			logger.error(strWrt.toString());
			prtWrt.flush();
			prtWrt.close();
			strWrt.flush();
			try {
				strWrt.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		logger.info("updated the  cache ");
		logger.info("********* onStart ended");
	}

	@Override
	public void onStop(List<RestServerServiceDefs> serviceDefs) {
		// On shutdown the listener only logs; the shared Camel context is not stopped here.
		logger.info("********* onStop started");

	}

}
