/* Stand-in for the flow InitFileDataCacheFlow: stores what it was given in the stand-in store. */
package com.transform.flow.initfiledatacacheflow;

public class InitFileDataCacheFlow extends standin.RecordingFlow {
}
