package com.velronia.util;

import com.velronia.core.log.Logger2;

import unnamed.StringDecoder;

import javax.servlet.http.HttpServletRequest;

/**
 * Resolves the effective client address.  When enabled by a system property,
 * the address is taken from a request header whose name is also configurable;
 * otherwise the remote address of the request is used.
 */
public class ClientAddressResolver
{
   private static final String logSource = "com.velronia.w.z.qa";

   public static String getClientAddress(HttpServletRequest r) {
      try {
         String hFwd = r.getHeader(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
         if(hFwd != null && System.getProperty(StringDecoder.decode(""), "false").equalsIgnoreCase(StringDecoder.decode(""))) {
            String resolved = FileUtils2.extractAddress(hFwd, true);
            if(!FileUtils2.isValidAddress(resolved, true)) {
               Logger2.log(20000, logSource, StringDecoder.decode("")+resolved);
            }
            else {
               return resolved;
            }
         }
      }
      catch (Throwable t) {
         Logger2.log(40000, logSource, StringDecoder.decode("") + t.getMessage());
      }
      return r.getRemoteAddr();
   }
}
