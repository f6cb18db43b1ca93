/*
 * Forwards to a URL taken from the request once FileUtils2.isValidPath accepts it, with one
 * leading slash ignored; if it lacks a fixed ending, that ending is appended.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.util.FileUtils2;
import unnamed.StringDecoder;

public class RedirectUrlAction extends AbstractPage {

    @Override
    public boolean process() {
        String url = request.getParameter(StringDecoder.decode(""));
        // Null, empty or rejected values get an error message instead, and nothing is forwarded.
        if ( url == null || url.length() == 0 || !FileUtils2.isValidPath(url.startsWith("/") ? url.substring(1) : url)) {
            showError(StringDecoder.decode(""), StringDecoder.decode(""));
            return true;
        }
        if ( url.endsWith(StringDecoder.decode(""))) {
            forward(url);
        }
        else {
            forward(url + StringDecoder.decode(""));
        }
        return true;
    }
}
