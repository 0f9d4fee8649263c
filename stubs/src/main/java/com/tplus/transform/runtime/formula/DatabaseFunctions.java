/* Stand-in for the flow runtime's database formula functions; the project only makes one. */
package com.tplus.transform.runtime.formula;

public class DatabaseFunctions {
}
