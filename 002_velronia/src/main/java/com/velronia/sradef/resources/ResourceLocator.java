/*
 * A single shared entry point that forwards every call to one ResourceProvider. setProvider must
 * run before any other instance method, because each of them dereferences the provider. The
 * instance is created on the first getInstance call and kept in a static field.
 */
package com.velronia.sradef.resources;

import com.velronia.util.ClientAddressResolver;
import com.velronia.core.exceptions.ErrorCodeException;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.WebResourceRoot;

public class ResourceLocator
{
  private ResourceProvider provider;
  private static ResourceLocator instance = null;

  public RequestResourceRoot getResourceRoot(HttpServletRequest rq)
  {
    return this.provider.getResourceRoot(rq);
  }

  public static ResourceLocator getInstance() {
    if (instance == null) {
      instance = new ResourceLocator();
    }
    return instance;
  }

  public void setProvider(ResourceProvider pro)
  {
    this.provider = pro;
  }

  /**
   * The client address is obtained here from ClientAddressResolver, so every provider receives it
   * as a separate argument.
   */
  public String resolvePath(HttpServletRequest rq, String path)
  {
    return this.provider.resolvePath(rq, path, ClientAddressResolver.getClientAddress(rq));
  }

  public FileResource findResource(HttpServletRequest rq, WebResourceRoot rt, String path)
    throws ErrorCodeException
  {
    return this.provider.findResource(rq, rt, path);
  }

  public boolean isAllowed(HttpServletRequest rq, String path, AccessRule accessRule)
  {
    return this.provider.isAllowed(rq, path, accessRule);
  }

  private ResourceLocator()
  {
  }
}
