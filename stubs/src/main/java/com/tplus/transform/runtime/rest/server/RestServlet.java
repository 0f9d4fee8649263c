/*
 * Stand-in for the flow runtime's REST server servlet. Init-params: "operations" (a war resource
 * with one operation a line: METHOD PATH FLOW [DESCRIPTION], PATH may hold {name} segments),
 * "authenticationHandler", "errorHandler" and "servletListeners" (class names, the last a comma
 * list). A request is matched to its operation; the flow input is a data object holding the path
 * parameters by name and then the JSON or XML body as "body"; the authentication handler and the
 * listeners are called, the flow runs on the input's fields and its first output is written as
 * JSON, or XML for Accept application/xml. Any failure goes to the error handler; a JSON body
 * that doesn't parse fails with RestParseException (400).
 */
package com.tplus.transform.runtime.rest.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.DataObjectMetaInfo;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.rest.server.handler.RestAuthenticationHandler;
import com.tplus.transform.runtime.rest.server.handler.RestErrorHandler;
import com.tplus.transform.runtime.rest.server.handler.ServletListener;

import standin.Json;

public class RestServlet extends HttpServlet {
	private final List<RestServerOperation> operations = new ArrayList<>();
	private List<RestServerServiceDefs> serviceDefs;
	private RestAuthenticationHandler authenticationHandler;
	private RestErrorHandler errorHandler;
	private final List<ServletListener> listeners = new ArrayList<>();

	@Override
	public void init() throws ServletException {
		try (InputStream in = getServletContext().getResourceAsStream(getInitParameter("operations"))) {
			for (String line : new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines()
					.collect(Collectors.toList())) {
				String[] part = line.trim().split("\\s+", 4);
				if (part.length >= 3 && !part[0].startsWith("#")) {
					operations.add(new RestServerOperation(part[1], part[0], part[2], part.length > 3 ? part[3] : part[2]));
				}
			}
			serviceDefs = Collections.singletonList(new RestServerServiceDefs(getServletName(), operations));
			authenticationHandler = (RestAuthenticationHandler) instance(getInitParameter("authenticationHandler"));
			errorHandler = (RestErrorHandler) instance(getInitParameter("errorHandler"));
			String names = getInitParameter("servletListeners");
			for (String name : names == null ? new String[0] : names.split(",")) {
				if (!name.trim().isEmpty()) {
					listeners.add((ServletListener) instance(name.trim()));
				}
			}
		} catch (IOException | ReflectiveOperationException e) {
			throw new ServletException(e);
		}
		for (ServletListener listener : listeners) {
			listener.onStart(serviceDefs, getServletConfig());
		}
	}

	@Override
	public void destroy() {
		for (ServletListener listener : listeners) {
			listener.onStop(serviceDefs);
		}
	}

	private static Object instance(String name) throws ReflectiveOperationException {
		return name == null || name.trim().isEmpty() ? null
				: Class.forName(name.trim(), true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
	}

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = request.getPathInfo() == null ? "/" : request.getPathInfo();
		RestInvocationInfo invocation = new RestInvocationInfo(request, response, new TransformContextImpl(), null, null);
		try {
			Map<String, String> params = null;
			RestServerOperation operation = null;
			for (RestServerOperation candidate : operations) {
				if ((params = candidate.match(request.getMethod(), path)) != null) {
					operation = candidate;
					break;
				}
			}
			if (operation == null) {
				throw failure("No REST operation for " + request.getMethod() + " " + path, 404);
			}
			DataObject input = new DataObjectImpl(new DataObjectMetaInfo(operation.getMessageFlow()));
			params.forEach(input::setField);
			invocation = new RestInvocationInfo(request, response, invocation.getTransformContext(), input, operation);
			String body = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (!body.trim().isEmpty()) {
				input.setField("body", body(body, request.getContentType()));
			}
			for (ServletListener listener : listeners) {
				listener.onRequest(invocation);
			}
			if (authenticationHandler != null && !authenticationHandler.authenticate(invocation)) {
				throw failure("Authentication failed", 401);
			}
			Object[] args = new Object[input.getFieldCount()];
			for (int i = 0; i < args.length; i++) {
				args[i] = input.getField(i);
			}
			Object[] output = LookupContextFactory.getLookupContext().lookupMessageFlow(operation.getMessageFlow())
					.run(args, invocation.getTransformContext());
			Object code = invocation.getTransformContext().getProperty("response.code");
			RestResponseInfo result = new RestResponseInfo(invocation, output == null || output.length == 0 ? null : output[0],
					code == null ? 200 : Integer.parseInt(code.toString()));
			for (ServletListener listener : listeners) {
				listener.onResponse(result);
			}
			response.setStatus(result.getResponseCode());
			write(result.getResponseBody(), request, response);
		} catch (Exception e) {
			Object code = e instanceof TransformException ? ((TransformException) e).getProperty("response.code") : null;
			RestErrorInfo error = new RestErrorInfo(invocation, e, code == null ? 500 : Integer.parseInt(code.toString()));
			if (errorHandler == null || !errorHandler.onError(error)) {
				response.sendError(error.getResponseCode(), e.getMessage());
			}
		}
	}

	private static TransformException failure(String message, int code) {
		TransformException e = new TransformException(message);
		e.setProperty("response.code", String.valueOf(code));
		return e;
	}

	private static Object body(String body, String contentType) throws Exception {
		if (contentType != null && contentType.contains("xml")) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(body))).getDocumentElement();
			return xml(root);
		}
		try {
			return Json.parse(body);
		} catch (IOException e) {
			throw new RestParseException(e);
		}
	}

	private static Object xml(Element element) {
		DataObject object = new DataObjectImpl(new DataObjectMetaInfo(element.getTagName()));
		boolean leaf = true;
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				leaf = false;
				object.setField(((Element) child).getTagName(), xml((Element) child));
			}
		}
		return leaf ? element.getTextContent() : object;
	}

	private static void write(Object body, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (body == null) {
			return;
		}
		boolean xml = "application/xml".equalsIgnoreCase(request.getHeader("Accept"));
		String text;
		if (body instanceof RawMessage) {
			text = ((RawMessage) body).getAsString();
		} else if (body instanceof DataObject || body instanceof DataObjectSection) {
			text = xml && body instanceof DataObject ? ((DataObject) body).toXMLString() : Json.write(body);
			response.setContentType(xml ? "application/xml" : "application/json");
		} else {
			text = String.valueOf(body);
		}
		response.setCharacterEncoding("UTF-8");
		response.getWriter().write(text);
	}
}
