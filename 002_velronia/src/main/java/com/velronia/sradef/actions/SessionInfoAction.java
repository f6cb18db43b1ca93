/*
 * Copies four ServerConfig values (context path, identity, secondary URL and server name) into
 * session attributes and redirects to a fixed location. A failed redirect is logged at level
 * 40000, and the method still returns true.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.io.IOException;

public class SessionInfoAction extends BaseHandler {

    /**
     * Stores server settings in the session and redirects
     */
    @Override
    public boolean checkAccess() {
        // Session attributes persist beyond this request, so later requests in the same session
        // can read these values.
        request.getSession().setAttribute(StringDecoder.decode(""), ServerConfig.getInstance().getContextPath());
        request.getSession().setAttribute(StringDecoder.decode(""), ServerConfig.getInstance().getIdentity());
        request.getSession().setAttribute(StringDecoder.decode(""), ServerConfig.getInstance().getSecondaryUrl());
        request.getSession().setAttribute(StringDecoder.decode(""), ServerConfig.getInstance().getServerName());
        try {
            response.sendRedirect(StringDecoder.decode(""));
        } catch (IOException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);
        }
        return true;
    }
}
