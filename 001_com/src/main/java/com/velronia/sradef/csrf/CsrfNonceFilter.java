/*
 * Guards requests against cross-site forgery by requiring a session-held nonce and handing out a
 * new one with each request that passes. doFilter first decides whether filtering applies at all:
 * the request and response must be HTTP, a system property must switch it on, the request must not
 * carry a registered header token and must not carry a recent timestamp parameter. It then decides
 * whether a nonce is required, based on the route key status and the entry-point paths. A request
 * that needs a nonce but has none in the session's NonceCache is logged and refused with
 * errorStatus. Otherwise a freshly generated nonce is added to that cache and the response is
 * wrapped so encoded URLs carry it.
 */
package com.velronia.sradef.csrf;

import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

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
 * Filter that rejects protected requests without a known nonce and appends a
 * freshly generated nonce to URLs encoded through the response.
 */
public class CsrfNonceFilter extends FilterBase {

    /**
     * Capacity of each session's NonceCache, 5 by default, so a session accepts only its five most
     * recently issued nonces. It is read only when a session's cache is first created, so changing
     * it later leaves existing caches at their old size.
     */
    protected int nonceCacheSize;

    /**
     * Created in init from randomClassName and used by generateNonce, so it stays null until init
     * has run.
     */
    protected Random random;

    /**
     * Returned by getLogger for FilterBase's configuration messages; it is obtained under the
     * CsrfPreventionFilter class.
     */
    private static final Log log = LogFactory.getLog(CsrfPreventionFilter.class);

    /**
     * Paths that need no nonce when the request method matches the one checked in doFilter; init
     * fills it through loadEntryPoints only while it is still empty.
     */
    protected final Set<String> entryPoints;
    /**
     * Fully qualified name of the Random subclass that init instantiates; defaults to
     * SecureRandom.
     */
    protected String randomClassName;
    /**
     * HTTP status sent when a required nonce is missing or unknown; 403 by default.
     */
    protected int errorStatus;

    /**
     * Generates a random String of 16 bytes.
     *
     * @return Hex string (i.e. not Base64 encoded) of the bytes
     */
    protected String generateNonce() {
        // Produces 32 uppercase hex characters, high nibble first for each of the 16 bytes.
        byte bytes[] = new byte[16];
        random.nextBytes(bytes);
        StringBuilder nonce = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // The mask is applied after promotion to int, so a negative byte still gives a nibble
            // in 0..15: byte 0xFF gives 0xF0 >> 4 = 15, written as 'F'; byte 0x3C gives '3' and
            // then 'A' + (12 - 10) = 'C'.
            byte b1 = (byte) ((bytes[i] & 0xf0) >> 4);
            byte b2 = (byte) (bytes[i] & 0x0f);
            if (b1 < 10)
                nonce.append((char) ('0' + b1));
            else
                nonce.append((char) ('A' + (b1 - 10)));
            if (b2 < 10)
                nonce.append((char) ('0' + b2));
            else
                nonce.append((char) ('A' + (b2 - 10)));
        }
        return nonce.toString();
    }

    public CsrfNonceFilter() {
        randomClassName = SecureRandom.class.getName();
        errorStatus = HttpServletResponse.SC_FORBIDDEN;
        entryPoints = new HashSet<>();
        nonceCacheSize = 5;
    }

    public void setNonceCacheSize(int nonceCacheSize) {
        this.nonceCacheSize = nonceCacheSize;
    }

    public void setErrorStatus(int status) {
        errorStatus = status;
    }

    public int getErrorStatus() {
        return errorStatus;
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // Runs first because FilterBase.init applies init parameters through matching setters such
        // as setRandomClassName and setNonceCacheSize, and the class name must be read only after
        // that.
        super.init(filterConfig);
        String value = null;
        // Entry points come from the init parameter only if none were added before init, for
        // example by a direct loadEntryPoints call.
        if (entryPoints.isEmpty() && (value = filterConfig.getInitParameter(StringDecoder.m(""))) != null) {
            System.out.println(StringDecoder.m("")); //$NON-NLS-1$
            loadEntryPoints(value);
        }

        try {
            // Uses the class's public no-argument constructor; each reflective failure below is
            // rethrown as a ServletException naming the class, so the filter fails to start.
            random = (Random) Class.forName(randomClassName).newInstance();
        } catch (ClassNotFoundException e) {
            throw new ServletException(sm.getString(StringDecoder.m(""), randomClassName), e);
        } catch (InstantiationException e) {
            throw new ServletException(sm.getString(StringDecoder.m(""), randomClassName), e);
        } catch (IllegalAccessException e) {
            throw new ServletException(sm.getString(StringDecoder.m(""), randomClassName), e);
        }

    }

    @Override
    protected boolean isConfigProblemFatal() {
        // With false, FilterBase.init only logs an init parameter that has no matching setter and
        // does not fail the filter.
        return false;
    }

    /**
     * Splits on the decoded separator and trims each part; duplicates collapse in the set, and
     * nothing in this class removes entries.
     */
    public void loadEntryPoints(String list) {
        String[] entries = list.split(StringDecoder.m(""));

        for (int i = 0; i < entries.length; i++)
            entryPoints.add(entries[i].trim());
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Here isValidRequest means that the request is subject to the filter; each check below
        // can only turn it off, and once it is off the request goes on with the original response.
        boolean isValidRequest = request instanceof HttpServletRequest && response instanceof HttpServletResponse;
        HttpServletRequest httpRequest = null;
        HttpServletResponse httpResponse = null;
        ServletResponse responseToUse = null;

        // Filtering is off unless the controlling system property enables it.
        if (!System.getProperty(StringDecoder.m(""), "").equalsIgnoreCase(StringDecoder.m(""))) {
            isValidRequest = false;
        }

        if (isValidRequest) {
            httpRequest = (HttpServletRequest) request;
            httpResponse = (HttpServletResponse) response;
            // A header value found in CsrfTokenRegistry, compared case-insensitively, takes the
            // request out of filtering entirely.
            String token = httpRequest.getHeader(StringDecoder.m(""));
            if (token != null) {
                if (CsrfTokenRegistry.getInstance().containsToken(token))
                    isValidRequest = false;
            }
        }

        // A timestamp parameter younger than 30 minutes exempts the request from filtering.
        if (isValidRequest && request.getParameter(StringDecoder.m("")) != null) {
            // The comparison is strict: a timestamp 10 minutes old gives now - 1,800,000 <
            // loginTime and turns filtering off, one exactly 30 minutes old also turns it off, and
            // one 40 minutes old keeps it on.
            long loginTime = FileUtils2.parseLong(request.getParameter(StringDecoder.m("")), 0);
            if (System.currentTimeMillis() - 30 * 60000 > loginTime) {
                isValidRequest = true;
            } else {
                isValidRequest = false;
            }
        }

        if (isValidRequest) {

            // A missing route key, or a registry status of -1 or 1, waives the nonce; any other
            // status requires a nonce unless an entry point matches below.
            String key = httpRequest.getParameter(StringDecoder.m(""));
            boolean isPermissiblePageLimitReached = false;

            // Its result only gates the entry-point lookup and does not by itself waive the nonce.
            boolean skipNonceCheck = com.velronia.sradef.auth.RouteRegistry.getInstance().isEnabled(key);

            if (key == null)
                isPermissiblePageLimitReached = true;
            else {
                int status = com.velronia.sradef.auth.RouteRegistry.getInstance().getStatus(key);
                if (status == -1 || status == 1)
                    isPermissiblePageLimitReached = true;
            }

            // Now check our list of entry points
            if (skipNonceCheck == false && StringDecoder.m("").equals(httpRequest.getMethod())) {
                // The servlet path plus any path info is compared, so "/app" and "/list" give
                // "/app/list", which must equal a trimmed entry exactly.
                String requestPath = httpRequest.getServletPath();
                if (httpRequest.getPathInfo() != null)
                    requestPath += httpRequest.getPathInfo();
                if (entryPoints.contains(requestPath))
                    isPermissiblePageLimitReached = true;
            }

            // No session is created yet for a request that may still be rejected; without a
            // session there is no cache, so a required nonce fails.
            HttpSession session = httpRequest.getSession(false);

            @SuppressWarnings("unchecked")
            NonceCache<String> nonceCache = session == null ? null
                    : (NonceCache<String>) session.getAttribute(StringDecoder.m(""));

            // Check if a valid nonce has been provided if required
            if (!isPermissiblePageLimitReached) {
                String requestNonce = httpRequest.getParameter(StringDecoder.m(""));

                // Rejects when the session has no cache, when the nonce parameter is absent, or
                // when its value is not among the cached nonces.
                if (!(nonceCache != null && requestNonce != null && nonceCache.contains(requestNonce))) {

                    // Only parameter names reach the log; each value is masked with asterisks, and
                    // each name goes on its own CRLF-terminated line.
                    StringBuffer sb = new StringBuffer();
                    Enumeration<String> pnames = httpRequest.getParameterNames();
                    while (pnames.hasMoreElements()) {
                        String pname = pnames.nextElement();
                        sb.append(pname).append(StringDecoder.m("")).append("********").append("\r\n");
                    }

                    // The request attribute is set before the error is sent, and the return keeps
                    // the chain from running.
                    httpRequest.setAttribute(StringDecoder.m(""), StringDecoder.m(""));
                    Logger2.log(30000, StringDecoder.m(""),
                            new StringBuilder(StringDecoder.m("")).append(ClientAddressResolver.getClientAddress((HttpServletRequest) request)).append(StringDecoder.m("")).append(sb.toString()).toString());
                    httpResponse.sendError(errorStatus);
                    return;
                }
            }

            // Create the nonce cache on first use
            if (nonceCache == null) {
                // The size is fixed when the cache is created; a session is created here if none
                // existed, so every request that passes leaves one behind.
                nonceCache = new NonceCache<String>(nonceCacheSize);
                if (session == null) {
                    session = httpRequest.getSession(true);
                }
                session.setAttribute(StringDecoder.m(""), nonceCache);
            }
            // Each request that passes issues a new nonce, so with the default size of 5 a page
            // rendered six filtered requests earlier in the same session can no longer submit its
            // nonce.
            String generatedNonce = generateNonce();
            nonceCache.add(generatedNonce);

            // appendNonce works on the URL after the container's own encoding, so anything the
            // base encoding adds is kept ahead of the nonce.
            responseToUse = new HttpServletResponseWrapper(httpResponse) {

                // Fixed per response, so every URL encoded in one response carries the same nonce.
                private final String nonce;

                {
                    this.nonce = generatedNonce;
                }

                // The deprecated spellings delegate to the current ones, so they add the nonce
                // too.
                @Deprecated
                @Override
                public String encodeRedirectUrl(String url) {
                    return encodeRedirectURL(url);
                }

                @Deprecated
                @Override
                public String encodeUrl(String url) {
                    return encodeURL(url);
                }

                // Adds the nonce as a query parameter, keeping any fragment at the end
                private String appendNonce(String url) {
                    // A null URL or nonce is returned unchanged.
                    if (url == null || nonce == null) {
                        return url;
                    }

                    String target = url;
                    String query = "";
                    String fragment = "";

                    // Strip any fragment from the URL
                    int hash = target.indexOf('#');
                    if (hash >= 0) {
                        fragment = target.substring(hash);
                        target = target.substring(0, hash);
                    }

                    // Separate query string from the rest of the URL
                    int question = target.indexOf('?');
                    if (question >= 0) {
                        query = target.substring(question);
                        target = target.substring(0, question);
                    }

                    // Example: list?x=1#top becomes list?x=1& followed by the nonce parameter and
                    // #top, and plain list becomes list? followed by the nonce parameter; the
                    // fragment always goes back at the end.
                    StringBuilder sb = new StringBuilder(target);

                    if (query.length() > 0) {
                        sb.append(query);
                        sb.append('&');
                    } else {
                        sb.append('?');
                    }
                    sb.append(StringDecoder.m(""));
                    sb.append('=');
                    sb.append(nonce);
                    sb.append(fragment);

                    return sb.toString();
                }

                @Override
                public String encodeRedirectURL(String url) {
                    return appendNonce(super.encodeRedirectURL(url));
                }

                @Override
                public String encodeURL(String url) {
                    return appendNonce(super.encodeURL(url));
                }
            };
        } else {
            // Requests that are not filtered keep the original response, so their URLs carry no
            // nonce.
            responseToUse = response;
        }
        chain.doFilter(request, responseToUse);
    }


    /**
     * Set the name of the Random class to use for nonce generation
     *
     * @param randomClass the fully qualified class name
     */
    public void setRandomClassName(String randomClass) {
        // Takes effect only if called before init, the only place the class is instantiated.
        this.randomClassName = randomClass;
    }

    @Override
    protected Log getLogger() {
        return log;
    }
}
