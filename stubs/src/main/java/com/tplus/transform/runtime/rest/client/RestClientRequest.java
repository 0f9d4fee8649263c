/* Stand-in for the flow runtime's outbound REST request: method, URL and body. */
package com.tplus.transform.runtime.rest.client;

import java.net.URL;

public class RestClientRequest {
	private final String method;
	private final URL url;
	private final String body;

	public RestClientRequest(String method, URL url, String body) {
		this.method = method;
		this.url = url;
		this.body = body;
	}

	public String getMethod() {
		return method;
	}

	public URL getURL() {
		return url;
	}

	public String getPath() {
		return url.getPath();
	}

	public String getBody() {
		return body;
	}
}
