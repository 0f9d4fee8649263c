/*
 * Rewrites each outgoing REST response body according to the caller's role, by hooking into the
 * REST server's servlet lifecycle. Only onResponse acts. It reads the role from the transform
 * context, passes the request URI, two configuration file names and the body to DataMaskingUtil,
 * and replaces the body with what comes back. The start, request and stop callbacks do nothing.
 */
package com.fentania.volante.services.datamasking;

import com.tplus.transform.runtime.rest.server.RestInvocationInfo;
import com.tplus.transform.runtime.rest.server.RestResponseInfo;
import com.tplus.transform.runtime.rest.server.RestServerServiceDefs;
import com.tplus.transform.runtime.rest.server.handler.ServletListener;

import java.util.List;

import javax.servlet.ServletConfig;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ResponseInterceptor implements ServletListener
{
    static Logger log = LogManager.getLogger(ResponseInterceptor.class.getName());

    @Override
    public void onStart(List<RestServerServiceDefs> restServerServiceDefs, ServletConfig servletConfig) {
        //No operation needed here
    }

    @Override
    public void onRequest(RestInvocationInfo restInvocationInfo) {
        //No operations needed here
    }

    @Override
    public void onResponse(RestResponseInfo restResponseInfo)
    {
        String strUri = restResponseInfo.getHttpServletRequest().getRequestURI();
        // A null or blank role skips masking entirely, so the body goes out unchanged.
        String strRole = (String) restResponseInfo.getTransformContext().getProperty("header.roleid");

        if(strRole != null && strRole.trim().length() > 0)
        {

            long start = System.currentTimeMillis();

            DataMaskingUtil objProfParser = new DataMaskingUtil();
            // A new DataMaskingUtil is built for every response, so no masking state is kept
            // between calls.
            Object result = objProfParser.doDataMaskingForResponse(strRole, strUri, DataMaskingConstants.PROPERTY_FILE_NAME, DataMaskingConstants.PROFILE_CONFIG_XML_FILE_NAME, restResponseInfo.getResponseBody());

            if(result != null)
            {
                log.info("Over-writing Response-Body with the result object from DataMasking UTIL for the logged-in Role");
                restResponseInfo.setResponseBody(result);
            }
            else
            {
                //Masking failed (or there was no body): no body is sent rather than an unmasked one
                restResponseInfo.setResponseBody(null);
            }

            long end = System.currentTimeMillis();

            // Elapsed wall-clock time covers both masking and body replacement; for example, a
            // start of 1000 and an end of 1042 logs 42ms.
            log.info("Total Time taken for Data-Masking for the Role [" + strRole + "] and URI [" + strUri + "] is [" + (end-start) + "ms]");
        }
    }

    @Override
    public void onStop(List<RestServerServiceDefs> restServerServiceDefs)
    {
        //No operations needed here
    }

}
