/*
 * Servlet filter that, for HTTP requests it tracks, requires a previously issued nonce parameter
 * found in a per-session NonceCache, rejects a missing or unknown one with errorStatus, and
 * otherwise issues a fresh nonce. init must run before doFilter, since it fills excludedPaths and
 * creates the Random that generateNonce uses. Tracking is turned off by a system property, by a
 * header value listed in the shared AddressFilter, or by a recent timestamp parameter;
 * ServletRegistry status and excludedPaths then decide whether the nonce check applies. For
 * tracked requests the response is wrapped so that each encoded or redirect URL carries the new
 * nonce, which lets the next request pass the check.
 */
package com.velronia.sradef.csrf;

import com.velronia.sradef.auth.ServletRegistry;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;
import javax.servlet.http.HttpSession;

import org.apache.catalina.filters.CsrfPreventionFilter;
import org.apache.catalina.filters.FilterBase;
import org.apache.juli.logging.Log;
import org.apache.juli.logging.LogFactory;

import unnamed.StringDecoder;

/**
 * This filter is used to mitigate CSRF attack.
 *
 * <p>
 * It places a nonce in the session and in each URL that would be rendered. If
 * the session times out then all subsequent access attempts will be rejected.
 *
 * <p>
 * The nonces are stored in a synchronised, size-limited cache kept in the
 * session. The default size is 5.
 *
 * <p>
 * Caution must be taken to ensure that the URL for any target of a redirect
 * includes the nonce else access to the target will be rejected.
 */
public class CsrfFilter extends FilterBase
{

    /**
     * Logs under the category of Tomcat's CsrfPreventionFilter rather than this class.
     */
    private static final Log logger = LogFactory.getLog(CsrfPreventionFilter.class);
    /**
     * Capacity given to each new session NonceCache; with the default of 5, only the five most
     * recently issued nonces of a session are accepted.
     */
    protected int maxEntries;
    /**
     * Created in init from randomClassName and null before then, so generateNonce depends on init
     * having run.
     */
    protected Random random;
    protected String randomClassName;
    /**
     * HTTP status sent when a request is rejected; the default is 403.
     */
    protected int errorStatus;
    /**
     * Servlet path plus path info values, filled in init from an init parameter.
     */
    protected final Set<String> excludedPaths;

    public CsrfFilter()
    {
        randomClassName = SecureRandom.class.getName();
        errorStatus = 403;
        excludedPaths = new HashSet<String>();
        maxEntries = 5;
    }

    /**
     * Applies only to caches created afterwards; existing session caches keep the size they were
     * built with.
     */
    public void setMaxEntries(int maxEntries)
    {
        this.maxEntries = maxEntries;
    }

    /**
     * Draws 16 random bytes and writes each as two uppercase hex digits, high nibble first, giving
     * a 32-character string; for example, byte 0xA7 gives 'A' (65+0) and then '7' (48+7).
     */
    protected String generateNonce()
    {
        byte random[] = new byte[16];
        StringBuilder buffer = new StringBuilder();
        this.random.nextBytes(random);
        for (int i = 0; i < random.length; i++)
        {
            // Masking before the shift works on the int value 0 to 240, so negative bytes still
            // yield a nibble from 0 to 15.
            byte b1 = (byte) ((random[i] & 0xf0) >> 4);
            byte b2 = (byte) (random[i] & 15);
            if (b1 < 10)
                buffer.append((char) (48 + b1));
            else
                buffer.append((char) (65 + (b1 - 10)));
            if (b2 < 10)
                buffer.append((char) (48 + b2));
            else
                buffer.append((char) (65 + (b2 - 10)));
        }

        return buffer.toString();
    }

    @Override
    protected boolean isConfigProblemFatal()
    {
        // Returning false lets FilterBase.init continue when an init parameter has no matching
        // setter, instead of failing.
        return false;
    }

    @Override
    protected Log getLogger()
    {
        return logger;
    }

    /**
     * Read only in init, so it must be set before init runs, which FilterBase does from init
     * parameters.
     */
    public void setRandomClassName(String randomClassName)
    {
        this.randomClassName = randomClassName;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, final FilterChain chain) throws IOException, ServletException
    {
        // The response handed down the chain: a nonce-adding wrapper when the request is tracked,
        // the original otherwise.
        ServletResponse wResponse = null;
        boolean bTracked = true;
        // Non-HTTP requests are passed through untouched.
        if (!(request instanceof HttpServletRequest) || !(response instanceof HttpServletResponse))
            bTracked = false;
        // tracking only happens when the system property holds the expected value
        if (!System.getProperty(StringDecoder.decode(""), "").equalsIgnoreCase(StringDecoder.decode("")))
            bTracked = false;
        HttpServletRequest req = null;
        HttpServletResponse resp = null;
        HttpSession session = null;
        if (bTracked)
        {
            req = (HttpServletRequest) request;
            resp = (HttpServletResponse) response;
            String pass;
            // A missing header never matches, so only a present value listed in AddressFilter
            // turns tracking off.
            if ((pass = req.getHeader(StringDecoder.decode(""))) != null && AddressFilter.getInstance().containsIgnoreCase(pass))
                bTracked = false;
        }
        if (bTracked && req.getParameter(StringDecoder.decode("")) != null)
        {
            // A value read as 0 keeps tracking on, because the current time minus 1,800,000 ms
            // always exceeds 0.
            long timeValue = FileUtils2.getLong(req.getParameter(StringDecoder.decode("")), 0);
            // a timestamp from the last 30 minutes turns tracking off
            bTracked = System.currentTimeMillis() - 1800000L > timeValue;
        }
        // True means the nonce check below is skipped; a fresh nonce is still issued and the
        // response is still wrapped.
        boolean doChecks = false;
        if (bTracked)
        {
            String uri = req.getParameter(StringDecoder.decode(""));
            boolean enabled = ServletRegistry.getInstance().isEnabled(uri);
            // A missing URI parameter, an unregistered URI (status -1) or status 1 skips the
            // check; any other status requires a valid nonce.
            if (uri == null)
                doChecks = true;
            else
            {
                int status = -1;
                if ((status = ServletRegistry.getInstance().getStatus(uri)) == -1)
                    doChecks = true;
                else
                if (status == 1)
                    doChecks = true;
            }
            // When the URI is not enabled and the method equals the decoded method name, a path
            // listed in excludedPaths also skips the check.
            if (!enabled && StringDecoder.decode("").equals(req.getMethod()))
            {
                String path = req.getServletPath();
                if (req.getPathInfo() != null)
                    path = (new StringBuilder()).append(path).append(req.getPathInfo()).toString();
                if (excludedPaths.contains(path))
                    doChecks = true;
            }
            NonceCache<String> nonceCache = null;
            // getSession(false) reads an existing cache without creating a session just to perform
            // the check.
            if ((session = req.getSession(false)) != null)
                nonceCache = (NonceCache) session.getAttribute(StringDecoder.decode(""));
            if (!doChecks)
            {
                String previousToken = req.getParameter(StringDecoder.decode(""));
                // Rejects when there is no cache in the session, no token parameter, or a token
                // that is not among the last maxEntries issued.
                if (nonceCache == null || previousToken == null || !nonceCache.containsNonce(previousToken))
                {
                    StringBuffer buffer = new StringBuffer();
                    String paramNames;

                    // The update clause runs after nextElement assigns paramNames, so each
                    // parameter name is logged with its value masked.
                    for (Enumeration<String> en = req.getParameterNames(); en.hasMoreElements(); buffer.append(paramNames).append(StringDecoder.decode("")).append("********").append("\r\n"))
                        paramNames = en.nextElement();

                    req.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
                    PerfLog.logAt(30000, StringDecoder.decode(""), (new StringBuilder(StringDecoder.decode(""))).append(ClientAddressResolver.getClientAddress((HttpServletRequest) request)).append(StringDecoder.decode("")).append(buffer.toString()).toString());
                    // Returning here keeps the chain from running for a rejected request.
                    resp.sendError(errorStatus);
                    return;
                }
            }
            // The cache, and if needed the session itself, is created only on a tracked request
            // that passed or skipped the check.
            if (nonceCache == null)
            {
                nonceCache = new NonceCache<String>(maxEntries);
                if (session == null)
                    session = req.getSession(true);
                session.setAttribute(StringDecoder.decode(""), nonceCache);
            }
            // Every tracked request issues a new nonce; with maxEntries 5, after six requests the
            // first nonce is evicted and links carrying it are rejected.
            final String newToken = generateNonce();
            nonceCache.addNonce(newToken);
            wResponse = new HttpServletResponseWrapper(resp) {

                // Forwards to the overridden encodeRedirectURL, so the deprecated spelling also
                // gets the nonce exactly once.
                @Deprecated
                @Override
                public String encodeRedirectUrl(String url)
                {
                    return encodeRedirectURL(url);
                }

                @Override
                public String encodeURL(String url)
                {
                    return appendNonce(super.encodeURL(url));
                }

                @Override
                public String encodeRedirectURL(String url)
                {
                    return appendNonce(super.encodeRedirectURL(url));
                }

                // Forwards to the overridden encodeURL for the same reason as encodeRedirectUrl.
                @Deprecated
                @Override
                public String encodeUrl(String url)
                {
                    return encodeURL(url);
                }

                // Splits off the fragment first, so a '?' inside it is not taken as the query
                // start, then appends the nonce after any query; for example, "a.jsp?x=1#top"
                // becomes "a.jsp?x=1&name=nonce#top" and "a.jsp" becomes "a.jsp?name=nonce".
                private String appendNonce(String url)
                {
                    if (url == null || nonce == null)
                        return url;
                    int hash = url.indexOf("#");
                    String fragment;
                    if (hash >= 0)
                    {
                        fragment = url.substring(hash);
                        url = url.substring(0, hash);
                    } else
                    {
                        fragment = "";
                    }
                    int question = url.indexOf("?");
                    String queryString;
                    if (question >= 0)
                    {
                        queryString = url.substring(question);
                        url = url.substring(0, question);
                    } else
                    {
                        queryString = "";
                    }
                    StringBuilder builder = new StringBuilder(url);
                    if (queryString.length() > 0)
                    {
                        builder.append(queryString);
                        builder.append('&');
                    } else
                    {
                        builder.append('?');
                    }
                    builder.append(StringDecoder.decode("")).append('=').append(nonce);
                    builder.append(fragment);
                    return builder.toString();
                }

                // Set from newToken in an instance initializer, so each wrapper holds the nonce
                // issued for its own request.
                private final String nonce;
                {
                    nonce = newToken;
                }
            }
;
        } else
        {
            // Untracked requests get the original response, so their URLs carry no nonce.
            wResponse = response;
        }
        // Reached for tracked and untracked requests alike; only rejected requests return earlier.
        chain.doFilter(request, wResponse);
    }

    public int getErrorStatus()
    {
        return errorStatus;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {
        // FilterBase.init copies init parameters onto matching setters such as setMaxEntries,
        // setErrorStatus and setRandomClassName, so they take effect before the Random is created
        // below.
        super.init(filterConfig);
        String param;
        // Paths are parsed only while the set is still empty and the init parameter is present.
        if (excludedPaths.isEmpty() && (param = filterConfig.getInitParameter(StringDecoder.decode(""))) != null)
        {
            System.out.println(StringDecoder.decode(""));
            parseExcludedPaths(param);
        }
        try
        {
            // The generator class is loaded by name and built with its no-argument constructor;
            // each load or instantiation failure becomes a ServletException naming the class.
            Class<?> clazz = Class.forName(randomClassName);
            random = (Random) clazz.newInstance();
        } catch (ClassNotFoundException e)
        {
            throw new ServletException(sm.getString(StringDecoder.decode(""), new Object[] {
                randomClassName
            }), e);
        } catch (InstantiationException e)
        {
            throw new ServletException(sm.getString(StringDecoder.decode(""), new Object[] {
                randomClassName
            }), e);
        } catch (IllegalAccessException e)
        {
            throw new ServletException(sm.getString(StringDecoder.decode(""), new Object[] {
                randomClassName
            }), e);
        }
    }

    public void setErrorStatus(int errorStatus)
    {
        this.errorStatus = errorStatus;
    }

    /**
     * Splits the list on the decoded separator pattern, trims each piece and adds it to
     * excludedPaths; repeated entries collapse because it is a set.
     */
    public void parseExcludedPaths(String path)
    {
        String paths[] = path.split(StringDecoder.decode(""));
        String as[];
        int j = (as = paths).length;
        for (int i = 0; i < j; i++)
        {
            String value = as[i];
            excludedPaths.add(value.trim());
        }

    }

}
