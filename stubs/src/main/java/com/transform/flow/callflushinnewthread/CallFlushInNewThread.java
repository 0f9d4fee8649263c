/* Stand-in for the flow CallFlushInNewThread: stores what it was given in the stand-in store. */
package com.transform.flow.callflushinnewthread;

public class CallFlushInNewThread extends standin.RecordingFlow {
}
