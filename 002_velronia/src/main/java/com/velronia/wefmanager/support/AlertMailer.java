/*
 * Sends administrative e-mail alerts and reports, and acts as the LoginHandler that registers
 * itself with LoginAttemptTracker when the single shared instance is first built. The login
 * callbacks isAllowed and recordAccess compare failure counts with thresholds read from system
 * properties and pass alerts to notifyRequest. notifyRequest logs every alert, checks
 * isLevelEnabled, and only then fills a file template through appendRequestLog and mails it. Most
 * report methods follow one path: make sure a template file exists, read it, replace placeholders
 * from a Hashtable of values, and hand the text to EmailSender. sendStatusReport throttles itself
 * through the shared sentTimes table, which purgeOldEntries trims.
 */
package com.velronia.wefmanager.support;

import static unnamed.StringDecoder.decode;

import com.velronia.ajaxfe.web.AuditLogger;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.util.BitFlags;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.config.ConfigLoader;
import com.velronia.config.ServerInfo2;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.contract.LoginHandler;
import com.velronia.sradef.util.LoginAttemptTracker;
import com.velronia.wefmanager.cache.CacheFolder;
import com.velronia.wefmanager.cache.UserFlagRegistry;
import com.velronia.wefmanager.core.ScanLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class AlertMailer
    implements LoginHandler
{

    /**
     * Maps a throttle key to the millisecond time of its last send. Only sendStatusReport writes
     * it, and purgeOldEntries drops entries older than one hour so the table stays small.
     */
    private Hashtable<String,Long> sentTimes = new Hashtable<String,Long>();

    /**
     * Created lazily by getInstance. Building it also registers with LoginAttemptTracker, so the
     * first getInstance call is what hooks this class into login checks.
     */
    private static AlertMailer instance = null;

    // Alert types
    public static final int LEVEL_ZERO = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;
    public static final int LEVEL_FIVE = 5;
    public static final int LEVEL_SIX = 6;
    public static final int LEVEL_SEVEN = 7;
    public static final int LEVEL_EIGHT = 8;
    public static final int LEVEL_NINE = 9;

    private AlertMailer()
    {
        // Registers this instance with the tracker as its LoginHandler.
        LoginAttemptTracker.getInstance().addHandler(this);
        // The tracker's enabled state comes from ServerSettings.isUnset and is read once here,
        // when the singleton is built.
        LoginAttemptTracker.getInstance().setEnabled(ServerSettings.getInstance().isUnset(""));
    }

    /**
     * Builds the instance on the first call only; later calls reuse it and so do not register with
     * the tracker again.
     */
    public static AlertMailer getInstance()
    {
        if (instance == null) {
            instance = new AlertMailer();
        }
        return instance;
    }


    /**
     * Sends the alert e-mail for a request, writing a default template first
     * when none exists.
     *
     * @param request
     * @param level
     * @param message
     * @param mpce
    */
    private void appendRequestLog(HttpServletRequest request, int level,
            String message, String mpce) {
        // The same settings value is passed as both the first and the third address argument of
        // deliver below.
        String mailTo = ServerSettings.getInstance().getRawString("");
        String subject = decode("");

        try {
            File template = new File(ServerConfig.getInstance().getHomeWithSeparator() + decode(""));
            // The template is written only when it is missing, so an edited template in the home
            // directory is kept across calls.
            if (!template.exists()) {

                // 351 is only the buffer's starting capacity. The default template is a series of
                // lines joined with CRLF, with one blank line after the second.
                StringBuffer b = new StringBuffer(351);
                b.append(decode(""))
                        .append("\r\n")
                        .append(decode(""))
                        .append("\r\n")
                        .append("\r\n")
                        .append(decode(""))
                        .append("\r\n")
                        .append(decode(""))
                        .append("\r\n")
                        .append(decode(""))
                        .append("\r\n")
                        .append(decode(""))
                        .append("\r\n")
                        .append(decode(""));

                FileUtils2.writeFile(template, b.toString());

            }

            // The file is read even right after being written, so both paths go through the same
            // substitution code.
            String content = FileUtils2.readFile(template);
            // Maps template variable names to the client address, a timestamp, the account, the
            // level's display name from levelName, and the alert message.
            Hashtable fixtures = new Hashtable();

            fixtures.put(decode(""), ClientAddressResolver
                    .getClientAddress(request));
            fixtures.put(decode(""), FileUtils2.getTimestamp());
            fixtures.put(decode(""), mpce);
            fixtures.put(decode(""), levelName(level));
            fixtures.put(decode(""), message);

            content = FileUtils2.replaceVariables(content, fixtures);

            EmailSender mailer = new EmailSender();
            mailer.deliver(mailTo, decode(""), mailTo, "", "", subject, content, null, false, true, true);
            return;
        } catch (FileNotFoundException e) {
            // Failures are logged at level 40000 and swallowed, so notifyRequest still returns
            // true when no mail went out.
            PerfLog.logAt(40000, this, e.getMessage());
        } catch (IOException e) {
            PerfLog.logAt(40000, this, e.getMessage());
        } catch (ErrorCodeException e) {
            PerfLog.logAt(40000, this, e.getMessage(), e);
        }
    }

    // Display name of an alert type
    private String levelName(int level) {
        // LEVEL_FIVE and LEVEL_EIGHT have no case here. Like any number outside 0 to 9, they fall
        // through to an empty name.
        switch (level) {
        case LEVEL_ZERO:
            return decode("");
        case LEVEL_ONE:
            return decode("");
        case LEVEL_TWO:
            return decode("");
        case LEVEL_THREE:
            return decode("");
        case LEVEL_FOUR:
            return decode("");
        case LEVEL_SIX:
            return decode("");
        case LEVEL_SEVEN:
            return decode("");
        case LEVEL_NINE:
            return decode("");
        }
        return "";
    }

    // Whether alerts of the given type are switched on
    private boolean isLevelEnabled(int level) {
        // LEVEL_ZERO and LEVEL_ONE are on when their setting's raw string differs from the
        // compared string. LEVEL_TWO to LEVEL_FOUR and LEVEL_NINE follow ServerSettings.isUnset,
        // LEVEL_FIVE to LEVEL_EIGHT are always on, and any other number is off.
        switch (level) {
        case LEVEL_ZERO:
            if (ServerSettings.getInstance().getRawString(decode("")).equals("")) {
                return false;
            } else {
                return true;
            }
        case LEVEL_ONE:
            if (ServerSettings.getInstance().getRawString(decode("")).equals("")) {
                return false;
            } else {
                return true;
            }

        case LEVEL_TWO:
            return ServerSettings.getInstance().isUnset(decode(""));
        case LEVEL_THREE:
            return ServerSettings.getInstance().isUnset(decode(""));
        case LEVEL_FOUR:
            return ServerSettings.getInstance().isUnset(decode(""));

        case LEVEL_FIVE:
        case LEVEL_SIX:
        case LEVEL_SEVEN:
        case LEVEL_EIGHT:
            return true;
        case LEVEL_NINE:
            return ServerSettings.getInstance().isUnset("");
        default:
            return false;
        }
    }

    /**
     * Sends a report e-mail built from a template and the server information
     * read from the given file.
     *
     * @param value
     * @param suffix
     * @param configFile
     *
    */
    public void sendFormattedReport(String value, String suffix,
            String configFile) {
        String emailTo = ServerSettings.getInstance().getRawString("");
        // The address is checked before anything else, so an invalid setting only produces a
        // warning at level 30000 and no template work.
        if (!EmailValidator.isValid(emailTo)) {
            PerfLog.logAt(30000, this,
                    decode("") + emailTo);
            return;
        }
        long flags = ServerSettings.getInstance().getLongValue("");
        // Bit 128 (0x80) must be set in the flags setting. For example, flags 130 (128 + 2) passes
        // and flags 127 returns here.
        if (!BitFlags.hasAllFlags(flags, 128L)) {
            return;
        }
        File homeDir = new File(ServerConfig.getInstance().getHomeWithSeparator() + decode(""));

        // A missing template is copied from a source location read with readText. Any failure in
        // reading or writing logs the source and message and abandons the report.
        if (!homeDir.exists()) {
            String templateSource = decode("");
            try {
                String templateContent = FileUtils2.readText(templateSource, 5000);
                FileUtils2.writeFile(homeDir, templateContent);
            } catch (Throwable t) {
                PerfLog.logAt(40000, this,
                        decode("") + templateSource + decode("") + t.getMessage());
                return;
            }
        }

        // Checked again after the copy attempt, so a template that still does not exist ends the
        // call with a logged error instead of a read failure.
        if (!homeDir.exists()) {
            PerfLog.logAt(40000, this, decode(""));
            return;
        }

        try {
            String content = FileUtils2.readFile(homeDir);
            // The subject is a system property whose default is built from suffix.
            String subject = System.getProperty("", decode("") + suffix);
            // Server details come from parsing configFile. A parse failure reaches the Throwable
            // handler below, which logs the exception class and message.
            ConfigLoader cLoader = new ConfigLoader(configFile);
            ServerInfo2 si = cLoader.parse();

            Hashtable map = new Hashtable();
            // A null value is stored as an empty string, because Hashtable rejects null values.
            map.put(decode(""), value == null ? "" : value);
            map.put(decode(""), si.getFamily());
            map.put(decode(""), si.getProduct());
            map.put(decode(""), si.getVersion());
            map.put(decode(""), si.getEdition());
            map.put(decode(""), si.getRaw());
            map.put(decode(""), suffix);
            map.put(decode(""), FileUtils2.getTimestamp());
            map.put(decode(""), NetworkAddresses.getLocalHostName());
            content = FileUtils2.replacePlaceholders(content, map, decode(""));

            EmailSender mailer = new EmailSender();
            mailer.sendMail(emailTo, subject, content);
        } catch (IOException e) {
            PerfLog.logAt(40000, this, decode("") + e.getMessage());
        } catch (Throwable t) {
            PerfLog.logAt(40000, this, decode("") + t.getClass().getName() + decode("") + t.getMessage(), t);
        }
    }

    /**
     * Sends an e-mail built from the default template to the given address.
     *
     * @param value value placed into the template
     * @param emailTo recipient
     */
    public void sendFromTemplate(String value, String emailTo) {
        // An invalid recipient is only logged as a warning, and nothing is written or sent.
        if (!EmailValidator.isValid(emailTo)) {
            PerfLog.logAt(30000, this, decode("") + emailTo + decode(""));
            return;
        }
        File templateFile = new File(ServerConfig.getInstance().getHomeWithSeparator() + decode(""));
        // Same copy-if-missing step as in sendFormattedReport. A failure here logs the source
        // location and returns.
        if (!templateFile.exists()) {
            String content = decode("");
            try {
                FileUtils2.writeFile(templateFile, FileUtils2.readText(content, 5000));
            } catch (Throwable t) {
                PerfLog.logAt(40000, this, decode("") + content + decode("") + t.getMessage());
                return;
            }
        }
        if (!templateFile.exists()) {
            PerfLog.logAt(40000, this, decode(""));
            return;
        }

        try {
            String content = FileUtils2.readFile(templateFile);
            String subject = System.getProperty("", decode(""));
            // The sender setting is placed into the template as the second of its two variables.
            String sender = ServerSettings.getInstance().getRawString("");
            Hashtable map = new Hashtable();
            map.put(decode(""), value == null ? "" : value);
            map.put(decode(""), sender);
            content = FileUtils2.replacePlaceholders(content, map, decode(""));
            EmailSender mailer = new EmailSender();
            mailer.sendMail(emailTo, subject, content);
        } catch (IOException e) {
            PerfLog.logAt(40000, this, decode("") + e.getMessage());
        }
    }

    /**
     * Sends a status e-mail with details from the LicenseKeyStore.
     */
    public void sendServerStatus() {
        // Reports the key file's absolute path, its creation time formatted by
        // FileUtils2.formatDate and the key store's host under the standard header. It mails this
        // to the alert address with no attachment.
        LicenseKeyStore lks = LicenseKeyStore.getInstance();
        String content = buildHeader() + decode("") + lks.getKeyFile().getAbsolutePath() + decode("") +
            decode("") + decode("") + FileUtils2.formatDate(lks.getCreationTime()) + "\r\n" + decode("") + lks.getHost();
        sendSimple(decode(""), content);
    }

    /**
     * Sends an e-mail to the alert address.
     *
     * @param subject
     *            Use this subject
     * @param content
     *            Take body of message from this variable
     * @param logFileList
     *            Optional. Pass <code>null</code> to send email without
     *            attachment, else the files to attach
    */
    private void sendMail(String subject, String content, List<File> logFileList) {
        // In sendMailWithAttachments the recipient goes in the third position; here the settings
        // address fills that position too, so the mail goes back to that address.
        String sender = ServerSettings.getInstance().getRawString("");
        EmailSender mailer = new EmailSender();
        try {
            mailer.deliver(sender, decode(""), sender, "", "", subject, content,
                    logFileList, false, true, true);
        } catch (ErrorCodeException e) {
            PerfLog.logAt(40000, this,
                    decode("") + subject
                    + decode("") + e.getMessage());
        }
    }

    /**
     * Unlike sendMail, this takes an explicit recipient and passes true as the first of the three
     * trailing boolean arguments. Errors are logged with recipient and subject and swallowed.
     */
    private void sendMailWithAttachments(String recipient, String subject,
            String content, List<File> attachmentFileList) {
        String sender = ServerSettings.getInstance().getRawString("");
        EmailSender mailer = new EmailSender();

        try {
            mailer.deliver(sender, decode(""), recipient, "", "", subject, content,
                    attachmentFileList, true, true, true);

        } catch (ErrorCodeException e) {
            PerfLog.logAt(40000, this,
                    decode("") + recipient
                    + decode("") + subject
                    + decode("") + e.getMessage());
        }
    }

    /**
     * Builds the CRLF-separated header shared by sendServerStatus and sendReport. It has two fixed
     * lines, the local host name, the IPv4 address, and a closing line followed by a blank line.
     */
    public String buildHeader() {
        String nl = "\r\n";

        StringBuilder localSb = new StringBuilder();
        localSb.append(decode("")).append(nl).append(decode("")).append(nl);

        localSb.append(decode("")).append(NetworkAddresses.getLocalHostName()).append(nl);
        localSb.append(decode("")).append(NetworkAddresses.getIPv4Address()).append(nl);
        localSb.append(decode("")).append(nl).append(nl);

        return localSb.toString();
    }

    private void sendSimple(String subject, String content) {
        // The null list means the message carries no attachment.
        sendMail(subject, content, (List<File>) null);
    }

    /**
     * Sends a status e-mail, at most once every 10 minutes.
    */
    public void sendStatusReport() {
        String key = decode("");
        // The last-send time for this key decides whether the report may go out now.
        Long lastTime = this.sentTimes.get(key);

        // No email is sent unless it has been 10 minutes since the last email
        if (lastTime != null) {
            // Example: last send at 1,000,000 ms and now at 1,500,000 gives 1,000,000 > 900,000,
            // so it returns. At 1,700,000 the limit is 1,100,000, so the report is sent. The time
            // is recorded before sending, so a failed delivery still blocks the next 10 minutes.
            if (lastTime.longValue() > System.currentTimeMillis() - 600000)
                return;
        }
        // 10 minute interval was exceeded; go ahead and send this email
        this.sentTimes.put(key, new Long(System.currentTimeMillis()));
        // Stale keys are purged right after recording, so the table is trimmed on each send that
        // passes the throttle.
        purgeOldEntries();

        PerfLog.logAt(10000, decode(""), decode(""));

        // usgFile only supplies its absolute path to the message text; the file itself is not
        // read.
        File usgFile = new File(ServerConfig
                .getInstance().getHomeWithSeparator(), decode(""));
        StringBuffer sb = new StringBuffer();
        sb.append(decode("")).append(NetworkAddresses.getLocalHostName()).append(decode("")).append(
                NetworkAddresses.getIPv4Address()).append(decode("")).append(
                decode("")).append(
                decode("") + usgFile.getAbsolutePath() + decode("")).append(
                decode(""));

        sendSimple(decode(""), sb.toString());
    }

    /******************************************************************************************************************
    **
    **  CALLBACK METHODS
    **
    ******************************************************************************************************************
    */

    @Override
	public void recordAccess(HttpServletRequest request, String mpce, String gmtc, boolean log, int failureCount, boolean alertSent)
    {
        // A call whose alert was already sent does nothing, not even audit logging.
        if (alertSent) return;

        // The threshold property is parsed on every call, so a non-numeric value throws
        // NumberFormatException here. Unlike isAllowed, this alerts on every call at or above the
        // threshold, not only when the count equals it.
        if (!log  && failureCount >= Integer.parseInt(System.getProperty("", decode("")))) {
            notifyRequest(request, AlertMailer.LEVEL_ZERO, decode("") + mpce, mpce);
        }

        // When log is true, the access is audited and the account is touched in UserFlagRegistry.
        // Otherwise only the audit entry is written, with a different suffix after the account.
        if (log) {
            AuditLogger.getInstance().logAccess(request, 1, mpce + decode(""));
            UserFlagRegistry.getInstance().touch(mpce);
        }

        else {
            AuditLogger.getInstance().logAccess(request, 1, mpce + decode(""));
        }
    }

    @Override
    public String getSessionKey()
    {
        return decode("");
    }

    @Override
	public boolean isAllowed(HttpServletRequest request, String mpce, String gmtc, int failureCount, boolean locked)
    {

        // Locked requests use their own threshold property and LEVEL_NINE; unlocked ones use
        // LEVEL_ONE below.
        if (locked) {
            int maxAttempts = Integer.parseInt(System.getProperty("", decode("")));

            // Alert only once, when the count reaches the threshold
            if (failureCount == maxAttempts) {
                // Testing equality rather than >= keeps this to one alert. With maxAttempts 5,
                // counts 3 and 4 send nothing, 5 sends the LEVEL_NINE alert, and 6 or more do not
                // alert again.
                notifyRequest(request, AlertMailer.LEVEL_NINE,
                        decode("") + mpce + decode("") + decode(""),
                        mpce);
            }
            // From the threshold on, the result is whether LEVEL_NINE is enabled; below it the
            // result is always false.
            if (failureCount >= maxAttempts && isLevelEnabled(AlertMailer.LEVEL_NINE)) {
                return true;
            }
            return false;
        }
        // Same rule as the locked branch: alert only at equality, and return true at or above the
        // threshold when LEVEL_ONE is enabled. The alert text carries the client address from
        // ClientAddressResolver.
        int threshold = Integer.parseInt(System.getProperty("", decode("")));
        if (failureCount == threshold) {
            notifyRequest(request, LEVEL_ONE, decode("") + ClientAddressResolver.getClientAddress(request) + decode("") + decode(""), mpce);
        }
        if (failureCount >= threshold && isLevelEnabled(LEVEL_ONE)) {
            return true;
        }
        return false;
    }

    /******************************************************************************************************************
    **
    **  Notify Calls
    **
    ******************************************************************************************************************
    */

    /**
     * Logs the alert and, when its type is enabled, sends it by e-mail.
     *
     * @param request
     * @param level
     * @param subject
     * @param account
     *
     * @return true if the alert type is enabled
    */
    public boolean notifyRequest(HttpServletRequest request, int level,
            String subject, String account) {
        StringBuilder sb = new StringBuilder();
        // The level name is padded to 15 characters with spaces, so alert lines in the perf log
        // line up.
        sb.append(decode("")).append(FileUtils2.padRight(levelName(level), 15, ' '))
                .append(decode("")).append(subject);
        PerfLog.logAt(10000, decode(""),
                sb.toString()); // every alert goes to the perf log

        // A disabled alert type sends nothing
        if (!isLevelEnabled(level)) {
            // Returns false before any mail work; the alert line above has been logged either way.
            PerfLog.logAt(20000, this,
                    decode(""));
            return false;
        }

        PerfLog.logAt(20000, this,
                decode(""));

        // true is returned once the mail attempt is made, whether or not appendRequestLog
        // succeeded, since that method logs its own errors.
        appendRequestLog(request, level, subject, account);
        return true;
    }

    public void sendRecentLogs(CacheFolder cf, List<String> logList, int captureDays) {
        if (System.getProperty("", decode("")).equalsIgnoreCase("")) {
            return;
        }

        String templateLocation = decode("");
        // loadTemplate gets both a template location and a file under the home directory. A null
        // or empty result stops the send with an error log.
        String content = FileUtils2.loadTemplate(templateLocation, new File(ServerConfig.getInstance().getHomeWithSeparator(),
                decode("")));
        if (content == null || content.isEmpty()) {
            PerfLog.logAt(40000, this, decode("") + templateLocation + decode(""));
            return;
        }

        // The 24L makes the product a long. One day is 86,400,000 ms, so captureDays 25 gives
        // 2,160,000,000, which would overflow an int. With captureDays 3, the start is 259,200,000
        // ms before now.
        long startTime = System.currentTimeMillis() - (24L * 60 * 60 * 1000) * captureDays;
        Hashtable map = new Hashtable();
        map.put("", cf.getDisplayName());
        map.put(decode(""), FileUtils2.formatDate(startTime));
        map.put(decode(""), String.valueOf(captureDays));
        // The log names are joined one per CRLF line into a single template value.
        map.put(decode(""), FileUtils2.join(logList, "\r\n"));

        try {
            // If the base URL cannot be built, the error is logged at 30000 and an empty value is
            // stored, so the placeholder is still replaced.
            map.put(decode(""), SessionManager.buildBaseUrl(true, false));
        } catch (ErrorCodeException e) {
            PerfLog.logAt(30000, this, decode("") + e.getMessage());
            map.put(decode(""), "");
        }

        content = FileUtils2.replacePlaceholders(content, map, decode(""));

        String subjectTemplate = System.getProperty("",
            decode(""));
        // The day count is put into the subject text taken from a system property.
        String newSubject = subjectTemplate.replace(decode(""),String.valueOf(captureDays));
        // Sent to the cache folder's alias with no attachments.
        sendMailWithAttachments(cf.getAlias(), newSubject, content, null);
    }
    
    /**
     * Like sendRecentLogs, but takes ready-made log text, has no system-property switch, and uses
     * a subject property without day substitution.
     */
    public void sendLogEntries(CacheFolder cf, String logText, int captureDays) {
        String templateLocation = decode("");
        String content = FileUtils2.loadTemplate(templateLocation, new File(ServerConfig.getInstance().getHomeWithSeparator(),
                decode("")));
        if (content == null || content.isEmpty()) {
            PerfLog.logAt(40000, this, decode("") + templateLocation + decode(""));
            return;
        }

        long startTime = System.currentTimeMillis() - (24L * 60 * 60 * 1000) * captureDays;
        Hashtable map = new Hashtable();
        map.put("", cf.getDisplayName());
        map.put(decode(""), FileUtils2.formatDate(startTime));
        map.put(decode(""), String.valueOf(captureDays));
        map.put(decode(""), logText);

        try {
            map.put(decode(""), SessionManager.buildBaseUrl(true, false));
        } catch (ErrorCodeException e) {
            PerfLog.logAt(30000, this, decode("") + e.getMessage());
            map.put(decode(""), "");
        }

        content = FileUtils2.replacePlaceholders(content, map, decode(""));

        sendMailWithAttachments(cf.getAlias(), System.getProperty("",
            decode("")), content, null);
    }

    /**
     * This method clears old entries in the sentTimes hashtable
     */
    private void purgeOldEntries() {
        Enumeration e = this.sentTimes.keys();
        List<String> purgings = new ArrayList<String>(); // removal keys

        while (e.hasMoreElements()) // stage removal keys
        {
            String key = (String) e.nextElement();
            Long timestamp = this.sentTimes.get(key);
            if (timestamp != null) {
                // Example: at now = 5,000,000 ms, entries older than 1,400,000 are removed and one
                // stored at 2,000,000 stays.
                if (timestamp.longValue() < System.currentTimeMillis() - 3600000) { // old
                    purgings.add(key);
                }
            }
        }
        // Removal happens after the enumeration ends, so the table is not changed while its keys
        // are being walked.
        int i = 0; // remove old entries from memory
        while (i < purgings.size()) {
            String key = (String) purgings.get(i++);
            this.sentTimes.remove(key);
        }
    }

    /**
     * Sends the scan summary, attaching the log file when anything was
     * processed or failed.
     *
     * @param wefScanLogger
    */
    public void sendReport(ScanLogger wefScanLogger) {
        String nl = "\r\n";
        String subject = decode("");
        List<File> attachmentFileList = null;
        StringBuffer sb = new StringBuffer();
        sb.append(buildHeader()).append(decode(""))
                .append(nl).append(nl);
        sb.append(decode("")).append(FileUtils2.formatDate(wefScanLogger.getStartTime()))
                .append(nl);
        sb.append(decode("")).append(FileUtils2.formatDate(wefScanLogger.getEndTime()))
                .append(nl);
        // Success, skipped and failed counts are always listed; the count below is added only when
        // positive.
        sb.append(decode("")).append(wefScanLogger.getSuccessCount()).append(nl);
        sb.append(decode("")).append(wefScanLogger.getSkippedCount())
                .append(nl);
        sb.append(decode("")).append(wefScanLogger.getFailedCount()).append(nl);

        if (wefScanLogger.getOtherCount() > 0)
            sb.append(decode("")).append(
                    wefScanLogger.getOtherCount()).append(nl);

        // The failure section is added only when at least one item failed.
        if (wefScanLogger.getFailedCount() > 0) {
            sb.append(nl).append(decode("")).append(
                    nl);
            sb.append(decode(""));
            sb.append(nl).append(decode(""))
                    .append(nl);
        }
        sb.append(nl);
        // A log file is attached when anything succeeded or failed. A run with only skipped items,
        // for example 0 success, 4 skipped and 0 failed, sends the summary with a null list,
        // meaning no attachment.
        if (wefScanLogger.getSuccessCount() > 0
                || wefScanLogger.getFailedCount() > 0) {
            sb.append(decode(""));
            attachmentFileList = new ArrayList<File>();
            attachmentFileList.add(wefScanLogger.getLogFile());
        } else
            sb.append(decode(""));

        // Goes to the alert address through sendMail, which logs any delivery error.
        sendMail(subject, sb.toString(), attachmentFileList);

    }

} // END CLASS AlertMailer
