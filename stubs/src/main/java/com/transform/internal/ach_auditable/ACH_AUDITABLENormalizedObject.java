/* Stand-in for the generated normalized object of the ACH_AUDITABLE table: one audit entry of a user event. */
package com.transform.internal.ach_auditable;

import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.DataObjectMetaInfo;
import com.tplus.transform.runtime.NormalizedObject;

public class ACH_AUDITABLENormalizedObject extends DataObjectImpl implements NormalizedObject {
	public ACH_AUDITABLENormalizedObject() {
		super(new DataObjectMetaInfo("ACH_AUDITABLE"));
	}

	public void setAUDIT_PK(String value) {
		setField("AUDIT_PK", value);
	}

	public void setAUDITTIMESTAMP(java.util.Date value) {
		setField("AUDITTIMESTAMP", value);
	}

	public void setPROCESSINGHOST(String value) {
		setField("PROCESSINGHOST", value);
	}

	public void setUSERID(String value) {
		setField("USERID", value);
	}

	public void setUSERNAME(String value) {
		setField("USERNAME", value);
	}

	public void setEMAIL(String value) {
		setField("EMAIL", value);
	}

	public void setROLEID(String value) {
		setField("ROLEID", value);
	}

	public void setDOCUMENTNO(String value) {
		setField("DOCUMENTNO", value);
	}

	public void setDOCUMENTTYPE(String value) {
		setField("DOCUMENTTYPE", value);
	}

	public void setENTITYNAME(String value) {
		setField("ENTITYNAME", value);
	}

	public void setENTITYTYPE(String value) {
		setField("ENTITYTYPE", value);
	}

	public void setSERVICECODE(String value) {
		setField("SERVICECODE", value);
	}

	public void setEVENT(String value) {
		setField("EVENT", value);
	}

	public void setSCREEN(String value) {
		setField("SCREEN", value);
	}

	public void setEVENTDETAIL(byte[] value) {
		setField("EVENTDETAIL", value);
	}
}
