/*
 * Servlet filter that copies every filter init parameter into a response header of the same name,
 * including the ignoreURLs parameter itself. It skips this when the request URL contains any entry
 * of the comma-separated ignoreURLs list. The request is always passed down the chain, whether or
 * not headers were added.
 */
package com.fentania.volante.services;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResponseHeaderSetter implements Filter { 

	  /**
	   * Set in init and cleared in destroy, so doFilter relies on init having run first.
	   */
	  FilterConfig filterConf;

	  public void init(FilterConfig filterConfig)  {
	    filterConf = filterConfig;
	  }

	  @Override
	  public void doFilter(ServletRequest request,ServletResponse response, FilterChain chain) throws IOException, ServletException {
	    Enumeration paramNames = filterConf.getInitParameterNames();

	    HttpServletResponse httpResponse = (HttpServletResponse)response;
	    HttpServletRequest httpRequest = (HttpServletRequest)request;

	    // If the request URL contains any of the comma separated ignoreURLs entries, this loop will set skipFilter flag to 1
		String ignoreUrls = filterConf.getInitParameter("ignoreURLs");
	    int skipFilter=0;
	    if (ignoreUrls!=null && !ignoreUrls.equals("")){
	    	String []urls = ignoreUrls.split(",");
	    	// Entries are matched as plain substrings without trimming. For example, "a, /b"
	    	// yields " /b", which only matches a URL containing a space before "/b".
	    	for(CharSequence url:urls){
	    		if (httpRequest.getRequestURL().toString().contains(url))
		    		skipFilter = 1;
	    	}
	    }
	    
	    // If skipFilter not 1 , go ahead and add the headers specified in the filter init parameters
	    if (skipFilter == 0){
		    while (paramNames.hasMoreElements()) {
		    	String headerName = (String)paramNames.nextElement();
		    	String headerValue = filterConf.getInitParameter(headerName);
		    	// setHeader replaces any earlier value for this header name.
		    	httpResponse.setHeader(headerName, headerValue);
		    }
		    
		    // Set to the current time on every non-skipped request.
		    httpResponse.setDateHeader("Last-Modified", new Date().getTime());
	    }

	    chain.doFilter(request, response);
	  }

	  public void destroy() {
	    filterConf = null;
	  }

	}
