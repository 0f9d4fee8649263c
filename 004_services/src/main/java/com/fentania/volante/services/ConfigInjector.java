/*
 * Serves a JSON configuration file in response to GET requests. The file path comes from the JNDI
 * environment entry VOLPAY_UI_CONFIG. If that lookup fails, it falls back to /config/config.json
 * inside the deployed web application. Read or lookup failures are only logged to standard output,
 * and no error status is sent.
 */
package com.fentania.volante.services;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConfigInjector extends HttpServlet
{
    protected void doGet(HttpServletRequest request, HttpServletResponse response) 
            throws ServletException, IOException 
    {
        PrintWriter out = response.getWriter();
        try 
        {
            response.setContentType("application/json");
            InitialContext ctx = new InitialContext();
            // The looked-up object's toString() is used directly as a filesystem path.
            String prop_file = ctx.lookup("java:comp/env/VOLPAY_UI_CONFIG").toString();
            out.write(readFileAsString(prop_file));
        }
        catch(NamingException ex)
        {
            // Default config loading
            try
            {
                System.out.println("Externalization of VOLPAY_UI_CONFIG is not present/configured");
                System.out.println("Loading default config from:" + getServletContext().getRealPath("/config/config.json"));
                out.write(readFileAsString(getServletContext().getRealPath("/config/config.json")));
                out.close();
                return;
            }
            catch(Exception ex2)
            {
                System.out.println("Unable to read default config.json");
                return;
            }
        }
        catch(Exception ex)
        {
        	System.out.println("Exception while reading VOLPAY_UI_CONFIG");
        	return;
        }
        finally 
        {
        	if(out != null)
        		out.close();
        }
    }
    
    public static String readFileAsString(String fileName)throws Exception 
    { 
    	// Reads the whole file into memory and decodes it with the platform default charset.
    	return new String(Files.readAllBytes(Paths.get(fileName))); 
    } 
}
