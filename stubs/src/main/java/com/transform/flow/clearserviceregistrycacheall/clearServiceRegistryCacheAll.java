/* Stand-in for the flow clearServiceRegistryCacheAll: stores what it was given in the stand-in store. */
package com.transform.flow.clearserviceregistrycacheall;

public class clearServiceRegistryCacheAll extends standin.RecordingFlow {
}
