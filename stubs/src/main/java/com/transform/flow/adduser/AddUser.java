/* Stand-in for the flow AddUser: inserts the body's user into USERPROFILE of jdbc/VolPayDB; a second user of the same UserId fails on the table's key (SQL state 23505) as the duplicate; any other database error goes on as it is. */
package com.transform.flow.adduser;

import java.sql.SQLException;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

import standin.Db;

public class AddUser implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		DataObject user = (DataObject) args[0];
		try {
			Db.update("INSERT INTO USERPROFILE (USERID, ROLEID) VALUES (?, ?)", user.getField("UserId"), user.getField("RoleID"));
		} catch (TransformException e) {
			if (!(e.getCause() instanceof SQLException sql) || !"23505".equals(sql.getSQLState())) {
				throw e;
			}
			TransformException duplicate = new TransformException("ORA-00001: unique constraint (USERPROFILE_PK) violated");
			duplicate.setProperty("response.code", "409");
			throw duplicate;
		}
		return new Object[] { user };
	}
}
