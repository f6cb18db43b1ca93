/*
 * Forwards every request to one fixed target and reports the request handled by returning true.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;
import unnamed.StringDecoder;

public class RedirectAction extends AbstractPage {
    @Override
    public boolean process() {
        forward(StringDecoder.decode(""));
        return true;
    }
}
