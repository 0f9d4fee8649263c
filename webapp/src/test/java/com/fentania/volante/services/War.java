package com.fentania.volante.services;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.stream.Stream;

import org.eclipse.jetty.server.Server;

import standin.Launcher;

/** The war started with its web.xml, the REST authentication handler replaced by the one given. */
final class War implements AutoCloseable {
	private final Server server;

	War(Path dir, String authenticationClass) throws Exception {
		Path src = Path.of("src/main/webapp");
		try (Stream<Path> files = Files.walk(src)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				Files.copy(file, dir.resolve(src.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Path webXml = dir.resolve("WEB-INF/web.xml");
		Files.writeString(webXml, Files.readString(webXml).replace(
				"com.fentania.volante.services.VolPaySessionAuthenticationHandler", "com.fentania.volante.services." + authenticationClass));
		server = Launcher.start(dir.toString(), 0);
	}

	/** Sends METHOD PATH (under /rest) with the JSON body (or none) and header name/value pairs. */
	HttpResponse<String> call(String method, String path, String json, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(
				URI.create("http://localhost:" + Launcher.port(server) + "/VolPayRest/rest" + path))
				.method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
		if (json != null) {
			request.header("Content-Type", "application/json");
		}
		if (headers.length > 0) {
			request.headers(headers);
		}
		return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** Posts a SAML response of the tests (src/test/resources/saml) to /saml/login and gives the SAMLToken it redirects with. */
	String samlLogin(String file) throws Exception {
		String response = Base64.getEncoder().encodeToString(Files.readAllBytes(Path.of("src/test/resources/saml", file)));
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + Launcher.port(server) + "/VolPayRest/saml/login"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("SAMLResponse=" + URLEncoder.encode(response, StandardCharsets.UTF_8))).build();
		String location = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.discarding()).headers().firstValue("Location").get();
		return location.replaceAll(".*SAMLToken=([^&]+).*", "$1");
	}

	/** Logs the user in through the UserLogin operation and gives the session token. */
	String login(String user) throws Exception {
		return token(call("POST", "/v2/users/login", "{\"UserId\":\"" + user + "\"}").body());
	}

	/** The session token in the answer of a login. */
	static String token(String loginBody) {
		return loginBody.replaceAll(".*\"SessionToken\":\"([^\"]+)\".*", "$1");
	}

	@Override
	public void close() throws Exception {
		server.stop();
	}
}
