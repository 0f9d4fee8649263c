/* Stand-in for the flow ThrottlingServerStartUpRequestReceiver: stores what it was given in the stand-in store. */
package com.transform.flow.throttlingserverstartuprequestreceiver;

public class ThrottlingServerStartUpRequestReceiver extends standin.RecordingFlow {
}
