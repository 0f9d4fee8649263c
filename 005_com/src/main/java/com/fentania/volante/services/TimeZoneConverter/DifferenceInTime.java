/*
 * Returns the whole seconds from a start timestamp to an end timestamp, both strings in
 * yyyy-MM-dd'T'HH:mm:ss format and parsed in the default time zone.
 */
package com.fentania.volante.services.TimeZoneConverter;

import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DifferenceInTime {

	static Logger log = LogManager.getLogger(DifferenceInTime.class.getName());

	public long  run(Object[] args, TransformContext cxt) throws TransformException {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		String start_date = (String) args[0];
		String end_date = (String) args[1];

		long difference_In_Seconds = 0;

		long sec = 0;

		try {
			Date d1 = null;
			Date d2 = null;

			d1 = sdf.parse(start_date);
			d2 = sdf.parse(end_date);

			long difference_In_Time = d2.getTime() - d1.getTime();

			// For example, 10:00:00 to 10:01:30 on the same day gives 90000 ms and so 90; an end
			// before the start gives a negative value, and a parse failure leaves 0.
			difference_In_Seconds = TimeUnit.MILLISECONDS.toSeconds(difference_In_Time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return difference_In_Seconds;
	}
}
