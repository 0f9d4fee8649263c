package com.fentania.volante.services.camel.utilites;

import com.fentania.volante.services.camel.dbtask.VolanteDBTask;

/**
 * Marks the registry entries of this processor and instance as down before the routes are set up
 * again, so only the routes started by this run are shown active.
 */
public class ChangeStatusAtStartup {

  public static void process(String processor) {
    VolanteDBTask.shutdownRegistry(processor, CommonFunctions.getThisHostAddress());
  }
}
