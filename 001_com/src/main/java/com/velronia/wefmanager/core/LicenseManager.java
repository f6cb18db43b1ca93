/*
 * Fetches license details from a remote service, caches the expiry, and enforces it. The single
 * instance starts a background thread on construction and on reset; that thread refreshes the
 * expiry and then runs enforceLicense. requestLicense fills a template with the license key and
 * machine id. fetchWithRetry calls it up to twice, and fetchExpiry parses the result as XML into
 * licenseExpiry and statusCode, which enforceLicense and checkExpiry later read.
 * applyLicenseAttributes fetches separately to put price and status onto a servlet request.
 */
package com.velronia.wefmanager.core;

import com.velronia.sradef.cache.BackupManager;
import com.velronia.sradef.cache.StatusReporter;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkUtils;
import com.velronia.util.Tokenizer;
import com.velronia.lookup.XmlSettings;
import com.velronia.wefmanager.listing.LabelBuilder;
import com.velronia.wefmanager.listing.LicenseState;
import com.velronia.core.log.Logger2;
import com.velronia.errors.AppException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class LicenseManager implements StatusReporter
{
   /**
    * Time of the last fetch made by refreshExpiry, whether or not it succeeded; zero, at start or
    * after resetLastRefresh, makes the next call fetch.
    */
   private long lastRefresh = 0;
   /**
    * Last value from fetchExpiry: an epoch-millisecond time, -2 when no content came back, or -1
    * when the content was unusable.
    */
   private long licenseExpiry;

   /**
    * Status code from the most recent response, or -1 if none was usable
    */
   private int statusCode;

   /**
    * Time enforceLicense last got past its early checks; used to hold it to one run per 11 hours.
    */
   private long lastAttempt;

   private static LicenseManager instance = null;

   /**
    * Makes at most two attempts. An IOException on the first is logged, followed by a one-second
    * pause and one retry. A null result from requestLicense is returned at once without a retry.
    */
   private String fetchWithRetry (int retrycount)
   {
      String content = null;
      try {
         content = requestLicense (retrycount);
      } catch (IOException ioe) { Logger2.log(40000, this, unnamed.L.m("") + ioe.getMessage ());
      // An interrupt during the pause is swallowed, so the retry still runs.
      try { Thread.sleep(1000); } catch (InterruptedException ie) { }
         try {
            content = requestLicense (retrycount);
         } catch (IOException ioe2) { Logger2.log(40000, this, unnamed.L.m("") + ioe2.getMessage ()); }
      }
      return content;
   }

   public static LicenseManager getInstance ()
   {
      if (instance == null) {
         instance = new LicenseManager ();
      }
      return instance;
   }

   /**
    * Writes three header lines, the second carrying the host name, then a blank line that
    * separates the header from the body.
    */
   private void appendHeader (StringBuffer sb, String NL)
   {
      sb.append (unnamed.L.m("")).append (NL);
      sb.append (unnamed.L.m("")).append (NetworkUtils.getHostName2 ()).append (unnamed.L.m("")).append (NL);
      sb.append (unnamed.L.m("")).append (NL);
      sb.append (NL);
   }

   /**
    * Fields keep their defaults, with licenseExpiry at zero, until the background thread has run.
    */
   private LicenseManager ()
   {
      startAsyncCheck ();
   }

   @Override public void reset ()
   {
      startAsyncCheck ();
   }

   /**
    * Returns null when the machine id or license key is blank, when the machine id has fewer than
    * three tokens, or when the engine count read from it is above zero. A positive force adds one
    * extra template entry carrying its value.
    */
   private String requestLicense (int force) throws IOException
                                                    {
      String MACHINE_UUID = Settings.getInstance ().getString (
         "");
      String LICENSE_KEY = Settings.getInstance ().getString (
         FileUtils2.readFile (unnamed.L.m("")));
      if (MACHINE_UUID == null || MACHINE_UUID.trim ().length () == 0
            || LICENSE_KEY == null || LICENSE_KEY.trim ().length () == 0) {
         return null;
      }
      String URL = LabelBuilder.getInstance ().buildText (false)
            + FileUtils2.readFile (unnamed.L.m(""));
      Tokenizer tokens = new Tokenizer (MACHINE_UUID, "");
      if (tokens.countTokens() < 3) {
         return null;
      }
      // A non-numeric token here throws NumberFormatException, which fetchWithRetry does not
      // catch.
      int noOfEngines = Integer.parseInt (tokens.getToken (3));
      if (noOfEngines > 0) {
         return null;
      }
      Map<String, String> map =new HashMap<>();
      map.put (unnamed.L.m(""), LICENSE_KEY);
      map.put (unnamed.L.m(""), MACHINE_UUID);
      map.put (unnamed.L.m(""), "");
      if (force > 0) {
         map.put (unnamed.L.m(""), "" + force);
      }
      return (FileUtils2.fillTemplate (URL, map));
   }

   /**
    * Returns false straight away under an override, and for any expiry of 1000 or less, which
    * includes the 1000 that refreshExpiry returns for levels needing no check. With sendEmail the
    * result is true inside a window of 15 days either side of now; without it, true once the
    * expiry has passed.
    */
   public boolean checkExpiry(boolean sendEmail) throws AppException {
      if (new LicenseChecker ().isOverride()) {
return false;
      }
long expiry= refreshExpiry(false);
if (expiry <= 1000) {
	return false;
}
if (expiry == -2) {
   throw new AppException (unnamed.L.m(""));
} else if (expiry == -1) {
   throw new AppException (unnamed.L.m(""));
}

if (sendEmail) {
   // Within 15 days before or after now
   long windowStart = System.currentTimeMillis() - 15 * 24 * 60 * 60 * 1000L;
   long windowEnd = System.currentTimeMillis() + 15 * 24 * 60 * 60 * 1000L;
   if (expiry > windowStart && expiry < windowEnd) {
      return true;
   }
} else if(expiry < System.currentTimeMillis ()) {
   return true;
}
return false;
                                                     }
   /**
    * Fetches the license details and exposes them to the request as attributes.
    */
   public boolean applyLicenseAttributes(HttpServletRequest req, int retrycount) {
      // Returns true without fetching under an override, and false when no content could be
      // obtained.
      if (new LicenseChecker ().isOverride()) {
return true;
      }
      String content = fetchWithRetry (retrycount);
      if (content == null) {
Logger2.log(20000, this, unnamed.L.m(""));
return false;
      }
      // The raw response is logged only when a request parameter has one particular value.
      if (req.getParameter (unnamed.L.m(""))!=null && req.getParameter (unnamed.L.m("")).equals ("")) {
      Logger2.log(20000, this, unnamed.L.m("")
               + FileUtils2.SEPARATOR + content + FileUtils2.SEPARATOR
               + unnamed.L.m(""));
      }
      XmlSettings dico = new XmlSettings (content);
      String status = dico.getValue (unnamed.L.m(""));

      // If the price can't be parsed it stays 0, and any discount applied to 0 leaves 0.
      float price = 0;
      try {
         price = Float.parseFloat (dico.getValue (unnamed.L.m("")));
      } catch (NumberFormatException nfe) {
         Logger2.log(40000, this, unnamed.L.m("") + FileUtils2.SEPARATOR + unnamed.L.m("")
               + FileUtils2.SEPARATOR + content + FileUtils2.SEPARATOR + unnamed.L.m(""));
      }
      // Apply discount
      try {
         float discount = Float.parseFloat (dico.getValue (unnamed.L.m("")));
         if (discount > 0) {
            // Example: a price of 200 with a discount of 15 gives 200 - 200 * 15 / 100 = 170. A
            // discount of zero or less leaves the price unchanged.
            price -= price * discount / 100;
         }
      } catch (NumberFormatException nfe) {
Logger2.log(40000, this, unnamed.L.m("")+dico.getValue (unnamed.L.m("")));
      }
      req.setAttribute (unnamed.L.m(""), FileUtils2.formatFloat (price));

      req.setAttribute ("", Settings.getInstance ().getString (""));
      req.setAttribute (unnamed.L.m(""), dico.getValue (unnamed.L.m("")));
      req.setAttribute("", Settings.getInstance ().getString (""));
      // The status attribute is chosen by matching three known values, ignoring case, and falls
      // back to a fourth for anything else.
      if ( (status.equalsIgnoreCase (unnamed.L.m(""))) ) {
         req.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
      } else if ((status.equalsIgnoreCase (unnamed.L.m(""))) ) {
         req.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
      } else if ((status.equalsIgnoreCase (unnamed.L.m(""))) ) {
         req.setAttribute(unnamed.L.m(""), unnamed.L.m(""));
         new LicenseChecker ().clearState();                 // clear the state
      } else {
         req.setAttribute ( unnamed.L.m(""), unnamed.L.m(""));
      }
return true;
   }

   public long getLastRefresh() {
      return lastRefresh;
   }

   /**
    * Returns early when statusCode is below 400, which covers -1 for no usable status, or when it
    * is at or above the BackupManager base version. It also returns early if it ran within 11
    * hours or if a certain file exists. Otherwise it shuts the process down once the deadline has
    * passed, or else mails a report.
    */
   private void enforceLicense () {
      if (statusCode < 400 || statusCode >= BackupManager.getInstance ().getBaseVersion()) {
return;
      }
      // At most one attempt every 11 hours
      if (lastAttempt > System.currentTimeMillis() - 11 * 60 * 60 * 1000) {
return;
      }
      if (new File(unnamed.L.m("")).exists ()) {
return;
      }
      // Set before the marker and report steps, so this attempt counts toward the throttle
      // whatever happens next.
      lastAttempt = System.currentTimeMillis();
      File file = new File (ServerSettings.getInstance ().getConfigFilePath() + unnamed.L.m("")
            + statusCode + unnamed.L.m(""));
      // Deadline is ten days after the marker file for this status code was first written
      long expiry = 0;
      if (file.exists()) {
         // The deadline comes from the marker's modification time, not its contents, so touching
         // the file moves it. Ten days is 864,000,000 ms.
         expiry = file.lastModified() + 10 * 24 * 60 * 60 * 1000;
      } else {
         expiry = System.currentTimeMillis () + 10 * 24 * 60 * 60 * 1000;
         FileUtils2.writeFile(file, "" + expiry);
      }
      // A marker written just now puts the deadline ten days ahead, so shutdown only happens on a
      // later run after those ten days.
      if (expiry < System.currentTimeMillis ()) {
         Runnable r = new Runnable (){
            @Override public void run () {
               // The process keeps running for ten more minutes and then exits with status 10.
               // This method returns right after starting the thread, so no report is sent on this
               // path.
               FileUtils2.sleep(10 * 60 * 1000);
      Logger2.log(40000, this,  FileUtils2.readFile(unnamed.L.m(""), null));
               System.exit (10);
            }
         };
         // Create a separate thread for shutting down this process
         Thread t = new Thread (r);
         t.start ();
         return;
      }
      String receivers = FileUtils2.readFile (unnamed.L.m(""), null);
      StringBuffer sb = new StringBuffer ();
      appendHeader (sb, "\r\n");
      String body = null;
      try {
         body = FileUtils2.readFileOrThrow(FileUtils2.readFile (unnamed.L.m(""), null));
      } catch (AppException ae) {
         // If the template body can't be read, a fixed fallback text is used, so a report is still
         // sent.
         body = unnamed.L.m("");
      }
      Hashtable dict = new Hashtable ();
      dict.put (unnamed.L.m(""), FileUtils2.formatDate(licenseExpiry));
      dict.put (unnamed.L.m(""), "" + statusCode);
      dict.put (unnamed.L.m(""), "" + BackupManager.getInstance ().getBaseVersion ());
      dict.put (unnamed.L.m(""), FileUtils2.formatDate(expiry));
      sb.append (FileUtils2.fillTemplate(body, dict, unnamed.L.m("")));
      UsageReporter.getInstance ().sendReport (receivers, sb.toString ());
   }

   /**
    * License levels below 2, or exactly 100, return 1000 and leave the cached values untouched.
    * Otherwise it fetches when forced or when the last fetch is over 24 hours (86,400,000 ms) old,
    * and in every other case returns the cached licenseExpiry.
    */
   public long refreshExpiry (boolean force) {
         int licenseMode = LicenseState.getInstance ().getLevel ();
         if (licenseMode < 2 || licenseMode == 100) {
return 1000;
         }
         // Refresh at most once a day unless forced
         if (force || lastRefresh < System.currentTimeMillis() - 24 * 60 * 60 * 1000) {
            // Passing 0 leaves the optional force entry out of the request.
            licenseExpiry = fetchExpiry (0);
            lastRefresh = System.currentTimeMillis ();
         }
         return licenseExpiry;
   }

   /**
    * Every call starts a new thread; earlier threads are not awaited or stopped.
    */
   private void startAsyncCheck () {
      Runnable r = new Runnable (){
         @Override public void run () {
            refreshExpiry (false);
            enforceLicense ();
         }
      };
      Thread t = new Thread (r);
      t.start ();
   }

   @Override
   public String describeStatus () {
      return unnamed.L.m("");
   }

   /**
    * Makes the next refreshExpiry call fetch even when force is false.
    */
   public void resetLastRefresh() {
      lastRefresh = 0;
   }

   /**
    * Reads the status code from the parsed response and stores it in
    * {@link #statusCode}, or -1 if it is missing or out of range.
    */
   private void parseStatus (XmlSettings dico) {
      String strStatusCode = dico.getValue (unnamed.L.m(""));
      String strStatus = dico.getValue (unnamed.L.m(""));
      // Reset first, so every early return leaves -1. A code is kept only when strictly above 400
      // and below the base version: 403 is kept, 400 is not.
      statusCode = -1;
      if (!strStatus.equals (unnamed.L.m(""))) {
         return;
      }
      if (!FileUtils2.isNumeric(strStatusCode)) {
         return;
      }
      try {
         int code = Integer.parseInt (strStatusCode);
         if (code > 400 && code < BackupManager.getInstance ().getBaseVersion ()) {
            statusCode = code;
         }
      } catch (NumberFormatException nfe) { }
   }

   /**
    * Returns -2 when no content came back. It returns -1 when the expiry field doesn't parse or
    * the status matches neither accepted value.
    */
   private long fetchExpiry (int retrycount) {
      String content = fetchWithRetry (retrycount);
      if (content == null) {
return -2;
      }
      XmlSettings dico = new XmlSettings (content);
   // Runs before the expiry checks, so statusCode is updated even when -1 is returned.
   parseStatus (dico);
      String status = dico.getValue (unnamed.L.m(""));
      long expiry;
      try {
         expiry = Long.parseLong (dico.getValue (unnamed.L.m("")));
      } catch (Exception e) {
         return -1;
      }
      if ((status.equalsIgnoreCase (unnamed.L.m("")))
            || (status.equalsIgnoreCase (unnamed.L.m("")))) {
         return expiry;
      } else {
         return -1;
      }
   }
}
