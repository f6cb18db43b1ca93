package com.velronia.sradef.contract;

import javax.servlet.http.HttpServletRequest;

/**
 * Contract for login handling that exposes a session key, records an access event with its logging
 * options, and decides whether a request is allowed given a retry count and a system switch.
 */
public interface LoginHandler
{
    String getSessionKey();

    void recordAccess(HttpServletRequest req, String userName, String log, boolean flag, int level, boolean writeActivity);

    boolean isAllowed(HttpServletRequest req, String param1, String eventCode, int retryCount, boolean sysEnabled);
}
