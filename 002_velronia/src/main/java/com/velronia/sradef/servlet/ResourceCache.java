package com.velronia.sradef.servlet;

import com.velronia.util.FileBackedSet;
import com.velronia.sradef.config.ServerConfig;

import java.io.File;

import unnamed.StringDecoder;

/**
 * Singleton, file backed set of host keys checked by BaseServlet.
 */
public class ResourceCache extends FileBackedSet {

  private static ResourceCache instance;

  public void flush() {
    super.reloadIfChanged();
  }

  private ResourceCache() {
    super(false, false, false);
  }

  @Override
  protected File getBackingFile() {
    return new File(ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode(""));
  }

  public static ResourceCache getInstance() {
    if(instance == null) {
      instance = new ResourceCache();
    }
    return instance;
  }

}
