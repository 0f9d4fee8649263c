/* Stand-in for the flow GetUserProfile: the user and role that authentication put in the context. */
package com.transform.flow.getuserprofile;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.DataObjectMetaInfo;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class GetUserProfile implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		DataObject profile = new DataObjectImpl(new DataObjectMetaInfo("UserProfile"));
		profile.setField("UserID", cxt.getProperty("header.userid"));
		profile.setField("RoleID", cxt.getProperty("header.roleid"));
		return new Object[] { profile };
	}
}
