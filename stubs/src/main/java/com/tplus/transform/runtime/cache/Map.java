/* Stand-in for the flow runtime's named cache: values by key, shared by every caller in the process. */
package com.tplus.transform.runtime.cache;

import java.util.concurrent.ConcurrentHashMap;

public class Map extends ConcurrentHashMap<String, Object> {
}
