/* Stand-in for the flow runtime's list of strings. */
package com.tplus.transform.runtime.collection;

import java.util.ArrayList;
import java.util.Collection;

public class StringList extends ArrayList<String> {
	public StringList() {
	}

	public StringList(Collection<String> values) {
		super(values);
	}

	public String getValue(int index) {
		return get(index);
	}
}
