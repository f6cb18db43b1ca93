/*
 * Builds and emails alert and report messages for server events, failed access attempts, run
 * summaries and archive-folder reports. Most message bodies come from template files in the
 * configuration directory, and some are first written from built-in defaults when missing. The
 * single instance comes from getInstance; its private constructor registers it with
 * LoginAttemptTracker, which then calls recordAccess and isAllowed. Those methods compare failure
 * counts with thresholds from system properties and go through notifyIfEnabled, which logs each
 * event and mails it via sendAlertMail only when isAlertEnabled agrees. The only shared mutable
 * state is the instance and sentTimestamps, which sendStatusReport uses to throttle itself.
 */
package com.velronia.wefmanager.core;

import com.velronia.ajaxfe.audit.AuditLogger;
import com.velronia.errors.AppException;
import com.velronia.mail.attach.MimeParser;
import com.velronia.util.BitUtils;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkUtils;
import com.velronia.core.log.Logger2;
import com.velronia.process.parse.LabelParser;
import com.velronia.process.parse.UserAgent;
import com.velronia.sradef.util.LoginAttemptTracker;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.contract.LoginHandler;
import com.velronia.wefmanager.cache.ArchiveFolder;
import com.velronia.wefmanager.cache.UserFlagsCache;
import com.velronia.wefmanager.support.SessionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Sends alerts for various server events. This is a singleton object.
 */

public class AlertNotifier implements LoginHandler {

    /**
     * Event type codes 0 through 9, passed as the type argument to notifyIfEnabled, isAlertEnabled
     * and describeAlertType.
     */
    public final static int EVENT_TYPE_THREE = 3;
       public final static int EVENT_TYPE_ONE = 1;
       public final static int EVENT_TYPE_ZERO = 0;
       public final static int EVENT_TYPE_NINE = 9;
       
       /**
        * Maps a report key to the millisecond time it was last sent. sendStatusReport adds entries
        * here and purgeOldSendTimes removes them.
        */
       private Hashtable<String, Long> sentTimestamps = new Hashtable<String, Long> ();

    public final static int EVENT_TYPE_FIVE = 5;
    public final static int EVENT_TYPE_EIGHT = 8;
    public final static int EVENT_TYPE_SEVEN = 7;
    public final static int EVENT_TYPE_SIX = 6;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AlertNotifier instance = null;
    public final static int EVENT_TYPE_TWO = 2;
    public final static int EVENT_TYPE_FOUR = 4;

/**
 * Emails the host name, the local IP address and an absolute path under the configuration
 * directory, at most once per ten-minute window.
 */
public void sendStatusReport (){

       
       // Do not send two reports within ten minute
       Long ts = sentTimestamps.get (unnamed.L.m (""));
       
       // A report last sent 599,999 ms ago is still inside the window and returns here. At exactly
       // 600,000 ms the stored time equals the bound, the comparison is not greater, and a new
       // report goes out.
       if (ts != null && ts > System.currentTimeMillis () - (10 * 60 * 1000 /* 10 minutes */)){
           // Previous report was sent too recently
           return;
       }
       
       // Remember time and purge old send times
       sentTimestamps.put (unnamed.L.m (""), new Long (System.currentTimeMillis ()));
       // The new time is stored before purging, and purging drops only entries older than an hour,
       // so the fresh entry always survives.
       purgeOldSendTimes ();
       
       
       // Log the information
       Logger2.log (10000, unnamed.L.m (""), unnamed.L.m (""));

       // Only the file's path goes into the message. Constructing a File does not touch the disk,
       // so the file need not exist.
       File secretFile = new File (ServerSettings.getInstance ().getConfigFilePath (), unnamed.L.m (""));
       StringBuffer sb = new StringBuffer ();
       
       sb.append (unnamed.L.m (""))
       .append (NetworkUtils.getHostName2 ())
       .append (unnamed.L.m (""))
       .append (NetworkUtils.getLocalIpAddress ())
       .append (unnamed.L.m (""));
       
       String secretStr = secretFile.getAbsolutePath ();
       sb.append (unnamed.L.m (""))
       .append (unnamed.L.m (""))
       .append (secretStr)
       .append (unnamed.L.m (""))
       .append (unnamed.L.m (""));
       
       // sendMessage goes through sendAttachedMail with no attachments, to the recipient taken
       // from Settings.
       sendMessage (unnamed.L.m (""), sb.toString ());
}

    /**
     * Parses sourceLine into browser details with LabelParser, fills a template with them, and
     * emails the result. It returns without sending when the recipient address is invalid or bit
     * 128 of a settings value is clear.
     */
    public void sendFileReport (String msg, String sourceFile, String sourceLine){
        String emailTo = Settings.getInstance ().getString ("");
        if (! MimeParser.isValidAddress (emailTo)){
            Logger2.log (30000, this, unnamed.L.m ("") + emailTo);
            return ;
        }

        // The address check comes first, so an invalid address is logged even when this kind of
        // mail is switched off.
        if (!BitUtils.hasLongBits  (Settings.getInstance ().getLong (""), 128L)){
            // Do not send email unless bit 128 is set
            return;
        }
        
        // When the template file is missing, a default text is loaded and written to that path
        // before the file is read.
        File fileTemplate = new File (ServerSettings.getInstance ().getConfigFilePath () + unnamed.L.m (""));
        if (!fileTemplate.exists ()){
            // Make one if it doesn't exist
            String defalt = unnamed.L.m ("");
            // Catching Throwable means any failure to load or write the default, errors included,
            // is logged and ends the call without sending.
            try {
                FileUtils2.writeFile (fileTemplate, FileUtils2.loadText (defalt, 5000));
            } catch (Throwable e) {
                Logger2.log (40000, this, unnamed.L.m ("") + defalt + 
                        unnamed.L.m ("") + e.getMessage ());
                return;
            }
        }
        // Checking again covers a write that returned normally but left no file behind.
        if (!fileTemplate.exists ()){
            Logger2.log (40000, this, unnamed.L.m ("") );
            return;
        }
        
        try {
            String template = FileUtils2.readFile (fileTemplate);
            // System.getProperty returns the second argument when the property is unset, so the
            // sender then defaults to that text followed by sourceFile.
            String sendAddr = System.getProperty ("", unnamed.L.m ("") + sourceFile);
            
            LabelParser parser = new LabelParser (sourceLine);
            UserAgent ua = parser.parse ();
            
            // Hashtable rejects null values with a NullPointerException. A null msg is replaced by
            // an empty string, but a null from a UserAgent getter or sourceFile throws and is
            // logged by the Throwable clause below.
            Hashtable table = new Hashtable ();
            table.put (unnamed.L.m (""), (msg == null) ? "" : msg);
            table.put (unnamed.L.m (""), ua.getOs ());
            table.put (unnamed.L.m (""), ua.getUserAgent ());
            table.put (unnamed.L.m (""), ua.getBrowser ());
            table.put (unnamed.L.m (""), ua.getEngine ());
            table.put (unnamed.L.m (""), ua.getRaw ());
            table.put (unnamed.L.m (""), sourceFile);
            table.put (unnamed.L.m (""), FileUtils2.getTimestamp ());
            table.put (unnamed.L.m (""), NetworkUtils.getHostName2 ());

            
            String text = FileUtils2.fillTemplate (template, table, unnamed.L.m (""));
            new EmailSender ().sendEmailSafely (emailTo, sendAddr, text);
        } catch (IOException e) {
            // An IOException, such as a failed template read, is logged by message only. Any other
            // Throwable is logged with its class name and stack trace.
            Logger2.log (40000, this, unnamed.L.m ("") + e.getMessage ());
        } catch (Throwable e) {
            Logger2.log (40000, this, unnamed.L.m ("") + e.getClass ().getName () + unnamed.L.m ("") + e.getMessage (), e);
        }
     }
    
    
    /**
     * Decides per type whether mail is sent. Types 0 and 1 need a non-empty recipient setting,
     * types 2, 3, 4 and 9 each read a boolean setting, types 5 to 8 always pass, and any other
     * value fails.
     */
    private boolean isAlertEnabled (int type) {
        // Check if this type of message has to be sent
        switch (type) {
            case EVENT_TYPE_ONE:
                String emailTo = Settings.getInstance ().getString (unnamed.L.m (""));
                if (emailTo.equals ("")){
                    return false;    
                }
                return true;
    
            case EVENT_TYPE_TWO:
                return Settings.getInstance ().getBoolean (unnamed.L.m (""));
                        
            case EVENT_TYPE_THREE:
                return Settings.getInstance ().getBoolean (unnamed.L.m (""));
            // Types 5 to 8 need no setting and are always enabled.
            case EVENT_TYPE_FIVE:
            case EVENT_TYPE_SIX:
            case EVENT_TYPE_SEVEN:
            case EVENT_TYPE_EIGHT:
                return true;
                
            case EVENT_TYPE_NINE:
                return Settings.getInstance ().getBoolean ("");
                            
            case EVENT_TYPE_FOUR:
                return Settings.getInstance ().getBoolean (unnamed.L.m (""));
    
            case EVENT_TYPE_ZERO:
                String s = unnamed.L.m ("") ;
                String emailTo0 = Settings.getInstance ().getString (s);
        
                if (emailTo0.equals ("")){
                    return false;    
                }
    
                return true;
                    
            // An unknown type such as 10 or -1 returns false, so notifyIfEnabled logs it and sends
            // nothing.
            default:
                return false;
        }
    }
    
    /**
     * Sends a periodic report for the given archive folder.
     * 
     * @param f archive folder the report is about
     * @param recipient recipient placed in the report text
     * @param days number of days covered by the report
     */
    
        public void sendPeriodicReport (ArchiveFolder f, String recipient, int days){
            // Loads the template by name and file from the configuration directory. A null or
            // empty result is logged and stops the report.
            String templateFileName = unnamed.L.m ("");
            String template = FileUtils2.readTemplate (templateFileName, new File (ServerSettings.getInstance ().getConfigFilePath (), unnamed.L.m ("")));
            
            if (template == null || template.isEmpty ()){
                Logger2.log (40000, this, unnamed.L.m ("") + templateFileName + unnamed.L.m (""));
                return ;
            }
    
            // Compute time before x days
            long looker = System.currentTimeMillis () - 86400000L * days;
    
            Hashtable table = new Hashtable ();
            table.put ("", f.getDescription ());
            table.put (unnamed.L.m (""), FileUtils2.formatDate (looker));
            table.put (unnamed.L.m (""), "" + days);
            table.put (unnamed.L.m (""), recipient);
    
            try {
                // If building the URL fails, the placeholder gets an empty string so the template
                // can still be filled and sent.
                String labels = SessionManager.buildBaseUrl (true, false);
                table.put (unnamed.L.m (""), labels);
            } catch (AppException e) {
                Logger2.log (30000, this, unnamed.L.m ("") + e.getMessage ());
                table.put (unnamed.L.m (""), "");
            }
           
            String email = FileUtils2.fillTemplate (template, table, unnamed.L.m (""));
            
            // Send email
            String subj = System.getProperty ("", unnamed.L.m (""));
            // The folder alias is used as the recipient address. The subject comes from a system
            // property or its default, and no attachments are sent.
            sendMailWithAttachments (f.getAlias (), subj, email, null);
        }
        
        /**
         * Validates the recipient, makes sure the template file exists the same way sendFileReport
         * does, then fills it with the text and a report name from Settings and emails it.
         */
        public void sendTo (String text, String recipient){
            if (!MimeParser.isValidAddress (recipient)){
                Logger2.log (30000, this, unnamed.L.m ("") + recipient + 
                        unnamed.L.m (""));
                return ;
            }
    
            File file = new File (ServerSettings.getInstance ().getConfigFilePath () + unnamed.L.m (""));
            if (!file.exists ()){
                // Make one if it doesn't exist
                String def = unnamed.L.m ("");
                try {
                    FileUtils2.writeFile (file, FileUtils2.loadText (def, 5000));
                } catch (Throwable e) {
                    Logger2.log (40000, this, unnamed.L.m ("") + def + 
                            unnamed.L.m ("") + e.getMessage ());
                    return;
                }
            }    
            
            // Checking again catches a default write that produced no file.
            if (!file.exists ()){
                Logger2.log (40000, this, unnamed.L.m ("") );
                return;
            }
            
            try {
                // Read email template 
                String template = FileUtils2.readFile (file);
    
                // Get sender and user provided info
                String sender = System.getProperty ("", unnamed.L.m (""));
                String reportName = Settings.getInstance ().getString ("");
    
                Hashtable table = new Hashtable ();
                // A null text becomes an empty string because Hashtable does not accept null
                // values.
                table.put (unnamed.L.m (""), (text == null) ? "" : text);
                table.put (unnamed.L.m (""), reportName);
                
                String msg = FileUtils2.fillTemplate (template, table, unnamed.L.m (""));
                
                EmailSender eSender = new EmailSender ();
                eSender.sendEmailSafely (recipient, sender, msg);
                
            } catch (IOException e) {
                // Only IOException is caught here, so runtime exceptions from filling or sending
                // reach the caller.
                Logger2.log (40000, this, unnamed.L.m ("") + e.getMessage ());
            }
        }
    
    /**
     * Sends description of an event.
     * 
     * @param r request the event belongs to
     * @param eventType type of event, one of the EVENT_TYPE constants
     * @param text description of the event
     * @param extraInfo other relevant information
     */
    private void sendAlertMail (HttpServletRequest r, int eventType, String text, String extraInfo){

        // This settings value is used as both the recipient and the sender in the sendEmail call
        // below.
        String to = Settings.getInstance ().getString ("");
        String subject = unnamed.L.m ("");
        
        try {
            File templateFile = new File (ServerSettings.getInstance ().getConfigFilePath () + unnamed.L.m (""));
            // On first use a default template is built from fixed lines joined by CRLF and saved.
            // Later calls read the saved file, so edits made to it are kept. The capacity of 351
            // is only an initial size; StringBuffer grows as needed.
            if (!templateFile.exists ()){
                // Make one if it doesn't exist
                StringBuffer defalt = new StringBuffer (351);

                defalt.append (unnamed.L.m (""))
                    .append ("\r\n");

                defalt.append (unnamed.L.m (""))
                    .append ("\r\n");

                defalt.append ("\r\n");

                defalt.append (unnamed.L.m (""))
                    .append ("\r\n");

                defalt.append (unnamed.L.m (""))
                    .append ("\r\n");

                defalt.append (unnamed.L.m (""))
                    .append ("\r\n");

                defalt.append (unnamed.L.m (""))
                    .append ("\r\n");

                defalt.append (unnamed.L.m (""));
                FileUtils2.writeFile (templateFile, defalt.toString ());
            }
            
            String template = FileUtils2.readFile (templateFile);
            
            Hashtable table = new Hashtable ();            
            // The tokens are the client address of the request, a timestamp, extraInfo, the type
            // description from describeAlertType and the event text.
            table.put (unnamed.L.m (""), ClientAddressResolver.getClientAddress (r));
            table.put (unnamed.L.m (""), FileUtils2.getTimestamp ());
            table.put (unnamed.L.m (""), extraInfo);
            
            String alert = describeAlertType (eventType);
            table.put (unnamed.L.m (""), alert);
            table.put (unnamed.L.m (""), text);
            
            // This method fills the template with replaceTokens, unlike the other senders, which
            // use fillTemplate.
            String msg = FileUtils2.replaceTokens (template, table);
            
            EmailSender eSender = new EmailSender ();
            eSender.sendEmail (to, unnamed.L.m (""), to, "", "", subject, msg, null, false, true, true);

        } catch (FileNotFoundException e) {
            Logger2.log (40000, this, e.getMessage ());
        } catch (IOException e) {
            Logger2.log (40000, this, e.getMessage ());
        } catch (AppException e) {
            Logger2.log (40000, this, e.getMessage (), e);
        } 
        
    }

    /**
     * 
     * @param r request the event belongs to
     * @param type type of event to be declared
     * @param text description to be added in the message
     * @param extraInfo other relevant information
     * @return true if the alert type is enabled and the message was handed over; false otherwise
     */
    public boolean notifyIfEnabled (HttpServletRequest r, int type, String text, String extraInfo){
        
        // Every event is logged at level 10000, whether or not mail is enabled for its type.
        String ut = describeAlertType (type);
        ut = FileUtils2.pad (ut, 15, ' ');  // pad type description to 15 characters
        
        
        String m = unnamed.L.m ("") + ut + unnamed.L.m ("") + text; 
        
        Logger2.log (10000, unnamed.L.m (""), m);
        
        // The result tells only whether mailing was attempted. sendAlertMail handles its own
        // errors, so true is returned even if sending failed.
        if (isAlertEnabled (type)){
            
            Logger2.log (20000, this, unnamed.L.m (""));
            sendAlertMail (r, type, text, extraInfo);
            return true;
        } else {
            Logger2.log (20000, this, unnamed.L.m (""));            
            return false;
        }
    }

    
    /**
     * Tracks the outcome of an event.
     *
     * @param r Request context
     * @param event Name of the event
     * @param extramData Extra information about the event
     * @param success Whether the transaction was successful or failure
     * @param failedCount Number of failure counts
     * @param reflectInRecentFailsOnly if true, nothing is done
     */
    @Override
    public void recordAccess (HttpServletRequest r, String event, String extramData, boolean success, int failedCount, boolean reflectInRecentFailsOnly) {

        // With this flag set, the call returns before any alert or audit happens.
        if (reflectInRecentFailsOnly){
            return;
        }
        

        // Alert only if failed count reaches a threshold
       
        final String SYSTEM_PROP = "";
        
        if (!success){
            // Alert by email, if specified
            int threshold = Integer.parseInt (System.getProperty (SYSTEM_PROP, unnamed.L.m ("")));
            
            // With threshold 3, failed counts of 3, 4 and 5 each trigger a notification.
            // isAllowed, by contrast, notifies only when the count is exactly equal.
            if (failedCount >= threshold){
                String msg = unnamed.L.m ("") + event;    
                // Type 0 is sent only when its recipient setting is non-empty, as checked in
                // isAlertEnabled.
                notifyIfEnabled (r, AlertNotifier.EVENT_TYPE_ZERO, msg, event);
            }
            
        }
        
        // Both outcomes are audited with level 1. Only a success also touches the event in
        // UserFlagsCache.
        if (success){
            AuditLogger.getInstance ().audit (r, 1, event + unnamed.L.m (""));
            UserFlagsCache.getInstance ().touch (event);
        } else {
            AuditLogger.getInstance ().audit (r, 1, event + unnamed.L.m (""));
        }
    }
    
    /**
     * Describe event type for alert notification. Used within notification mail.
     * @param type
     * @return description of the event type
     */
    private String describeAlertType (int type){
        // Types 5 and 8 have no case here and get an empty description from the default branch,
        // although isAlertEnabled treats them as enabled.
        switch (type){
        
            case EVENT_TYPE_ONE:
                return unnamed.L.m ("");
                
            case EVENT_TYPE_ZERO:
                // Used by onEvent
                String s = unnamed.L.m ("") ;
                return s;

            case EVENT_TYPE_TWO:
                return unnamed.L.m ("");

            case EVENT_TYPE_THREE:
                return unnamed.L.m ("");
                
            case EVENT_TYPE_FOUR:
                return unnamed.L.m ("");
            case EVENT_TYPE_SIX:
                return unnamed.L.m ("");
            case EVENT_TYPE_SEVEN:
                return unnamed.L.m ("");
                
            case EVENT_TYPE_NINE:
                return unnamed.L.m ("");
            
            default:
                return "";
        }
    }
    
    
    /**
     * The first call creates the instance, and its constructor registers it with
     * LoginAttemptTracker.
     */
    public static AlertNotifier getInstance (){
        if (AlertNotifier.instance == null ){
            instance = new AlertNotifier ();    
        }
        
        return instance;
    }

    /**
     * Sends to the recipient from Settings, using it as the sender as well. attachments may be
     * null. An AppException is logged together with the subject and not rethrown.
     */
    private void sendAttachedMail (String subjectLine, String msg, List<File> attachments){
        
        String sentTo = Settings.getInstance ().getString ("");

        try {
            new EmailSender ().sendEmail (sentTo, unnamed.L.m (""), sentTo, "", "", subjectLine, msg, attachments, false, true, true);
            
        } catch (AppException e) {
            Logger2.log (40000, this, unnamed.L.m ("") + subjectLine + unnamed.L.m ("") + e.getMessage ());
        }
        
    }
    
    /**
     * Sends details of the installation
     *
     */
    
    public void sendSystemInfo (){
        // Adds the common report header, the license store file path, its creation date and its
        // host name, then sends it with no attachment.
        String s = unnamed.L.m ("");
        StringBuilder sb = new StringBuilder (buildReportHeader ());
        sb.append (unnamed.L.m (""))
          .append (LicenseStore.getInstance ().getStoreFile ().getAbsolutePath ())
          .append (unnamed.L.m (""))
          .append (unnamed.L.m (""))
          .append (unnamed.L.m ("")).append (FileUtils2.formatDate (LicenseStore.getInstance ().getCreationDate ())).append ("\r\n")
          .append (unnamed.L.m ("")).append (LicenseStore.getInstance ().getHostName ());
        
        sendMessage (s, sb.toString ());
    }
    
    /**
     * Notifies once per run of failures: mail goes out only when failCount equals the threshold.
     * The result is true whenever failCount is at or above the threshold and the type is enabled.
     * With threshold 5, count 4 returns false, count 5 mails and may return true, and count 6 may
     * return true without mailing.
     */
    @Override
    public boolean isAllowed (HttpServletRequest r, String msgId, String level, int failCount, boolean countMatch){
        
        // With countMatch set, the message is built from msgId and sent as type 9.
        if (countMatch){
            // Alert only if failed count equals a threshold
           
            final String SYSTEM_PROP = "";
    
            int threshold = Integer.parseInt (System.getProperty (SYSTEM_PROP, unnamed.L.m ("")));
                
            if (failCount == threshold){
                String msg = unnamed.L.m ("") + msgId + 
                        unnamed.L.m ("") + unnamed.L.m ("");    
                notifyIfEnabled (r, AlertNotifier.EVENT_TYPE_NINE, msg, msgId);
            } 
            
            if (failCount >= threshold && isAlertEnabled (AlertNotifier.EVENT_TYPE_NINE)){
                return true;
            } else {
                return false;   
            }
        } 
        
    
        // Alert only if failed count equals a threshold
       
        final String SYSTEM_PROP = "";
        
        
        // Alert by email, if specified
        int threshold = Integer.parseInt (System.getProperty (SYSTEM_PROP, unnamed.L.m ("")));
        
        // Without countMatch, the message carries the client address of the request and is sent as
        // type 1.
        if (failCount == threshold){
            String msg = unnamed.L.m ("") + ClientAddressResolver.getClientAddress (r) + 
                    unnamed.L.m ("") + unnamed.L.m ("");    
            notifyIfEnabled (r, AlertNotifier.EVENT_TYPE_ONE, msg, msgId);
        } 
        
        if (failCount >= threshold && isAlertEnabled (AlertNotifier.EVENT_TYPE_ONE)){
            return true;
        } else {
            return false;   
        }
    }

    @Override
    public String getSessionKey (){
        // The key is returned by LoginAttemptTracker's handler contract.
        return unnamed.L.m ("");
    }
    

    private void sendMessage (String subjectLine, String msg){
        // Send an email message with no attachment
        sendAttachedMail (subjectLine, msg, (List) null);
    }
    
    /**
     * Sends a summary of a completed run. The log file is attached when
     * the error or warning count is positive.
     *
     * @param summary the run to be reported
     */
    public void sendRunSummary (ScanLogger summary){
        // Builds the report body from the start and end times and the failed, success and other
        // counts, joined by CRLF. The skipped count appears only when it is positive.
        String line = "\r\n";
        String subject = unnamed.L.m ("");
        
        StringBuffer sb = new StringBuffer ();
        sb.append (buildReportHeader ())
        .append (unnamed.L.m ("")).append (line).append (line)
        .append (unnamed.L.m ("") + FileUtils2.formatDate (summary.getStartTime ())).append (line)
        .append (unnamed.L.m ("") + FileUtils2.formatDate (summary.getEndTime ())).append (line)
        .append (unnamed.L.m ("") + summary.getFailedCount ()).append (line)
        .append (unnamed.L.m ("") + summary.getSuccessCount ()).append (line)
        .append (unnamed.L.m ("") + summary.getOtherCount ()).append (line);
        
        if (summary.getSkippedCount () > 0){
            sb.append (unnamed.L.m ("") + summary.getSkippedCount ()).append (line);
        }
        
        // A positive other count adds an extra block of lines to the body.
        if (summary.getOtherCount () > 0){
            sb.append (line)
            .append (unnamed.L.m (""))
            .append (line);
            sb.append (unnamed.L.m (""));
            sb.append (line)
            .append (unnamed.L.m (""))
            .append (line);
        }
        sb.append (line);
        
        List<File> attachments = null;
        // The log file is attached when the failed or other count is positive. For example, failed
        // 0 and other 2 attaches it, while 0 and 0 adds a line to the body and sends no
        // attachment.
        if (summary.getFailedCount () <= 0 && summary.getOtherCount () <= 0){
            sb.append (unnamed.L.m (""));
        } else {
            // Attach the log file
            sb.append (unnamed.L.m (""));
            attachments = new ArrayList<File> ();
            attachments.add (summary.getLogFile ());
        }
        
        sendAttachedMail (subject, sb.toString (), attachments);
    }
    

/**
 * Private, so instances come only from getInstance. It registers this object as a handler and sets
 * the tracker's enabled state from a boolean setting.
 */
private AlertNotifier (){
    // Register this class with CacheRegistry
    LoginAttemptTracker.getInstance ().addHandler (this);

    // Turn caching on/off based on Settings
    LoginAttemptTracker.getInstance ().setEnabled (Settings.getInstance ().getBoolean (""));
       
   
}

    /**
     * Builds a generic report header that can be included in the 
     * body of many email reports.
     * 
     * @return created report header
     */
    public String buildReportHeader (){
        
        // Lines are joined by CRLF. The header includes the host name and the local IP address and
        // ends with a blank line, so the text that follows starts on its own line.
        String ret = "";
        String line = "\r\n";
        
        StringBuffer sb = new StringBuffer ();
        
        sb.append (unnamed.L.m (""))
        .append (line)
        .append (unnamed.L.m (""))
        .append (line);
        
        sb.append (unnamed.L.m ("")).append (NetworkUtils.getHostName2 ()).append (line);
        sb.append (unnamed.L.m ("")).append (NetworkUtils.getLocalIpAddress ()).append (line);
        sb.append (unnamed.L.m (""))
        .append (line)
        .append (line);

        ret = sb.toString ();
        
        return ret;
    }
    
    
    
    /**
     * Purges send times older than one hour from the in-memory cached list. 
     * The alerting logic only looks at the last ten minutes, so older
     * entries are not needed.
     */

    private void purgeOldSendTimes (){
        // Keys to drop are gathered first and removed afterwards, so removal stays separate from
        // the walk over the keys.
        Enumeration enu = sentTimestamps.keys ();
        List<String> purgeList = new ArrayList<String> ();
        
        while (enu.hasMoreElements ()){
            String key = (String) enu.nextElement ();
            Long ts = sentTimestamps.get (key);
            // An entry sent 3,600,001 ms ago is removed. One sent exactly 3,600,000 ms ago is
            // kept, because the comparison is strict.
            if (ts != null && ts < System.currentTimeMillis () - 60 * 60 * 1000){
                // Purge items older than one hour
                purgeList.add (key);
            }
            
        }
        
        for (int i=0; i<purgeList.size (); i++){
            String key = purgeList.get (i);
            sentTimestamps.remove (key);
        }
    }

    
    /**
     * Send mail with any number of attachments
     */
        public void sendMailWithAttachments (String toAddr, String subject, String msg, List<File> attachments){

            // The sender comes from Settings and no CC is given. A failure is logged with the
            // recipient and subject and not rethrown.
            String from = Settings.getInstance ().getString ("");
            String ccs = "";
    
            try {
                new EmailSender ().sendEmail (from, unnamed.L.m (""), toAddr, ccs, "", subject, msg, attachments, true, true, true);
                
            } catch (AppException e) {
                Logger2.log (40000, this, unnamed.L.m ("") + toAddr + 
                        unnamed.L.m ("") + subject + 
                        unnamed.L.m ("") + e.getMessage ());
            }
        }

        /**
         * Sends a report of the provided log lines for the last few days.
         * 
         * @param f archive folder the report is about
         * @param providedLines log lines to include in the report
         * @param days number of days covered by the report
         */
        
            public void sendPeriodicLogReport (ArchiveFolder f, List<String> providedLines, int days){
                
                // Do nothing unless the feature is enabled
                String dLog = System.getProperty ("", unnamed.L.m (""));
                if (dLog.equalsIgnoreCase ("")){
                    return; // Not enabled
                }
                String templateFileName = unnamed.L.m ("");
                // The template comes from the configuration directory, and a null or empty result
                // stops the report with a log entry.
                String template = FileUtils2.readTemplate (templateFileName, new File (ServerSettings.getInstance ().getConfigFilePath (), unnamed.L.m ("")));
                
                if (template == null || template.isEmpty ()){
                    Logger2.log (40000, this, unnamed.L.m ("") + templateFileName + unnamed.L.m (""));
                    return ;
                }
        
                // Compute time before x days
                
                long since = System.currentTimeMillis () - (days * 24L * 60L * 60L * 1000L);
                
                Hashtable table = new Hashtable ();
                table.put ("", f.getDescription ());
                table.put (unnamed.L.m (""), FileUtils2.formatDate (since));
                table.put (unnamed.L.m (""), "" + days);
                // The provided lines are joined with CRLF into a single placeholder value.
                table.put (unnamed.L.m (""), FileUtils2.join (providedLines, "\r\n"));
        
                // Add activity statistics
                try {
                    // Obtain activity counts
                    String labels = SessionManager.buildBaseUrl (true, false);
                    table.put (unnamed.L.m (""), labels);
                } catch (AppException e) {
                    Logger2.log (30000, this, unnamed.L.m ("") + e.getMessage ());
                    table.put (unnamed.L.m (""), "");
                }
               
        
                String email = FileUtils2.fillTemplate (template, table, unnamed.L.m (""));
                
                // Send email
       
                String templateStr = System.getProperty ("", unnamed.L.m (""));
                // The subject comes from a system property or its default, with a token replaced
                // by the number of days.
                String subj = templateStr.replace (unnamed.L.m (""), ""+days);
                sendMailWithAttachments (f.getAlias (), subj, email, null);
            }
}
