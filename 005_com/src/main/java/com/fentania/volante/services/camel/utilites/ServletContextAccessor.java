/*
 * Holds one servlet context statically for code without servlet access; until
 * setCustomServletContext runs, the getter returns null and getInitParameter throws a
 * NullPointerException.
 */
package com.fentania.volante.services.camel.utilites;

import javax.servlet.ServletContext;

public class ServletContextAccessor {

  private static ServletContext customServletContext = null;

  public static ServletContext getCustomServletContext() {
    return customServletContext;
  }

  public static void setCustomServletContext(ServletContext servletContext) {
    customServletContext = servletContext;
  }

  public static String getInitParameter(String parameter) {
    return customServletContext.getInitParameter(parameter);
  }

}
