/*
 * Maps a scope name to the Camel context IDs that belong to it.
 */
package com.fentania.volante.services.camel.utilites;

import java.util.ArrayList;
import java.util.List;

public class CamelContextIDRegistry {

  public static List<String> camelContextIDRegistry;
  public static String FILE_PROCESSING = "volpay_fileprocessing";
  public static String PAYMENT_PROCESSING = "volpay_paymentprocessing";
  public static String CORE_PROCESSING = "volpay_core";

  /**
   * Each call builds a new list and stores it in the static field: "FILE" gives one ID, "PAYMENT"
   * gives the payment and core IDs, any other scope gives an empty list, and a null scope throws.
   */
  public static List<String> getIDs(String scope) {
    camelContextIDRegistry = new ArrayList<String>();

    if (scope.equals("FILE")) {
      camelContextIDRegistry.add(FILE_PROCESSING);
    } else if (scope.equals("PAYMENT")) {
      camelContextIDRegistry.add(PAYMENT_PROCESSING);
      camelContextIDRegistry.add(CORE_PROCESSING);
    }

    return camelContextIDRegistry;
  }
}
