/*
 * Returns the current local time converted from the JVM's default zone to the zone named by the
 * OutputTimeZone configuration entry. The value is formatted as yyyy-MM-dd'T'HH:mm:ss.SSS. The
 * setting is fetched through a message flow that is looked up once and then cached in a static
 * field.
 */
package com.fentania.volante.services.TimeZoneConverter;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.logging.Logger;

import javax.naming.NamingException;

public class TimeZoneConverter {

	static Logger log = Logger.getLogger(TimeZoneConverter.class.getName());

	static MessageFlow messageFlow;
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	private static final DateTimeFormatter formatter = DateTimeFormatter.ofPattern(DATE_FORMAT);

	public String run(Object[] args, TransformContext cxt) throws TransformException {

		Calendar c = Calendar.getInstance();
		TimeZone tz = c.getTimeZone();
		// Builds the source zone from the text form of the default zone's ID.
		ZoneId fromTimeZone = ZoneId.of(String.valueOf(tz.toZoneId()));

		String timezone = process("OutputTimeZone");
		// If process failed and returned "", ZoneId.of throws DateTimeException here.
		ZoneId toTimeZone = ZoneId.of(timezone);

		LocalDateTime today = LocalDateTime.now();
		ZonedDateTime currentime = today.atZone(fromTimeZone);
		// Keeps the instant and changes the zone; for example, 10:00:00.000 in UTC with
		// Asia/Kolkata configured becomes 15:30:00.000.
		ZonedDateTime currentETime = currentime.withZoneSameInstant(toTimeZone);
		return String.valueOf(formatter.format(currentETime.toLocalDateTime()));
	}

	public static MessageFlow getMessageFlow() throws NamingException {

		// The lookup happens only on the first call; later calls reuse the cached flow.
		if (messageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("QueryVolPayConfigurationByName");
		}
		return messageFlow;
	}

	/**
	 * The parameter is the configuration key to query, not a zone value.
	 */
	public static String process(String OutputTimeZone) {
		String timeZone = "";
		try {

			MessageFlow messageFlow = getMessageFlow();

			TransformContext cxt = new TransformContextImpl();
			Object[] messageFlowArgs = { OutputTimeZone };
			Object[] output = messageFlow.run(messageFlowArgs, cxt);

			// The setting is taken from the first element of the flow's output.
			timeZone = (String) output[0];

		} catch (TransformException e) {
			// Each failure is only printed, and the method then returns the initial "".
			System.err.println(e.toXMLString());
		} catch (NamingException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return timeZone;

	}

}
