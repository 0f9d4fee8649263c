/* Stand-in for the flow InitMarkThrottlingLeaderFlow: stores what it was given in the stand-in store. */
package com.transform.flow.initmarkthrottlingleaderflow;

public class InitMarkThrottlingLeaderFlow extends standin.RecordingFlow {
}
