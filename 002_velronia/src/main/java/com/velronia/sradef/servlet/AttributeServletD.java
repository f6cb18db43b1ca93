package com.velronia.sradef.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import unnamed.StringDecoder;

public class AttributeServletD extends BaseServlet {

  public AttributeServletD() {
  }

  @Override
  protected String getPathSuffix() {
    return StringDecoder.decode("");
  }

  @Override
  protected void dispatch(final HttpServletRequest request, final HttpServletResponse response) {
    request.setAttribute(StringDecoder.decode(""), StringDecoder.decode(""));
    super.dispatch(request, response);
  }
}
