/*
 * Stand-in for the flow runtime's REST client: one outbound HTTP call. The listener named by the
 * war's env-entry RestClientListener is called before the call (it may set the context properties
 * restclient.ssl.jndiname and restclient.trustallcertificates) and after it. The SSL context name
 * must be bound in JNDI (an env-entry of the war). The answer holds the status, the body and the
 * SSL settings used.
 */
package com.tplus.transform.runtime.rest.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.rest.client.listener.RestClientListener;
import com.tplus.transform.runtime.rest.client.listener.RestClientRequestInfo;
import com.tplus.transform.runtime.rest.client.listener.RestClientResponseInfo;

public class RestClient {
	public static final String LISTENER = "java:comp/env/RestClientListener";

	public static DataObject call(String method, String url, String body) throws Exception {
		TransformContext context = new TransformContextImpl();
		RestClientListener listener = listener();
		if (listener != null) {
			listener.onRequest(new RestClientRequestInfo(new RestClientRequest(method, new URL(url), body), context));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		DataObject response = new DataObjectImpl();
		String jndiName = (String) context.getProperty("restclient.ssl.jndiname");
		if (jndiName != null) {
			try {
				response.setField("SSLContext", jndiName + "=" + new InitialContext().lookup(jndiName));
			} catch (NamingException e) {
				throw new RestClientException("SSL context " + jndiName + " not available");
			}
		}
		response.setField("TrustAllCertificates", context.getProperty("restclient.trustallcertificates"));
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		response.setField("Status", connection.getResponseCode());
		InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
		response.setField("Body", in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
		if (listener != null) {
			listener.onResponse(new RestClientResponseInfo(response, context));
		}
		return response;
	}

	static RestClientListener listener() throws ReflectiveOperationException {
		try {
			String name = (String) new InitialContext().lookup(LISTENER);
			return (RestClientListener) Class.forName(name, true, Thread.currentThread().getContextClassLoader()).getDeclaredConstructor().newInstance();
		} catch (NamingException e) {
			return null;
		}
	}
}
