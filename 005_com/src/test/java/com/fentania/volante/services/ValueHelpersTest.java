/*
 * Checks three value helpers through Invoker: XML to JSON conversion, the current time in a
 * configured zone, and the difference between two timestamps.
 */
package com.fentania.volante.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.tplus.transform.runtime.TransformContextImpl;

import standin.Invoker;

class ValueHelpersTest {
	static Object invoke(String target, String... args) throws Exception {
		return Invoker.invoke("com.fentania.volante.services." + target, args, new TransformContextImpl());
	}

	@Test
	void xmlToJsonKeepsNestingAttributesAndTypes() throws Exception {
		// Attributes become keys beside the child elements, and id="7" comes back as a number,
		// read here with getInt.
		JSONObject json = new JSONObject((String) invoke("XmlToJsonConverter.XmlToJsonConverterInvoker",
				"<Payment id=\"7\"><Amount ccy=\"EUR\">10.50</Amount><Party><Name>Ann</Name></Party></Payment>"));
		JSONObject payment = json.getJSONObject("Payment");
		assertEquals(7, payment.getInt("id"));
		assertEquals("EUR", payment.getJSONObject("Amount").getString("ccy"));
		assertEquals("Ann", payment.getJSONObject("Party").getString("Name"));
	}

	@Test
	void timeZoneConverterGivesNowInTheConfiguredZone() throws Exception {
		// The expected zone, Asia/Kolkata, is the OutputTimeZone value that
		// StartupAndConfigurationTest expects. The 5-second margin covers the time between the
		// call and this reading.
		LocalDateTime converted = LocalDateTime.parse((String) invoke("TimeZoneConverter.TimeZoneConverterInvoker"));
		LocalDateTime kolkata = LocalDateTime.now(ZoneId.of("Asia/Kolkata"));
		assertTrue(Duration.between(converted, kolkata).abs().getSeconds() < 5, converted + " vs " + kolkata);
	}

	@Test
	void differenceInTimeIsInSecondsAndZeroForABadTimestamp() throws Exception {
		// The result is the second time minus the first, in seconds, as a Long. 10:01:30 minus
		// 10:00:00 gives 90, and going from 11:00 back to 10:00 gives -3600. An unparsable time
		// gives 0 rather than an exception.
		assertEquals(90L, invoke("TimeZoneConverter.DifferenceInTimeInvoker", "2026-01-01T10:00:00", "2026-01-01T10:01:30"));
		assertEquals(-3600L, invoke("TimeZoneConverter.DifferenceInTimeInvoker", "2026-01-01T11:00:00", "2026-01-01T10:00:00"));
		assertEquals(0L, invoke("TimeZoneConverter.DifferenceInTimeInvoker", "2026-01-01T10:00:00", "yesterday"));
	}
}
