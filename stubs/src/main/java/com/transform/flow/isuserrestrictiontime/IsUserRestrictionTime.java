/* Stand-in for the flow IsUserRestrictionTime: whether now (HH:mm) lies in the user's allowed hours of the stand-in data; true for a user without any. */
package com.transform.flow.isuserrestrictiontime;

import java.time.LocalTime;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

import standin.Json;

public class IsUserRestrictionTime implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		String now = LocalTime.now().toString().substring(0, 5);
		for (DataObject hours : (DataObjectSection) Json.data("userrestrictiontime")) {
			if (hours.getField("UserID").equals(args[0])) {
				return new Object[] { now.compareTo((String) hours.getField("From")) >= 0 && now.compareTo((String) hours.getField("To")) < 0 };
			}
		}
		return new Object[] { true };
	}
}
