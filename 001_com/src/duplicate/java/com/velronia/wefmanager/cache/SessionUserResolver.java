/*
 * Resolves the audit user from a PageServlet kept in the HTTP session, or returns an empty string
 * when there is none.
 */
package com.velronia.wefmanager.cache;

import com.velronia.ajaxfe.audit.UserResolver;
import com.velronia.sradef.auth.PageServlet;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

public class SessionUserResolver implements UserResolver {

    @Override
    public String resolveUser(HttpServletRequest req) {
        PageServlet ps = (PageServlet)req.getSession().getAttribute(StringDecoder.decode("")); 
        if(ps == null) return ""; 
        // A flags value below 1 is treated the same as a missing attribute.
        if(ps.getFlags()<1)return "";
        return ps.getTargetPath();
    }

}
