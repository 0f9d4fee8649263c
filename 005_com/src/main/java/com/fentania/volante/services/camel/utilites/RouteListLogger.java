/*
 * Keeps a static registry of route metadata keyed by route ID and renders it as one log entry.
 * Routes are registered with addToRouteList, their status changed with updateStatus, and
 * logRouteList writes one line per route through CommonFunctions.
 */
package com.fentania.volante.services.camel.utilites;

import java.util.HashMap;
import java.util.Map;

public class RouteListLogger {

  static HashMap<String, RouteMetaInfo> routeList = new HashMap<String, RouteMetaInfo>();
  static StringBuilder stringBuilder = new StringBuilder();

  public static void addToRouteList(String routeID, RouteMetaInfo route) {
    routeList.put(routeID, route);
  }

  public static void logRouteList() {
    // The builder is static and reused, so clearing it keeps earlier listings from being repeated.
    stringBuilder.setLength(0);
    for (Map.Entry<String, RouteMetaInfo> entry : routeList.entrySet()) {
      String routeID = entry.getKey();
      RouteMetaInfo routeMetaInfo = entry.getValue();

      String from = routeMetaInfo.getFromEndpoint();
      String to = routeMetaInfo.getToEndpoint();
      String status = routeMetaInfo.getStatus();
      stringBuilder = format(stringBuilder, routeID, from, to, status);
    }

    CommonFunctions.composeNonExchangeLog("DYNAMIC ROUTE", stringBuilder.toString(), "ADDED");
  }

  private static StringBuilder format(StringBuilder stringBuilder, String routeId, String from, String to, String status) {

    stringBuilder.append("RouteID: ").append(routeId).append(",From: ").append(from).append(",To: ").append(to)
        .append(", Status: ").append(status).append("\n");

    return stringBuilder;
  }

  public static void updateStatus(String routeId, String status) {

    // Null arguments or an unregistered route ID leave the registry unchanged; otherwise the
    // stored object's status changes in place.
    if (routeId != null && status != null) {
      RouteMetaInfo routeMetaInfo = routeList.get(routeId);

      if (routeMetaInfo != null) {
        routeMetaInfo.setStatus(status);
        routeList.put(routeId, routeMetaInfo);
      }
    }
  }
}
