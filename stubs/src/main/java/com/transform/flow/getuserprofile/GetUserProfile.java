/* Stand-in for the flow GetUserProfile: the profile (USERPROFILE of jdbc/VolPayDB) of the user that authentication put in the context. */
package com.transform.flow.getuserprofile;

import java.util.List;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.DataObjectMetaInfo;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

import standin.Db;

public class GetUserProfile implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		List<DataObject> rows = Db.query("UserProfile", "SELECT USERID AS \"UserID\", ROLEID AS \"RoleID\" FROM USERPROFILE WHERE USERID = ?",
				cxt.getProperty("header.userid"));
		return new Object[] { rows.isEmpty() ? new DataObjectImpl(new DataObjectMetaInfo("UserProfile")) : rows.get(0) };
	}
}
