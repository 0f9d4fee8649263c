/* Stand-in for the flow InitThrottlerDataCacheFlow: stores what it was given in the stand-in store. */
package com.transform.flow.initthrottlerdatacacheflow;

public class InitThrottlerDataCacheFlow extends standin.RecordingFlow {
}
