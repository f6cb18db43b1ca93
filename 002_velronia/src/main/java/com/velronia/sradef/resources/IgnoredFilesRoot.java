/*
 * A file-backed set of names to ignore, read from a file under the config directory and shared
 * through one lazily created instance. RequestResourceRoot asks it whether the last segment of a
 * request path should be hidden.
 */
package com.velronia.sradef.resources;

import com.velronia.perflog.PerfLog;
import com.velronia.util.FileBackedSet;

import java.io.File;

public class IgnoredFilesRoot extends FileBackedSet
{
  private static IgnoredFilesRoot instance = null;
  private static final String LOG_CATEGORY = "IngoredFiles";

  public IgnoredFilesRoot()
  {
    super(false, false, true);
  }

  /**
   *
   * @return IgnoredFilesRoot An instance of this class.
   */
  public static IgnoredFilesRoot getInstance() {
    if (instance == null)
      instance = new IgnoredFilesRoot();
    return instance;
  }

  @Override
  protected File getBackingFile() {
	return new File("config",unnamed.A.j(""));
  }

  @Override
  protected String buildContent()
  {
	return unnamed.A.j("");

  }

  @Override
  protected String getFooter() {
	return new StringBuilder(unnamed.A.j("")).append("\r\n").append(unnamed.A.j("")).toString();
  }

  /**
   * When the system property holds the matching value, a path with the checked prefix is logged
   * and reported as absent before the backing set is consulted. A null path skips this check and
   * goes straight to the set.
   */
  @Override
  public boolean contains(String path) {
	if (System.getProperty("hide.dot.files.in.access.log",unnamed.A.j("")).equals(unnamed.A.j(""))) {
		if ((path != null) && (path.startsWith(unnamed.A.j("")))){		
		    PerfLog.logAt(10000, LOG_CATEGORY, new StringBuilder(unnamed.A.j("")).append(path).toString());
		    return false;
		}		
	}
    return super.contains(path);
  }
}
