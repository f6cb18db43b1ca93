package com.velronia.filedialog.server;

import com.velronia.access.RequestAccessCheck;

import javax.servlet.http.HttpServletRequest;

/**
 * Implements RequestAccessCheck interface and allows access to all.
 */
public class AllowAllAccessChecker implements RequestAccessCheck {

  @Override
  public boolean isAllowed(HttpServletRequest request, String path) {
    return true;
  }

}
