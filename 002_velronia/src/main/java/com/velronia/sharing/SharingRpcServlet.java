/*
 * Answers GWT RPC calls from the sharing client, reading the current HTTP request through the
 * servlet's thread-local request, so every method here only works while a call is being served.
 * getSessionInfo reports the SessionRegistry entry keyed by the HTTP session id, while
 * registerSession and setSharedFiles write to the registry under that same id. getShareSettings
 * combines the class-wide prefix and suffix fields, which the static setters change for all
 * instances, with system properties, one request header and session attributes.
 * doGetSerializationPolicy looks the policy up against the request URL's directory when the module
 * base URL does not match.
 */
package com.velronia.sharing;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;
import com.google.gwt.user.server.rpc.SerializationPolicy;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.common.session.SessionEntry;
import com.velronia.common.session.SessionRegistry;
import com.velronia.ui.popup.SessionInfo;
import com.velronia.ui.popup.ShareService;
import com.velronia.ui.popup.ShareSettings;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import unnamed.StringDecoder;

public class SharingRpcServlet extends RemoteServiceServlet implements ShareService, SharingConstants {

  public static final String EMPTY_VALUE = "";

  /**
   * The three static strings are shared by every instance; getShareSettings reads them on each
   * call, so a setter call affects all later responses.
   */
  private static String userPrefix = "";
  private static String clientPrefix = EMPTY_VALUE;
  private static String suffix = EMPTY_VALUE;

  /**
   * A null argument is kept as is, and the string concatenation in getShareSettings then yields
   * the text "null" after the prefix.
   */
  public static void setClientPrefix(String clientPrefix) {
    SharingRpcServlet.clientPrefix = clientPrefix;
  }

  public static void setSuffix(String suffix) {
    SharingRpcServlet.suffix = suffix;
  }

  public static void setUserPrefix(String userPrefix) {
    SharingRpcServlet.userPrefix = userPrefix;
  }

  public SharingRpcServlet() {
  }

  @Override
  public SessionInfo getSessionInfo() {
    // getThreadLocalRequest is only set while the RPC call is being served, so this cannot be
    // called from another thread.
    SessionInfo sessionInfo = buildSessionInfo(getThreadLocalRequest());
    return sessionInfo;
  }

  @Override
  public ShareSettings getShareSettings() {
    String prefix = EMPTY_VALUE;
    String strDebugMode = getThreadLocalRequest().getHeader(StringDecoder.decode(""));

    // Only a non-empty value of this request header lets prefix come from a system property;
    // without it prefix stays empty.
    if (strDebugMode != null && strDebugMode.length() > 0) {
      prefix = System.getProperty( EMPTY_VALUE, StringDecoder.decode(""));
      // A property value that matches the decoded text, ignoring case, is treated the same as
      // having no prefix.
      if(prefix!=null && prefix.equalsIgnoreCase(StringDecoder.decode(""))){
        prefix = EMPTY_VALUE;
      }
    }
    
    // The second argument is returned when the property is unset, so the flag then depends on that
    // default alone.
    final boolean quickShare = System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode(""));
    
    // The same prefix goes in front of all three static strings, e.g. prefix "p" and clientPrefix
    // "c" give "pc".
    String localPrefix = prefix + this.clientPrefix;
    ShareSettings ret = new ShareSettings();
    ret.setPrefix(localPrefix);
    ret.setSuffix(prefix + suffix);
    ret.setUserPrefix(prefix + userPrefix);
    ret.setQuickShare(quickShare);
    ret.setServerName(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
    ret.setServerInfo(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
    ret.setJavaVersion(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")));
    // This flag and quickShare are provisional; the session-attribute branches below may override
    // both.
    ret.setQuickShareForUploads(System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equalsIgnoreCase(StringDecoder.decode("")));
    ret.setMessage(StringDecoder.decode(""));
    
    /* To handle whether the session is for uploads... */
    if (getThreadLocalRequest().getSession().getAttribute("")!=null){
      ret.setStatus(StringDecoder.decode(""));
      ret.setQuickShareForUploads(false);
      ret.setQuickShare(true);
    } else if (getThreadLocalRequest().getSession().getAttribute("")!=null){
      ret.setStatus(StringDecoder.decode(""));
      ret.setQuickShareForUploads(true);
      ret.setQuickShare(true);    
    } else {
      // With neither attribute present only the status is set, and both flags keep their
      // property-based values.
      ret.setStatus(StringDecoder.decode(""));
    }

    // The first call in the JVM stores the current time in milliseconds as a system property, so
    // later calls from any instance read that same value.
    if (System.getProperty(StringDecoder.decode("")) == null) {
      System.setProperty(StringDecoder.decode(""), new StringBuilder().append(System.currentTimeMillis()).toString());
    } 
    
    // Inserting into an empty builder yields the property text unchanged, e.g. "12345" stays
    // "12345".
    ret.setTimestamp(new StringBuilder().insert(0, System.getProperty( StringDecoder.decode(""))).toString());


    return ret;
  }

  /**
   * Builds the reply from the registry entry for this HTTP session, or from fixed defaults with
   * zero size when no entry exists.
   */
  private SessionInfo buildSessionInfo(HttpServletRequest request) {
    final SessionInfo sessionInfo = new SessionInfo();
    String sessionId = request.getSession().getId();
    SessionEntry session = SessionRegistry.getInstance().getSession(sessionId);
    double fileSize = 0;
    if (session != null) {
      fileSize = session.getSize();
      // Both the path and the file name pass through FileUtils2.shortName before being sent to the
      // client.
      sessionInfo.setFilePath(FileUtils2.shortName(session.getFilePath()));
      sessionInfo.setOwner(session.getOwner());
      sessionInfo.setSize(fileSize);
      sessionInfo.setSizeText(FileUtils2.formatSize(fileSize));
      sessionInfo.setFileName(FileUtils2.shortName(session.getFileName()));
      sessionInfo.setStatus(session.getStatus());
      sessionInfo.setMessage(session.getMessage());
      sessionInfo.setTimestamp(session.getTimestamp());
    } else {
      sessionInfo.setFilePath(StringDecoder.decode(""));
      sessionInfo.setOwner(EMPTY_VALUE);
      sessionInfo.setSize(0);
      sessionInfo.setSizeText(StringDecoder.decode(""));
      sessionInfo.setFileName(EMPTY_VALUE);
      sessionInfo.setStatus(EMPTY_VALUE);
      sessionInfo.setMessage(EMPTY_VALUE);
      sessionInfo.setTimestamp(StringDecoder.decode(""));
    }
    return sessionInfo;
  }

  /**
   * When the request URL does not start with the module base URL, the policy is
   * looked up relative to the directory of the request URL instead.
   */
  @Override
  protected SerializationPolicy doGetSerializationPolicy(HttpServletRequest request, String moduleBaseURL, String strongName) {
    String contextPath = request.getRequestURL().toString();

    // When this property matches, the lookup falls straight through to the standard behaviour,
    // whatever the request URL.
    boolean bIsService = System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""));
    // Only the request URL is lowercased, so a moduleBaseURL containing capitals never matches
    // here and goes to the fallback path.
    if (bIsService || contextPath.toLowerCase().startsWith(moduleBaseURL)) {
      return super.doGetSerializationPolicy(request, moduleBaseURL, strongName);
    }

    // Keep the request URL up to and including the last '/'
    int index = contextPath.lastIndexOf('/');
    if (index < contextPath.length()) {
      contextPath = contextPath.substring(0, index + 1);
    }

    

    // The request URL's directory is passed in place of moduleBaseURL, so the policy file is
    // resolved relative to where the request was sent.
    SerializationPolicy serializationPolicy = super.doGetSerializationPolicy(request, contextPath, strongName);
    
    // The log line records the module base URL, the rewritten directory and the full request URL.
    PerfLog.logAt(10000, this, StringDecoder.decode("") + moduleBaseURL + StringDecoder.decode("") + contextPath + StringDecoder.decode("") + request.getRequestURL().toString());
    
    return serializationPolicy;
  }

  @Override
  public void registerSession(String id, String owner, String sessionId) {
    HttpServletRequest request = this.getThreadLocalRequest();
    HttpSession httpSession = request.getSession();
    // The registry entry is keyed by the current HTTP session id, whatever id the caller passed,
    // and updated with the caller's sessionId.
    id = httpSession.getId();
    SessionRegistry.getInstance().updateSession(id, sessionId );
  }


  @Override
  public void setSharedFiles ( List<String> files, String owner )  {
    // Files are stored under the HTTP session id, the same key that buildSessionInfo reads.
    String id = this.getThreadLocalRequest().getSession().getId();
    SessionRegistry.getInstance().setSharedFiles(id, files, owner);
  }

  public String buildServerToken(String userName) {
    String serverId = getServletContext().getServerInfo();
    HttpServletRequest req = getThreadLocalRequest();
    String xForwardedFor = req.getHeader(StringDecoder.decode(""));
    // The token joins decoded separators with the user name, the server info and the forwarded-for
    // header; an absent header appears as "null".
    String token =  StringDecoder.decode("")+userName+StringDecoder.decode("")+serverId+StringDecoder.decode("")+xForwardedFor;
    return token;
  }

}
