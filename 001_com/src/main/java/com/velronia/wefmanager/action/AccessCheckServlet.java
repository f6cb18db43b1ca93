package com.velronia.wefmanager.action;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.model.Settings;

import unnamed.StringDecoder;

public class AccessCheckServlet extends AbstractPage {
    
    @Override
    public boolean process() {

        if (! Settings.getInstance().getBoolean(StringDecoder.m(""))) {
            servlet.forwardTo(StringDecoder.m(""), request, response);
            return true;
        }

        // Check to see if there is a session data present
        if (servlet.isAuthenticated(request)) { 
            servlet.forwardTo(StringDecoder.m(""), request, response);
            return true;
        }

        servlet.forwardTo(StringDecoder.m(""), request, response);

        return false;  // By default, this processor must stop.
    }

}
