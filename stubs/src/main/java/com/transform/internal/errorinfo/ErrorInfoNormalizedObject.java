/* Stand-in for the generated normalized object ErrorInfo: a section "error" of entries with a message and a section "errors". */
package com.transform.internal.errorinfo;

import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.DataObjectMetaInfo;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.NormalizedObject;

public class ErrorInfoNormalizedObject extends DataObjectImpl implements NormalizedObject {
	public ErrorInfoNormalizedObject() {
		super(new DataObjectMetaInfo("ErrorInfo"));
	}

	public DataObjectSection getError() {
		return getSection("error");
	}
}
