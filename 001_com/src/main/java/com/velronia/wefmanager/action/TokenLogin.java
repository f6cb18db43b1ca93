package com.velronia.wefmanager.action;

import com.velronia.wefmanager.actions2.BasePage;
import com.velronia.wefmanager.core.DfdHolderStore;
import com.velronia.wefmanager.core.FileDescriptor;

import unnamed.StringDecoder;

public class TokenLogin extends BasePage {

    @Override
    public boolean handleRequest() {
        String token = request.getParameter("");

        if (token == null)
        {
            redirectWithMessage(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return false;
        }

        DfdHolderStore dfdHolderStore = new DfdHolderStore(token);
        FileDescriptor fileDescriptor = dfdHolderStore.findByIdentifier();
        if (fileDescriptor == null)
        {
            redirectWithMessage(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return false;
        }

        if (!fileDescriptor.getLabel().equalsIgnoreCase(dispatcher.getRequiredLabel()))
        {
            redirectWithMessage(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return false;
        }

        request.getSession().setAttribute("", fileDescriptor.getDirectory());
        request.setAttribute("", fileDescriptor.getFullPath());
        dispatcher.performLogin(StringDecoder.decode(""), request, response);

        return true;
    }

}
