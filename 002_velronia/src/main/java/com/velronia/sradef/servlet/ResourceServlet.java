package com.velronia.sradef.servlet;

import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.util.SiteManager;
import com.velronia.report.BlockManager;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.WebResource;
import org.apache.catalina.servlets.DefaultServlet;

import unnamed.StringDecoder;

public class ResourceServlet extends DefaultServlet {

  public final static String DEFAULT_PATH = "";

  @Override
  protected String getRelativePath(final HttpServletRequest request, final boolean b) {
    if(ServerConfig.getInstance().isSecureMode()) {
      String result = super.getRelativePath(request, b);
      if(result.startsWith(DEFAULT_PATH)) {
        result = result.substring(DEFAULT_PATH.length());
        result = DEFAULT_PATH.concat(String.valueOf(SiteManager.getInstance().getResourceBase(request))).concat(result);
      }
      else if(result.startsWith("")) {
        result = result.substring("".length());
        result = "".concat(String.valueOf(SiteManager.getInstance().getDownloadBase(request))).concat(result);
      }
      else {
        if(result.toLowerCase().endsWith(StringDecoder.decode(""))) {
          result = DEFAULT_PATH.concat(String.valueOf(SiteManager.getInstance().getSitePath(request))).concat(StringDecoder.decode(""));
        }
      }
      return result;
    }
    else {
      return super.getRelativePath(request, b);
    }
  }

  @Override
  public void doDelete(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    BlockManager.getInstance().addEntry(ClientAddressResolver.getClientAddress(request), 6);
    PerfLog.logAt(10000, StringDecoder.decode(""), StringDecoder.decode("").concat(String.valueOf(ClientAddressResolver.getClientAddress(request))).concat(StringDecoder.decode("")));
    response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, StringDecoder.decode(""));
  }

  protected String resolveRedirect(HttpServletRequest request) {
    final String relativePath = getRelativePath(request, true);
    try {
      final String[] part = FileUtils2.splitPath(relativePath);
      if(part == null || part.length < 4) {
        return null;
      }
      if(resources.getResource(relativePath).exists()) {
        return null;
      }
      final String s3 = part[2];
      if(!(s3.equals("") || s3.equals(StringDecoder.decode("")))) {
        return null;
      }
      // The redirect template is stored under a path built from the first three parts
      final String logicalPath = "" + part[0] + "" + part[1] + "" + part[2] + "" + "";
      final WebResource resource = resources.getResource(logicalPath);
      if(resource.exists()) {
        final String redirectURL = new String(resource.getContent(), StandardCharsets.UTF_8).trim();
        final StringBuffer realPath = new StringBuffer();
        int mark = 3;
        int next = mark;
        while(next < part.length) {
          if(realPath.length() > 0) {
            realPath.append("");
          }
          realPath.append(part[next]);
          next++;
        }
        final String modifiedURL = redirectURL.replace(StringDecoder.decode(""), realPath.toString());
        return modifiedURL;
      }
    }
    catch (Throwable t) {
      PerfLog.logAt(40000, this, StringDecoder.decode("").concat(String.valueOf(t.getMessage())));
    }
    return null;
  }

  public void doPut(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    BlockManager.getInstance().addEntry(ClientAddressResolver.getClientAddress(request), 6);
    PerfLog.logAt(10000, StringDecoder.decode(""), StringDecoder.decode("").concat(String.valueOf(ClientAddressResolver.getClientAddress(request))).concat(StringDecoder.decode("")));
    response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, StringDecoder.decode(""));
  }

  @Override
  protected void serveResource(final HttpServletRequest request, final HttpServletResponse response, final boolean content, final String inclusion) throws IOException, ServletException {
    final String servletPath = request.getServletPath();
    if(servletPath != null && servletPath.toLowerCase().equals(StringDecoder.decode(""))) {
      response.sendRedirect(StringDecoder.decode(""));
      return;
    }

    com.velronia.sradef.session.RequestForwarder.getInstance().forwardRequest(request);
    final String alternateRelativePath = resolveRedirect(request);
    if(alternateRelativePath != null) {
      response.sendRedirect(alternateRelativePath);
      return;
    }
    if(request.getSession().getAttribute("") != null) {
      response.setHeader(StringDecoder.decode(""), StringDecoder.decode(""));
      PerfLog.logAt(10000, this, StringDecoder.decode("").concat(request.getRequestURI()));
    }
    super.serveResource(request, response, content, inclusion);
  }

  public void doOptions(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    BlockManager.getInstance().addEntry(ClientAddressResolver.getClientAddress(request), 6);
    PerfLog.logAt(10000, StringDecoder.decode(""), StringDecoder.decode("").concat(String.valueOf(ClientAddressResolver.getClientAddress(request))).concat(StringDecoder.decode("")));
    response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, StringDecoder.decode(""));
  }
}
