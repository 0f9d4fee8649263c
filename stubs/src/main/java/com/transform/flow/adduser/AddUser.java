/* Stand-in for the flow AddUser: stores the body's user; a second user of the same UserId fails as the database's unique key does. */
package com.transform.flow.adduser;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

import standin.Store;

public class AddUser implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		DataObject user = (DataObject) args[0];
		if (Store.get("User:" + user.getField("UserId")) != null) {
			TransformException e = new TransformException("ORA-00001: unique constraint (USERPROFILE_PK) violated");
			e.setProperty("response.code", "409");
			throw e;
		}
		Store.put("User:" + user.getField("UserId"), user);
		return new Object[] { user };
	}
}
