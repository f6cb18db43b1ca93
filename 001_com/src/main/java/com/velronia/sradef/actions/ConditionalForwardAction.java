/*
 * Tries to save the shared Settings and reports the outcome through showError, picking one of two
 * message pairs by whether saveSettings returned true.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.model.Settings;
import unnamed.StringDecoder;

public class ConditionalForwardAction extends AbstractPage {

    @Override
    public boolean process() {
        Settings settings = Settings.getInstance();
        if (settings.saveSettings()) {
            showError(StringDecoder.decode(""), StringDecoder.decode(""));
        } else {
            showError(StringDecoder.decode(""), StringDecoder.decode(""));
        }

        return true;
    }
}
