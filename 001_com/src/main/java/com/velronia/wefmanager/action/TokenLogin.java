/*
 * Resolves a token from a request parameter to a FileDescriptor through DfdHolderStore and hands
 * its directory and full path to a view. It shows a message and returns false when the token is
 * missing, no descriptor matches it, or the descriptor belongs to another user. Otherwise it
 * forwards through the servlet and returns true.
 */
package com.velronia.wefmanager.action;

import com.velronia.wefmanager.core.DfdHolderStore;
import com.velronia.wefmanager.core.FileDescriptor;

import unnamed.StringDecoder;

public class TokenLogin extends BasePage {

    @Override
    public boolean handleRequest() {
        String token = request.getParameter("");

        if (token == null)
        {
            showMessage(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return false;
        }

        DfdHolderStore dfdHolderStore = new DfdHolderStore(token);
        FileDescriptor fileDescriptor = dfdHolderStore.findByIdentifier();
        if (fileDescriptor == null)
        {
            showMessage(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return false;
        }

        // The comparison ignores case, so a label "ADMIN" matches user "admin".
        if (!fileDescriptor.getLabel().equalsIgnoreCase(servlet.getUserName()))
        {
            showMessage(StringDecoder.decode(""),
                    StringDecoder.decode(""));
            return false;
        }

        // The directory goes to the session and lasts across requests, while the full path is a
        // request attribute for this forward only.
        request.getSession().setAttribute("", fileDescriptor.getDirectory());
        request.setAttribute("", fileDescriptor.getFullPath());
        servlet.forwardTo(StringDecoder.decode(""), request, response);

        return true;
    }

}
