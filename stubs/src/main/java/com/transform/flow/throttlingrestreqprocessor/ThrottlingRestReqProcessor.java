/* Stand-in for the flow ThrottlingRestReqProcessor: stores what it was given in the stand-in store. */
package com.transform.flow.throttlingrestreqprocessor;

public class ThrottlingRestReqProcessor extends standin.RecordingFlow {
}
