/* Stand-in for the generated normalized object ResponseMessage: a REST answer with its responseMessage. */
package com.transform.internal.responsemessage;

import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.DataObjectMetaInfo;
import com.tplus.transform.runtime.NormalizedObject;

public class ResponseMessageNormalizedObject extends DataObjectImpl implements NormalizedObject {
	public ResponseMessageNormalizedObject(String responseMessage) {
		super(new DataObjectMetaInfo("ResponseMessage"));
		setField("responseMessage", responseMessage);
	}
}
