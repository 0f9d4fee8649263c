/* Stand-in for the flow ShutdownServiceRegistry: stores what it was given in the stand-in store. */
package com.transform.flow.shutdownserviceregistry;

public class ShutdownServiceRegistry extends standin.RecordingFlow {
}
