/*
 * Collects the host's usable IP addresses by walking every network interface and sorting each
 * non-loopback, non-link-local address into an IPv4 or an IPv6 list. getNetworkAddress clears both
 * static lists, has displayInterfaceInformation refill them interface by interface, then returns
 * one of them according to the caller's preference. The returned list is the shared static
 * instance itself, so a later call clears and refills what an earlier caller still holds.
 */
package com.fentania.volante.services;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetNetWorkList {
	final static Logger logger = LogManager.getLogger(GetNetWorkList.class);
	/**
	 * Refilled on every getNetworkAddress call; these lists are the very objects it hands back.
	 */
	public static ArrayList<String> ipv4List = new ArrayList<String>();
	public static ArrayList<String> ipv6List = new ArrayList<String>();
	public static ArrayList<String> ipList = new ArrayList<String>();
	
	public static ArrayList getNetworkAddress(Boolean ipv4Preferable) {

		try {
		    ipv4List.clear();
		    ipv6List.clear();
		    Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
		    for (NetworkInterface netint : Collections.list(nets))
		    {
		    	// Only the logging skips virtual interfaces; their addresses are still collected
		    	// below.
		    	if (!netint.isVirtual()) {
			    	logger.debug("netinet : " + netint.getDisplayName());
		    	}
		        displayInterfaceInformation(netint,ipv4Preferable);
		    }
		    // Falls back to the other family when the preferred list is empty, so with
		    // ipv4Preferable true and no IPv4 addresses the IPv6 list comes back, which may itself
		    // be empty. A null ipv4Preferable fails on unboxing here and ends in the catch below.
		    if (ipv4Preferable) {
		    	 if (ipv4List.size()>0) {
		    		 logger.debug("IPV4 preferred ........ ");
		    		 return ipv4List;
		    	 }else {
		    		 return ipv6List;
		    	 }
		    }else {
		    	 if (ipv6List.size()>0) {
		    		 logger.debug("IPV6 preferred .......... ");
		    		 return ipv6List;
		    	 }else {
		    		 return ipv4List;
		    	 }
		    }

		} catch (Exception e) {
			logger.debug(e);
		}
		
		// Reached only after an exception, including one thrown partway through the interface
		// walk.
		return ipList;
	}
	
  static void displayInterfaceInformation(NetworkInterface netint,Boolean ipv4Preferable) throws SocketException {
      Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();

      for (InetAddress inetAddress : Collections.list(inetAddresses)) {
          if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
	          logger.debug("All host address except loopback: " + inetAddress.getHostAddress());
	          if (inetAddress instanceof Inet4Address) {
	              logger.debug("host address Inet4Address : " + ((Inet4Address) inetAddress).getHostAddress());
	              ipv4List.add(inetAddress.getHostAddress());
	          } else if (inetAddress instanceof Inet6Address) {
	        	  // strip the scope id suffix
	        	  String toAdd=inetAddress.getHostAddress();
	        	  // For example "2001:db8::5%2" is cut at the '%' and stored as "2001:db8::5".
	        	  int posOfPercentage=toAdd.indexOf('%');
	        	  if(posOfPercentage>-1){
	        		  toAdd=toAdd.substring(0, posOfPercentage);
	        	  }
	              logger.debug("host address Inet6Address : " +  toAdd);
	              ipv6List.add(toAdd);
	          }
          }else {
        	  if (inetAddress.isSiteLocalAddress()) {
        		  ipv4List.add(inetAddress.getHostAddress());
        	  }
          }
      }
      logger.debug("...........");
      
	}
}
