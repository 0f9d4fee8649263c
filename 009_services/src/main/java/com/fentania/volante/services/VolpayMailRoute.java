/*
 * Turns each message taken from an in-memory queue into one outgoing mail. Connection details come
 * from the message headers and are joined into a Camel endpoint URI. A fresh producer template
 * sends the message body there with a small set of mail headers, then is stopped.
 */
package com.fentania.volante.services;

import java.util.HashMap;
import java.util.Map;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.builder.RouteBuilder;

public class VolpayMailRoute extends RouteBuilder {

    @Override
    public void configure() {

        // Each exchange on this SEDA queue is handled on its own, so every message builds its own
        // URI and template.
        from("seda:MAIL_PORT_QUEUE")
                .process(new Processor() {
                    public void process(Exchange exchange) throws Exception {

                        // Get a reference to the CamelContext from the exchange
                        CamelContext context = exchange.getContext();

                        // The username, Port, Host and Protocol headers must be present, since
                        // calling toString on a missing one throws before anything is sent.
                        String hdr_name = exchange.getIn().getHeader("username").toString();
                        // Password and MiscMailHeaders are optional and default to empty, so the
                        // length checks below can pick a branch.
                        String hdr_password = "";
                        String hdr_miscmailheaders = "";
                        if (exchange.getIn().getHeader("password") != null) {
                            hdr_password = exchange.getIn().getHeader("password").toString();
                        }
                        if (exchange.getIn().getHeader("MiscMailHeaders") != null) {
                            hdr_miscmailheaders = exchange.getIn().getHeader("MiscMailHeaders").toString();
                        }
                        String hdr_port = exchange.getIn().getHeader("Port").toString();
                        String hdr_host = exchange.getIn().getHeader("Host").toString();
                        String hdr_protocol = exchange.getIn().getHeader("Protocol").toString();

                        String url = "";

                        if (hdr_password.length() <= 0 && hdr_miscmailheaders.length() <= 0) {
                            url = hdr_protocol + "://" + hdr_host + ":" + hdr_port +
                                "?username=" + hdr_name;
                        } else if (hdr_password.length() <= 0) {
                            // MiscMailHeaders is appended verbatim, so it must already be
                            // key=value pairs joined by ampersands.
                            url = hdr_protocol + "://" + hdr_host + ":" + hdr_port +
                                "?username=" + hdr_name +
                                "&" + hdr_miscmailheaders;
                        } else if (hdr_miscmailheaders.length() <= 0) {
                            // RAW(...) makes Camel take the password as-is, without URI decoding
                            // its special characters.
                            url = hdr_protocol + "://" + hdr_host + ":" + hdr_port +
                                "?username=" + hdr_name +
                                "&password=RAW(" + hdr_password + ")";
                        } else {
                            url = hdr_protocol + "://" + hdr_host + ":" + hdr_port +
                                "?username=" + hdr_name +
                                "&password=RAW(" + hdr_password + ")" +
                                "&" + hdr_miscmailheaders;
                        }

                        // Only these four headers reach the mail endpoint, and other inbound
                        // headers are dropped. Content-Type is fixed so the body is sent as HTML.
                        Map<String, Object> headersToSend = new HashMap<String, Object>();
                        headersToSend.put("Content-Type", "text/html");
                        headersToSend.put("subject", exchange.getIn().getHeader("Subject"));
                        headersToSend.put("to",exchange.getIn().getHeader("to"));
                        headersToSend.put("from",exchange.getIn().getHeader("from"));



                        // Get a reference to the ProducerTemplate using createProducerTemplate()
                        // (stopped again once this message is sent)
                        ProducerTemplate template = context.createProducerTemplate();
                        try {
                            template.sendBodyAndHeaders(url,
                                exchange.getIn().getBody(),
                                headersToSend);
                        } finally {
                            // Stopping in finally releases this per-message template even when the
                            // send throws.
                            template.stop();
                        }
                    }
                }
        );

    }
}
