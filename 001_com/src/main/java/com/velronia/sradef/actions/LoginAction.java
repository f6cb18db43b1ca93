package com.velronia.sradef.actions;

import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.model.Settings;
import com.velronia.core.log.Logger2;
import com.velronia.util.ClientAddressResolver;
import com.velronia.common.util.ProcessRunner;
import unnamed.StringDecoder;

public class LoginAction extends AbstractPage {

    @Override
    public boolean process() {

        String form = request.getParameter(StringDecoder.decode(""));
        if (!Settings.getInstance().getBoolean(StringDecoder.decode(""))) {
            String cnt = StringDecoder.decode("");
            showError(cnt, StringDecoder.decode(""));
            return true;
        }

        if (form != null && form.equals(StringDecoder.decode(""))) {

            Logger2.log(20000, this, StringDecoder.decode("") + ClientAddressResolver.getClientAddress(request));

            if (authenticate(false) == true) {
                String cnt = StringDecoder.decode("");
                showError(cnt, StringDecoder.decode(""));
            } else {
                String cnt = StringDecoder.decode("");
                showError(cnt, StringDecoder.decode(""));
            }
        } else if (form != null && form.equals("")) {

            Logger2.log(20000, this, StringDecoder.decode("") + ClientAddressResolver.getClientAddress(request));

            if (authenticate(true) == true) {
                String cnt = StringDecoder.decode("");
                showError(cnt, StringDecoder.decode(""));
            } else {
                String cnt = StringDecoder.decode("");
                showError(cnt, StringDecoder.decode(""));
            }
        } else {
            String cnt = StringDecoder.decode("");
            showError(cnt, StringDecoder.decode(""));
        }
        return false;
    }

    private boolean authenticate(boolean debug) {

        ProcessRunner runner = new ProcessRunner();

        if (debug == true) {
            return runner.tryStart(new String[]{StringDecoder.decode("")}, null);
        } else {
            return runner.tryStart(new String[]{StringDecoder.decode("")}, null);
        }
    }
}
