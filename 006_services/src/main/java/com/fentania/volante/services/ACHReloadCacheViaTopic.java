package com.fentania.volante.services;

import java.util.HashMap;
import java.util.Map;

import org.apache.camel.CamelContext;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;

public class ACHReloadCacheViaTopic extends RouteBuilder
{
	String from = null;
	String to = null;

	public void config(String from, String to) {
		this.from = from;
		this.to = to;
	}
	/**
	 * The body is sent as the string's bytes in the platform default charset. uuid[0] becomes the
	 * ach_uuid header, uuid[1] ach_messageName, and the counter starts at "0". The template is
	 * stopped once the message is sent.
	 */
	public void sendData(String body, CamelContext ctxt, String uuid[]) throws Exception {

		ProducerTemplate prodTempl = ctxt.createProducerTemplate();

		prodTempl.setDefaultEndpointUri(new StringBuilder("direct-vm:").append(to).toString());

		Map<String, Object> map = new HashMap<>();
		map.put("ach_uuid", uuid[0]);
		map.put("ach_messageName", uuid[1]);
		map.put("ach_counter", "0");
				
		try {
			prodTempl.sendBodyAndHeaders(body.getBytes(), map);
		} finally {
			prodTempl.stop();
		}

	}

	@Override
	public void configure() throws Exception
	{
		// Bridges direct:<from> to direct-vm:<to>, both taken from config().
		from(new StringBuilder("direct:").append(from).toString()).to(new StringBuilder("direct-vm:").append(to).toString());


	}

}
