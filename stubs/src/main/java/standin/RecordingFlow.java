/*
 * Stand-in for a generated flow that persists or starts something: it stores the arguments it was
 * given (as a list) in the stand-in store under its class's simple name, and answers nothing.
 */
package standin;

import java.util.Arrays;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class RecordingFlow implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		Store.add(getClass().getSimpleName(), Arrays.asList(args));
		return new Object[0];
	}
}
