/* Stand-in for the flow runtime's collection of rows read by a persistence manager. */
package com.tplus.transform.runtime;

import java.util.ArrayList;

public class NormalizedObjectCollection extends ArrayList<DataObject> {
}
