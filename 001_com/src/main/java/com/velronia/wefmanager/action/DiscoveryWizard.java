/*
 * Runs a request-driven wizard that registers this installation with a remote discovery service
 * and keeps the outcome in Settings. handleRequest picks a step from a request parameter, and the
 * choice depends on whether the wizard-completed flag is set. Before completion it can show a
 * start page, propose a host name, validate a discovery code or send discovery info. After
 * completion it shows the registered domain or verifies the stored ID. Each remote step appends to
 * getDiscoveryHost, fetches XML through FileUtils2.fetchUrl, reads fields with XmlSettings and
 * forwards to a view; the static cache fields are shared by every instance.
 */
package com.velronia.wefmanager.action;

import com.velronia.errors.AppException;
import com.velronia.errors.ConfigException;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkUtils;
import com.velronia.core.log.Logger2;
import com.velronia.lookup.XmlSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.wefmanager.core.DiscoveryRegistrar;

import unnamed.StringDecoder;

public class DiscoveryWizard extends BasePage
{

    /**
     * Setting keys shared by the wizard steps: registerDiscovery writes them, and handleRequest,
     * showDiscoveryDomain and verifyDiscoveryId read them back.
     */
    public static final String discoveryHostKey = "DiscoveryHost";
    public static final String wizardCompletedKey = "discWizardCompleted";
    public static final String discoveryIdKey = "discoveryID";
    public static final String discoveryPortKey = "discoveryPort";
    public static final String discoveryDomainKey = "discoveryDomain";

    /**
     * Used as the log source by the static fetchDiscoveryInfo, which has no instance to pass the
     * way the other methods pass this.
     */
    private static final String className = "com.velronia.wefmanager.f.o";


    /**
     * Takes the port from a request header value, sends it with a timestamp and the domain to the
     * service, and persists the ID, flag, domain and port on the success status. For example a
     * header value "host:8080" gives port 8080, and one without a colon keeps 80.
     */
    private void registerDiscovery(String discoveryDomain)
    {
        String currentPort = request.getHeader(StringDecoder.decode(""));
        int port = 80;
        // The test is greater than zero, so a colon at index 0 leaves the default of 80.
        if (currentPort.indexOf(':') > 0)
        {
            port = Integer.parseInt(currentPort.substring(currentPort.indexOf(':') + 1));
        }

        String timeStamp = FileUtils2.currentTimestamp();
        String requestUrl = getDiscoveryHost() + StringDecoder.decode("") + timeStamp + StringDecoder.decode("") + port + StringDecoder.decode("") + discoveryDomain;

        try
        {
            String xml = FileUtils2.fetchUrl(requestUrl);
            XmlSettings prs = new XmlSettings(xml);

            String status = prs.getValue(StringDecoder.decode(""));
            String discoveryID = prs.getValue(StringDecoder.decode(""));
            String errorText = prs.getValue("message");
            // There are three outcomes: the decoded success status stores the settings, the
            // literal "false" shows the service's message text, and any other status shows the
            // generic error.
            if (status.equals(StringDecoder.decode("")))
            {
                // Update each setting, adding it when it does not exist yet
                if (!Settings.getInstance().setValue(discoveryIdKey, discoveryID))
                {
                    Settings.getInstance().addParameter(discoveryIdKey, discoveryID, (short) 1);
                }

                if (!Settings.getInstance().setValue(wizardCompletedKey, StringDecoder.decode("")))
                {
                    Settings.getInstance().addParameter(wizardCompletedKey, StringDecoder.decode(""), (short) 4);
                }

                if (!Settings.getInstance().setValue(discoveryDomainKey, discoveryDomain))
                {
                    Settings.getInstance().addParameter(discoveryDomainKey, discoveryDomain, (short) 1);
                }

                if (!Settings.getInstance().setValue(discoveryPortKey, port+""))
                {
                    Settings.getInstance().addParameter(discoveryPortKey, port+"", (short) 2);
                }

                // Saved once, after all four keys are set or added, so they are persisted
                // together.
                Settings.getInstance().saveSettings();

                showDiscoveryDomain();
                DiscoveryRegistrar.getInstance().onCheck(false);

            }
            else if (status.equals("false"))
            {
                showMessage(StringDecoder.decode(""),
                        StringDecoder.decode("")+errorText);
            }
            else
            {
                showError();
            }
        }
        catch (AppException e)
        {
            // Both exception types are logged with their stack trace and then end on the same
            // generic error page.
            Logger2.log(40000, this, e.getMessage(), e);
            showError();
        }
        catch (ConfigException oe)
        {
            Logger2.log(40000, this, oe.getMessage(), oe);
            showError();
        }
    }

    /**
     * These static fields are shared across requests. A lastLookupTime of 0 makes the first
     * fetchDiscoveryInfo call always query the service.
     */
    public static long lastLookupTime = 0;
    public static String cachedHost = "";
    public static String cachedDomain;

    /**
     * Appends the host and domain to the caller's buffers and returns true, from the cache or a
     * fresh lookup; it returns false and appends nothing when no host is found. For example, after
     * a lookup at 0 ms, a call at 100000 ms reuses the cache if the host is reachable, and a call
     * at 130000 ms fetches again.
     */
    public static boolean fetchDiscoveryInfo(StringBuffer sbHost, StringBuffer sbDomain)
    {

        // Cache the info for two minutes
        long currTime = System.currentTimeMillis();

        // Use the cached data if the timeout didn't expire, and if the host is reachable
        if ((lastLookupTime > (currTime - 120000)) && cachedHost != null && FileUtils2.isReachable(cachedHost))
        {
            sbHost.append(cachedHost);
            sbDomain.append(cachedDomain);
            return true;
        }

        String requestUrl = getDiscoveryHost() + StringDecoder.decode("");

        // "Unknown" works as a sentinel: it survives when the XML is not loaded or fetchUrl throws
        // AppException, and that leads to the false return below.
        String host = "Unknown", domain = "";
        try
        {
            Logger2.log(10000, className, StringDecoder.decode(""));
            String xml = FileUtils2.fetchUrl(requestUrl);
            XmlSettings prs = new XmlSettings(xml);

            // Retrieve the host and domain
            if (prs.isLoaded())
            {
                host = prs.getValue(StringDecoder.decode(""));
                domain = prs.getValue(StringDecoder.decode(""));
            }

        }
        catch (AppException e)
        {
            Logger2.log(40000, className, e.getMessage());
        }

        // If the host is unknown, don't continue
        if (host.equals("Unknown"))
        {
            // A failed lookup leaves the previous cache values and lastLookupTime unchanged.
            return false;
        }

        // Save the information ...
        cachedHost = host;
        cachedDomain = domain;
        // The time is taken after the fetch, so the two-minute window starts when the response
        // arrived.
        lastLookupTime = System.currentTimeMillis();

        sbHost.append(host);
        sbDomain.append(domain);

        return true;
    }

    /**
     * This base URL prefixes every request URL in this class, and the built-in default applies
     * when the key is unset.
     */
    public static String getDiscoveryHost()
    {
        return Settings.getInstance().getValue(discoveryHostKey, "http://discovery-service.example/");
    }

    /**
     * Fills the view with a URL made of a decoded prefix, the host and the port suffix, plus the
     * host and domain, and forwards. If the lookup fails, it forwards to a different view and sets
     * nothing.
     */
    public void sendDiscoveryInfo()
    {
        StringBuffer sbHost = new StringBuffer();
        StringBuffer sbDomain = new StringBuffer();

        if (!fetchDiscoveryInfo(sbHost, sbDomain))
        {
            forward(StringDecoder.decode(""));
            return;
        }

        String url = StringDecoder.decode("") + sbHost.toString() +buildPortSuffix();



        request.setAttribute(StringDecoder.decode(""), url);
        request.setAttribute(StringDecoder.decode(""), sbHost.toString());
        request.setAttribute(StringDecoder.decode(""), sbDomain.toString());

        forward(StringDecoder.decode(""));
    }
    // Uses the lower of the two configured HTTP ports; port 80 and unset ports need no suffix
    private String buildPortSuffix() {
        // Missing or non-positive ports become 100000, which is above any TCP port (maximum
        // 65535). For example, httpPort 8080 with httpPort2 unset gives 8080 < 100000, so the
        // suffix carries 8080.
        int httpenabled = Settings.getInstance().getIntOrDefault("httpPort", -1);
        int httpenabled2 = Settings.getInstance().getIntOrDefault("httpPort2", -1);

        if (httpenabled <= 0) httpenabled = 100000;
        if (httpenabled2 <= 0) httpenabled2 = 100000;

        if (httpenabled == 100000 && httpenabled2 == 100000) return "";

        // Equal ports fall through to the second check, which gives the same result; 443 and 8080
        // give 443.
        if (httpenabled < httpenabled2) {
            if (httpenabled == 80) return "";
            return StringDecoder.decode("")+httpenabled;
        }

        if (httpenabled2 == 80) return "";
        return StringDecoder.decode("")+httpenabled2;
    }

    private void showStartPage()
    {
        forward(StringDecoder.decode(""));
    }

    /**
     * A code that is null, blank or has an inner space after trimming sets an error attribute and
     * redisplays the host-name page. Otherwise the code is checked remotely, and on the decoded
     * success status it is registered as the discovery domain.
     */
    private void validateDiscoveryCode()
    {
        String discoveryCode = request.getParameter(StringDecoder.decode(""));

        if ((discoveryCode == null) || (discoveryCode.trim().length() == 0) || (discoveryCode.trim().indexOf(' ') >= 0))
        {
            request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
            showHostName();
            return;
        }

        String requestUrl = getDiscoveryHost() + StringDecoder.decode("") + discoveryCode;

        try
        {

            String xml = FileUtils2.fetchUrl(requestUrl);
            XmlSettings prs = new XmlSettings(xml);

            if (prs.isLoaded())
            {
                String status = prs.getValue("status");
                if (status.equals(StringDecoder.decode("")))
                {
                    registerDiscovery(discoveryCode);
                    return;
                }
                else
                {
                    request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
                    showHostName();
                }
            }
            else
            {
                showMessage(StringDecoder.decode(""),
                        StringDecoder.decode(""));
            }

        }
        catch (AppException e)
        {
            // An AppException forwards to a view without logging, unlike the other remote steps.
            forward(StringDecoder.decode(""));
        }
    }

    /**
     * Wraps the stored domain in a decoded prefix and suffix to build the URL shown by the view.
     */
    private void showDiscoveryDomain()
    {
        String dDomain = Settings.getInstance().getString(discoveryDomainKey);
        String url = StringDecoder.decode("")  + dDomain + StringDecoder.decode("");
        request.setAttribute(StringDecoder.decode(""), url);
        forward(StringDecoder.decode(""));
    }

    @Override
    public boolean handleRequest()
    {
        // The base handling runs before any attribute is set or any step chosen. Every branch
        // below ends with the method returning true.
        super.handleRequest();

        request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));

        // registerDiscovery sets this flag and verifyDiscoveryId resets it to "false", and these
        // two writes move a user between the two branches.
        boolean isDiscoveryEnabled = Settings.getInstance().getBoolean(wizardCompletedKey);
        String enc = request.getParameter(StringDecoder.decode(""));

        if (isDiscoveryEnabled)
        {
            if ((enc != null) && enc.equals(StringDecoder.decode("")))
            {
                // verifyDiscoveryId can be reached in both states; in the completed state it is
                // the only action besides showing the domain.
                verifyDiscoveryId();
            }
            else
            {
                showDiscoveryDomain();
            }
        }
        else
        {
            if ((enc != null) && enc.equals(StringDecoder.decode("")))
            {
                sendDiscoveryInfo();
            }
            else if ((enc != null) && enc.equals(StringDecoder.decode("")))
            {
                showHostName();
            }
            else if ((enc != null) && enc.equals(StringDecoder.decode("")))
            {
                validateDiscoveryCode();
            }
            else if ((enc != null) && enc.equals(StringDecoder.decode("")))
            {
                verifyDiscoveryId();
            }
            else
            {
                showStartPage();
            }
        }

        return true;
    }

    /**
     * Sends the stored domain and ID to the service. On the decoded status it blanks the domain
     * and ID and sets the flag to "false", so the next request takes the not-completed branch.
     * Unlike registerDiscovery it only calls setValue, so keys that do not exist are not added.
     */
    private void verifyDiscoveryId()
    {
        String dDomain = Settings.getInstance().getString(discoveryDomainKey);
        String id = Settings.getInstance().getString(discoveryIdKey);
        String requestUrl = getDiscoveryHost() + StringDecoder.decode("") + dDomain + StringDecoder.decode("") + id;

        try
        {
            String xml = FileUtils2.fetchUrl(requestUrl);
            XmlSettings prs = new XmlSettings(xml);

            if (prs.isLoaded())
            {
                String status = prs.getValue(StringDecoder.decode(""));
                if (status.equals(StringDecoder.decode("")))
                {
                    Settings.getInstance().setValue(discoveryDomainKey, "");
                    Settings.getInstance().setValue(discoveryIdKey, "");
                    Settings.getInstance().setValue(wizardCompletedKey, "false");
                    Settings.getInstance().saveSettings();
                    showMessage(StringDecoder.decode(""), StringDecoder.decode(""));
                }
                else
                {
                    // A status other than the match is logged and still answered with a message,
                    // and the stored settings are left intact.
                    Logger2.log(40000, this, StringDecoder.decode(""));
                    showMessage(StringDecoder.decode(""), StringDecoder.decode(""));
                }
            }
            else
            {
                showMessage(StringDecoder.decode(""), StringDecoder.decode(""));
            }

        }
        catch (AppException e)
        {
            Logger2.log(40000, this, e.getMessage(), e);
            showMessage(StringDecoder.decode(""), StringDecoder.decode(""));
        }
        catch (ConfigException obfe)
        {
            Logger2.log(40000, this, obfe.getMessage(), obfe);
            showMessage(StringDecoder.decode(""), StringDecoder.decode(""));
        }
    }

    /**
     * Proposes a discovery domain built from this machine's host name and falls back to a decoded
     * default when the name is null or blank.
     */
    private void showHostName()
    {
        String host = NetworkUtils.getHostName2();
        if (host == null || host.trim().length() == 0)
        {
            host = StringDecoder.decode("");
        }

        // Keep only the first label of a fully qualified host name
        int firstDot = host.indexOf('.');
        if (firstDot >= 0)
        {
            // For example, "srv01.corp.local" becomes "srv01", and a name without a dot is kept
            // whole.
            host = host.substring(0, firstDot);
        }

        String discDomain = FileUtils2.resolveDomain(host, "", "");
        request.setAttribute(StringDecoder.decode(""), discDomain);
        forward(StringDecoder.decode(""));
    }

}
