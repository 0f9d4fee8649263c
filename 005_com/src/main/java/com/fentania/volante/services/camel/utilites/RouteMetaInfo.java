/*
 * A mutable holder with no checks: each of the three strings is null until its setter runs, and
 * each getter returns what was last set.
 */
package com.fentania.volante.services.camel.utilites;

/**
 * The endpoints and status of one route, as listed by RouteListLogger.
 */
public class RouteMetaInfo {

  private String fromEndpoint;
  private String toEndpoint;
  private String status;

  public String getFromEndpoint() {
    return fromEndpoint;
  }

  public void setFromEndpoint(String fromEndpoint) {
    this.fromEndpoint = fromEndpoint;
  }

  public String getToEndpoint() {
    return toEndpoint;
  }

  public void setToEndpoint(String toEndpoint) {
    this.toEndpoint = toEndpoint;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }
}
