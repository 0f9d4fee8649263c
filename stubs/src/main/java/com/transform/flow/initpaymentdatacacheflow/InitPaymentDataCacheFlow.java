/* Stand-in for the flow InitPaymentDataCacheFlow: stores what it was given in the stand-in store. */
package com.transform.flow.initpaymentdatacacheflow;

public class InitPaymentDataCacheFlow extends standin.RecordingFlow {
}
