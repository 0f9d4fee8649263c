/*
 * Stand-in for the generated flow TransformMuleMessage: takes a raw body, a Channel field and an
 * in-out raw Reply; writes "Channel:body" into Reply and gives Reply and the body's Length as
 * output. Each input is kept in the store under the flow's name.
 */
package com.transform.flow.transformmulemessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.tplus.transform.runtime.CachedMessage;
import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectImpl;
import com.tplus.transform.runtime.DataObjectMetaInfo;
import com.tplus.transform.runtime.DesignerType;
import com.tplus.transform.runtime.FieldMetaInfo;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

import standin.Store;

public class TransformMuleMessage implements MessageFlow {
	private static final DataObjectMetaInfo OUTPUT = new DataObjectMetaInfo("TransformMuleMessageOutput",
			new FieldMetaInfo("Reply", DesignerType.DESIGNER_RAW_MESSAGE_TYPE, false), new FieldMetaInfo("Length", DesignerType.DESIGNER_OBJECT_TYPE, false));

	public DataObject createInputDataObject() {
		return new DataObjectImpl(new DataObjectMetaInfo("TransformMuleMessageInput", new FieldMetaInfo("Body", DesignerType.DESIGNER_RAW_MESSAGE_TYPE, false),
				new FieldMetaInfo("Channel", DesignerType.DESIGNER_STRING_TYPE, false), new FieldMetaInfo("Reply", DesignerType.DESIGNER_RAW_MESSAGE_TYPE, true)));
	}

	public DataObject run(DataObject input, TransformContext cxt) throws TransformException {
		Store.add("TransformMuleMessage", input);
		CachedMessage reply = input.getField(2) != null ? (CachedMessage) input.getField(2) : new CachedMessage(null);
		String body;
		try {
			body = ((RawMessage) input.getField(0)).getAsString();
			reply.getOutputStream().write((input.getField(1) + ":" + body).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new TransformException(e);
		}
		DataObject output = new DataObjectImpl(new DataObjectMetaInfo(OUTPUT.getName(), OUTPUT.getFieldMetaInfo(0), OUTPUT.getFieldMetaInfo(1)));
		output.setField(0, reply);
		output.setField(1, body.length());
		return output;
	}

	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		return new Object[] { run((DataObject) args[0], cxt) };
	}
}
