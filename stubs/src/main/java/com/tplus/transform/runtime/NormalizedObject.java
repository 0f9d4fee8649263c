/* Stand-in for the flow runtime's normalized object: a data object that a persistence manager stores. */
package com.tplus.transform.runtime;

public interface NormalizedObject extends DataObject {
}
