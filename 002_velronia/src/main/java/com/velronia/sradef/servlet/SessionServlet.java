package com.velronia.sradef.servlet;

import com.velronia.sradef.auth.LoginGateHandler;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.util.SiteManager;
import com.velronia.report.BlockManager;
import com.velronia.util.ClientAddressResolver;
import com.velronia.perflog.PerfLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

public class SessionServlet extends HttpServlet {
  private final static String defaultValue = "";
  private String sessionKey = defaultValue;
  private static int requestCount = 0;

  /**
   * Sends a redirect when the request protocol and the server settings call for one.
   *
   * @param request  HttpRequest
   * @return  true if redirection occured
   */
  protected boolean redirectHttps(HttpServletRequest request, HttpServletResponse response) {
    URL url = null;

    try {
      url = new URL(request.getRequestURL().toString());
    }
    catch (MalformedURLException ex) {
      PerfLog.logAt(40000, defaultValue, StringDecoder.decode("").concat(String.valueOf(ex.getMessage())));
      return false;
    }
    PerfLog.logAt(10000, defaultValue, StringDecoder.decode("").concat(url.getProtocol()));
    if (url.getProtocol().equalsIgnoreCase(StringDecoder.decode("")) &&
        ServerSettings.getInstance().getInt("", 0) > 0 &&
        ServerSettings.getInstance().getString(StringDecoder.decode(""), defaultValue).equals(StringDecoder.decode(""))) {
      String newName = buildRedirectUrl(request, response, url);
      if(newName != null) {
        try {
          response.sendRedirect(newName);
          return true;
        }
        catch (IOException ex) {
          PerfLog.logAt(40000, this, StringDecoder.decode("").concat(String.valueOf(ex.getMessage())));
        }
      }
    }
    return false;

  }

  private boolean rejectForeignPort(final HttpServletRequest request, final HttpServletResponse response) {
    final int serverPort = request.getServerPort();
    boolean portMismatch = false;
    if(System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode("")) && ServerSettings.getInstance().getInt("", -100) == serverPort) {
      portMismatch = true;
    }
    if(System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode("")) && ServerSettings.getInstance().getInt("", -100) == serverPort) {
      portMismatch = true;
    }
    if(System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode("")) && ServerSettings.getInstance().getInt("", -100) == serverPort) {
      portMismatch = true;
    }
    if(portMismatch) {
      final String remoteAddress = request.getRemoteAddr();
      if(remoteAddress != null) {
        if(com.velronia.sradef.csrf.AddressFilter.getInstance().containsIgnoreCase(remoteAddress)) {
          return false;
        }
      }
      try {
        PerfLog.logAt(30000, this, StringDecoder.decode("").concat(String.valueOf(serverPort)).concat(StringDecoder.decode("")).concat(String.valueOf(ClientAddressResolver.getClientAddress(request))));
        response.sendError(HttpServletResponse.SC_FORBIDDEN, StringDecoder.decode(""));
      }
      catch (IOException ex) {
      }
      return true;
    }
    return false;
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    handleRequest(request, response);
  }

  private void handleRequest(HttpServletRequest request, HttpServletResponse response) {
    if (redirectHttps(request, response)) {
      return;
    }
    if(rejectForeignPort(request, response)) {
      return;
    }
    boolean xnew = false;
    LoginGateHandler process;
    // Lock on the shared key string, serialising handler lookup across requests
    synchronized (sessionKey) {
      requestCount++;
      logSessionAttributes(request);
      logParameters(request);
      process = (LoginGateHandler) request.getSession().getAttribute(StringDecoder.decode(""));
      if (process == null) {
        xnew = true;
        process = new LoginGateHandler(this);
        PerfLog.logAt(10000, defaultValue, StringDecoder.decode("").concat(process.getClass().getName()));
      }
      request.getSession().setAttribute(StringDecoder.decode(""), process);
    }
    SiteManager.getInstance().logRequest(request);
    request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
    process.logParameters(request, response);
    if (xnew) {
      PerfLog.logAt(10000, defaultValue, StringDecoder.decode(""));
    }

  }

  public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    BlockManager.getInstance().addEntry(ClientAddressResolver.getClientAddress(request), 6);
    PerfLog.logAt(10000, StringDecoder.decode(""), StringDecoder.decode("").concat(String.valueOf(ClientAddressResolver.getClientAddress(request))).concat(StringDecoder.decode("")));
    response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, StringDecoder.decode(""));
  }

  public void doOptions(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    BlockManager.getInstance().addEntry(ClientAddressResolver.getClientAddress(request), 6);
    PerfLog.logAt(10000, StringDecoder.decode(""), StringDecoder.decode("").concat(String.valueOf(ClientAddressResolver.getClientAddress(request))).concat(StringDecoder.decode("")));
    response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, StringDecoder.decode(""));
  }

  private void logSessionAttributes(HttpServletRequest request) {
    if(!PerfLog.isDebugEnabled2(this)) {
      return;
    }
    final Enumeration<String> e = request.getSession().getAttributeNames();
    while(e.hasMoreElements()) {
      final String t = e.nextElement();
      PerfLog.logAt(10000, defaultValue, StringDecoder.decode("").concat(String.valueOf(t)));
    }
  }

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    handleRequest(request, response);
  }

  public void destroy() {
  }

  /**
   * Create the redirect URL
   */
  private String buildRedirectUrl(HttpServletRequest request, HttpServletResponse response, URL url) {
    String port = defaultValue;
    if(ServerSettings.getInstance().getInt("", 0) != 443) {
      port = StringDecoder.decode("").concat(String.valueOf(ServerSettings.getInstance().getLongValue("")));
    }
    final String query = request.getQueryString() == null ? defaultValue : StringDecoder.decode("").concat(request.getQueryString());
    final String ServerName = ServerSettings.getInstance().getString(StringDecoder.decode(""), url.getHost());
    final String aURL = StringDecoder.decode("").concat(String.valueOf(ServerName)).concat(port).concat(url.getPath()).concat(query);
    PerfLog.logAt(10000, defaultValue, StringDecoder.decode("").concat(String.valueOf(aURL)));
    return aURL;
  }

  public void init() throws ServletException {
  }

  public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    BlockManager.getInstance().addEntry(ClientAddressResolver.getClientAddress(request), 6);
    PerfLog.logAt(10000, StringDecoder.decode(""), StringDecoder.decode("").concat(String.valueOf(ClientAddressResolver.getClientAddress(request))).concat(StringDecoder.decode("")));
    response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, StringDecoder.decode(""));
  }

  public static int getRequestCount() {
    return requestCount;
  }

  private void logParameters(final HttpServletRequest request) {
    final String encoding = request.getCharacterEncoding();
    final Enumeration<String> e = request.getParameterNames();
    while(e.hasMoreElements()) {
      final String key = e.nextElement();
      if (PerfLog.isDebugEnabled2(defaultValue)) {
        PerfLog.logAt(10000, defaultValue, key.concat(StringDecoder.decode("")).concat("********").concat(StringDecoder.decode("")).concat(encoding == null ? StringDecoder.decode("") : encoding));
      }
    }
  }
}
