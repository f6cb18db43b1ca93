package com.velronia.sradef.contract;

import com.velronia.sradef.auth.LoginGateHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Contract for a per-request check that receives the login gate handler with the request and
 * response and returns whether to proceed.
 */
public interface RequestFilter
{
    boolean authorize(LoginGateHandler loginHandler, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse);
}
