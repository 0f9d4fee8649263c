/*
 * Declares a single accessor that returns a Mule lifecycle-enabled object pool.
 */
package com.fentania.volante.generated.adapter;

import org.mule.util.pool.LifecyleEnabledObjectPool;

public interface PoolManager {

    LifecyleEnabledObjectPool getLifecyleEnabledObjectPool();
}
