/*
 * A PathForwardServlet variant that returns its own segment marker and sets its request attribute
 * before delegating to the inherited forwardRequest, so the attribute is already present during
 * forwarding.
 */
package com.velronia.sradef.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

public class MarkerServlet extends PathForwardServlet {
    
    @Override
    protected String getSegmentMarker() {
        return StringDecoder.m(""); //$NON-NLS-1$
    }

    @Override
    protected void forwardRequest(HttpServletRequest request, HttpServletResponse response) {
        request.setAttribute(StringDecoder.m(""), StringDecoder.m(""));
        super.forwardRequest(request, response);
    }
}
