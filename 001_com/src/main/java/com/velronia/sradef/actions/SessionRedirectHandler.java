/*
 * Copies four ServerSettings values into the session: the token path, the server URL, the log
 * directory and the API key. It then redirects to a fixed location. A failed redirect is only
 * logged, and process returns true either way.
 */
package com.velronia.sradef.actions;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.auth.AbstractPage;
import unnamed.StringDecoder;

import java.io.IOException;

/**
 * Stores server settings in the session and redirects.
 */
public class SessionRedirectHandler extends AbstractPage {

    @Override
    public boolean process() {
        // The session attributes are written before the redirect, so later requests in the same
        // session can read them.
        request.getSession().setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().getTokenPath());
        request.getSession().setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().buildServerUrl());
        request.getSession().setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().getLogDir());
        request.getSession().setAttribute(StringDecoder.decode(""), ServerSettings.getInstance().getApiKey());

        try {
            response.sendRedirect(StringDecoder.decode(""));
        } catch (IOException ioe) {
            Logger2.log(40000, this, ioe.getMessage(), ioe);
        }
        return true;
    }
}
