/* Stand-in for the flow LoadWS-Catalog: stores what it was given in the stand-in store. */
package com.transform.flow.loadwscatalog;

public class LoadWSCatalog extends standin.RecordingFlow {
}
