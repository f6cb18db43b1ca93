/*
 * The contract that ResourceLocator forwards to: finding a file resource, building a per-request
 * root, checking an access rule, and resolving a path for a client address.
 * RequestResourceRoot.lookupResource logs any ErrorCodeException from findResource and turns it
 * into null.
 */
package com.velronia.sradef.resources;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.WebResourceRoot;

import com.velronia.core.exceptions.ErrorCodeException;

public abstract interface ResourceProvider
{
  public abstract FileResource findResource(HttpServletRequest request, WebResourceRoot root, String path)
    throws ErrorCodeException;

  public abstract RequestResourceRoot getResourceRoot(HttpServletRequest request);

  public abstract boolean isAllowed(HttpServletRequest request, String path, AccessRule accessRule);

  public abstract String resolvePath(HttpServletRequest request, String path, String clientAddress);
}
