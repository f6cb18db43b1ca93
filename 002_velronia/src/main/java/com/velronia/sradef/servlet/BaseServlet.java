package com.velronia.sradef.servlet;

import com.velronia.sradef.util.SiteManager;
import com.velronia.perflog.PerfLog;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

public class BaseServlet extends HttpServlet {

  protected boolean redirectIfInsecure(final HttpServletRequest request, final HttpServletResponse response) {
    String hostKey = SiteManager.getHostKey(request);
    if(hostKey != null){
      ResourceCache.getInstance().flush();
      if(!request.isSecure() && ResourceCache.getInstance().contains(hostKey)){
        final String url = request.getRequestURL().toString();
        if(url.toLowerCase().startsWith(StringDecoder.decode("")) && url.toLowerCase().endsWith(StringDecoder.decode(""))){
          String newName = StringDecoder.decode("").concat(url.substring(StringDecoder.decode("").length()));
          if(request.getQueryString() != null){
            newName =  newName.concat(StringDecoder.decode(""))
                       .concat(request.getQueryString());
          }
          response.setStatus(HttpServletResponse.SC_FOUND);
          response.setHeader(StringDecoder.decode(""), newName);
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    dispatch(request, response);
  }

  @Override
  public void destroy() {
  }

  @Override
  public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    dispatch(request, response);
  }

  protected String getPathSuffix() {
    return StringDecoder.decode("");
  }

  protected String getServletName(final HttpServletRequest request) {
    String pathName = request.getServletPath();
    pathName = pathName.toLowerCase();
    if(pathName.startsWith("")) {
      pathName = pathName.substring(1);
    }
    final int idx = pathName.indexOf(getPathSuffix());
    if(idx == -1) {
      return "";
    }
    String servletName = pathName.substring(0, idx);
    if(servletName.equals(StringDecoder.decode(""))) {
      servletName = StringDecoder.decode("");
    }
    return servletName;
  }

  protected void dispatch(HttpServletRequest request, HttpServletResponse response) {
    if(redirectIfInsecure(request, response)){
      return;
    }
    final RequestDispatcher rd = request.getRequestDispatcher(StringDecoder.decode(""));
    com.velronia.sradef.session.RequestForwarder.getInstance().forwardRequest(request);
    try {
      SiteManager.getInstance().logRequest(request);
      final String submitType = getServletName(request);
      request.setAttribute(StringDecoder.decode(""), submitType);
      if(System.getProperty(StringDecoder.decode(""), "").equals(StringDecoder.decode(""))) {
        request.setAttribute("", StringDecoder.decode(""));
      }
      rd.forward(request, response);
    } catch (ServletException ex) {
      PerfLog.logAt(40000, this, ex.getMessage(), ex);
    } catch (IOException ex) {
      PerfLog.logAt(40000, this, ex.getMessage(), ex);
    }
  }

}
