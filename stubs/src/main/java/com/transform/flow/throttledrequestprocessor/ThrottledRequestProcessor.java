/* Stand-in for the flow ThrottledRequestProcessor: stores what it was given in the stand-in store. */
package com.transform.flow.throttledrequestprocessor;

public class ThrottledRequestProcessor extends standin.RecordingFlow {
}
