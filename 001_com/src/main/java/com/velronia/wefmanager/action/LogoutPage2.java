/*
 * Ends a user session and chooses where the browser goes next. When the session holds a
 * RequestResolver, its token, or the user name when the token is blank, is the default of a
 * system-property lookup, and the session is invalidated before forwarding to the result. Without
 * a resolver, a system property chooses between a fixed redirect and a counter that redirects
 * again with a count one lower until it is no longer positive, then forwards to a view.
 */
package com.velronia.wefmanager.action;

import java.io.IOException;

import com.velronia.callbacks.RequestResolver;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.auth.AbstractPage;

import unnamed.StringDecoder;

public class LogoutPage2 extends AbstractPage
{

    @Override
    public boolean handleRequest()
    {

        try
        {
            if (request.getSession().getAttribute("") != null) {
                RequestResolver resolver = (RequestResolver) request.getSession().getAttribute("");
                String token = resolver.extractToken(request);
                if (token == null || token.trim().isEmpty()) {
                    token = resolver.getUserName();
                }
                // System.getProperty returns the token as default when the property is unset, so
                // the forward target is the token unless the property overrides it.
                String forward =  System.getProperty(StringDecoder.decode(""), token);

                request.getSession().invalidate();

                if (forward != null) forward(forward);
                return true;
            }
        }
        catch (Throwable fex)
        {
            // Any Throwable from the resolver branch still invalidates the session and logs the
            // exception class and message.
            request.getSession().invalidate();
            Logger2.log(40000, this, StringDecoder.decode("")+fex.getClass().getName() + StringDecoder.decode("") +fex.getMessage());
            return true;
        }


        try {

            String propertyValue = System.getProperty("", StringDecoder.decode(""));
            if (propertyValue.equals(StringDecoder.decode(""))) {
                response.sendRedirect(StringDecoder.decode(""));
            } else {

                String counterParam = request.getParameter(StringDecoder.decode(""));
                if (counterParam == null) counterParam = "";
                // For example, a counter of "3" redirects with 2, then with 1, and then forwards.
                // A missing or non-numeric counter counts as 0, which sets the attribute to "-1"
                // and forwards at once.
                int count = FileUtils2.parseIntOrDefault(counterParam, 0);
                request.setAttribute(StringDecoder.decode(""), (count - 1) + "");
                if (FileUtils2.parseIntOrDefault(counterParam, 0) > 0) {
                    request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
                }

                // Keep redirecting while the decremented counter stays positive
                if (count - 1 > 0)
                    response.sendRedirect(StringDecoder.decode("") + (count - 1));
                else
                forward(StringDecoder.decode(""));
            }
        } catch (IOException ioe) {
            Logger2.log(40000, this, ioe.getMessage(), ioe);
        }


        // Reached after the redirect or forward, and also after an IOException is logged.
        request.getSession().invalidate();
        return true;
    }

}
