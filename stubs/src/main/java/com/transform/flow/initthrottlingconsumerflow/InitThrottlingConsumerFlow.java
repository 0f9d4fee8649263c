/* Stand-in for the flow InitThrottlingConsumerFlow: stores what it was given in the stand-in store. */
package com.transform.flow.initthrottlingconsumerflow;

public class InitThrottlingConsumerFlow extends standin.RecordingFlow {
}
