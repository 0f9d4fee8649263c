/* Stand-in for the flow GetParty: the party of the stand-in data (entity Party), its Details XML as bytes. */
package com.transform.flow.getparty;

import java.nio.charset.StandardCharsets;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.DataObjectMetaInfo;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.formula.SectionFunctions;

import standin.Json;

public class GetParty implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		DataObjectSection parties = (DataObjectSection) ((DataObject) Json.data("ach_cache1")).getField("PARTY");
		DataObject row = SectionFunctions.secFindFieldWithValue(parties, "PartyCode", args[0]).get(0);
		DataObject party = new DataObjectImpl(new DataObjectMetaInfo("Party"));
		for (int i = 0; i < row.getFieldCount(); i++) {
			party.setField(row.getFieldName(i), row.getField(i));
		}
		party.setField("Details", ((String) row.getField("Details")).getBytes(StandardCharsets.UTF_8));
		return new Object[] { party };
	}
}
