/* Stand-in for the flow ThrottlingRateLimiterWrapperFlow: stores what it was given in the stand-in store. */
package com.transform.flow.throttlingratelimiterwrapperflow;

public class ThrottlingRateLimiterWrapperFlow extends standin.RecordingFlow {
}
