/*
 * A per-request WebResourceRoot that serves files found through the shared ResourceLocator instead
 * of Tomcat's resource sets. Every lookup, listing, directory creation and write passes through
 * lookupResource. That method refuses paths with a blocked first segment or an ignored file name;
 * otherwise it asks the locator's provider, passing the stored request. Lifecycle, listener,
 * resource-set and cache methods accept calls and do nothing, and their getters report null, false
 * or zero.
 */
package com.velronia.sradef.resources;

import com.velronia.perflog.PerfLog;
import com.velronia.util.FileUtils2;
import com.velronia.core.exceptions.ErrorCodeException;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.LifecycleListener;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.TrackedWebResource;
import org.apache.catalina.WebResource;
import org.apache.catalina.WebResourceRoot;
import org.apache.catalina.WebResourceSet;

public class RequestResourceRoot
  implements WebResourceRoot
{
  private static final String EMPTY = "";
  /**
   * The request handed to the provider on every lookup.
   */
  protected HttpServletRequest rq;

  public RequestResourceRoot(HttpServletRequest rq)
  {
    this.rq = rq;
  }

  public void addJarResources(WebResourceSet sr)
  {
  }

  public void addLifecycleListener(LifecycleListener lis)
  {
  }

  public void addPostResources(WebResourceSet sr)
  {
  }

  public void addPreResources(WebResourceSet sr)
  {
  }

  public void backgroundProcess()
  {
  }

  public void start()
    throws LifecycleException
  {
  }

  public void stop()
    throws LifecycleException
  {
  }

  public void destroy()
    throws LifecycleException
  {
  }

  public void createWebResourceSet(WebResourceRoot.ResourceSetType type, String webAppMount, URL url, String internalPath)
  {
  }

  public void createWebResourceSet(WebResourceRoot.ResourceSetType type, String webAppMount, String base, String archiveEntry, String internalPath)
  {
  }

  public void deregisterTrackedResource(TrackedWebResource r)
  {
  }

  public boolean getAllowLinking()
  {
    return false;
  }

  /**
   * Class loader lookups go through the same checks as ordinary lookups, so a blocked or ignored
   * path is invisible here too.
   */
  public WebResource getClassLoaderResource(String path)
  {
    return getResource(path);
  }

  public WebResource[] getClassLoaderResources(String path)
  {
    return getResources(path);
  }

  public String getArchiveIndexStrategy()
  {
    return null;
  }

  public WebResourceRoot.ArchiveIndexStrategy getArchiveIndexStrategyEnum()
  {
    return null;
  }

  public WebResourceSet[] getJarResources()
  {
    return null;
  }

  public WebResourceSet[] getPostResources()
  {
    return null;
  }

  public WebResourceSet[] getPreResources()
  {
    return null;
  }

  public List<URL> getBaseUrls()
  {
    return null;
  }

  public boolean getTrackLockedFiles()
  {
    return false;
  }

  public void gc()
  {
  }

  public boolean isCachingAllowed()
  {
    return false;
  }

  /**
   * Hook that write applies to the incoming stream before the target file is deleted; this class
   * returns the stream unchanged.
   */
  protected InputStream filterStream(File file, String path, InputStream in)
  {
    return in;
  }

  public void init()
    throws LifecycleException
  {
  }

  /**
   * A path refused by lookupResource yields false. File.mkdir creates only the last directory and
   * returns false when it already exists or its parent is missing. The cast holds because the
   * locator returns a FileResource.
   */
  public boolean mkdir(String path)
  {
    FileResource r = (FileResource)lookupResource(path);
    if (r == null) {
      return false;
    }
    return r.getFile().mkdir();
  }

  public void removeLifecycleListener(LifecycleListener lis)
  {
  }

  public void setAllowLinking(boolean allowLinking)
  {
  }

  public void setArchiveIndexStrategy(String si)
  {
  }

  public void setTrackLockedFiles(boolean trackLockedFiles)
  {
  }

  public void setCacheMaxSize(long cacheMaxSize)
  {
  }

  public void setCacheObjectMaxSize(int cacheObjectMaxSize)
  {
  }

  public void setCacheTtl(long cacheTtl)
  {
  }

  public void setCachingAllowed(boolean cachingAllowed)
  {
  }

  /**
   * Only plain file names are returned, not paths. A path that does not resolve, or that resolves
   * to something other than a directory, gives null.
   */
  @Override
  public String[] list(String path)
  {
    FileResource fr = (FileResource)getResource(path);
    if (fr != null && fr.isDirectory()) {
      File[] files = fr.getFile().listFiles();
      String[] listDirectory = new String[files.length];
      int indexPos = 0;
      for (File f : files) {
        listDirectory[indexPos++] = f.getName();
      }
      return listDirectory;
    }
    return null;
  }

  /**
   * The result holds one fixed entry, whatever path is passed.
   */
  public Set<String> listWebAppPaths(String path) {
    Set retVal = new HashSet();
    retVal.add(unnamed.A.j(""));
    return retVal;
  }

  public WebResource[] listResources(String directory)
  {
    return getResources(directory);
  }

  @Override
  public WebResource getResource(String path)
  {
    return lookupResource(path);
  }

  public LifecycleListener[] findLifecycleListeners() {
    return null;
  }

  public LifecycleState getState() {
    return null;
  }

  public Context getContext() {
    return null;
  }

  public void setContext(Context context) {
  }

  public String getStateName() {
    return null;
  }

  public void registerTrackedResource(TrackedWebResource r) {
  }

  /**
   * Returns false without touching the disk when the path is refused, or when the file exists and
   * overwriting is off. The stream is filtered before the old file is deleted, and the result
   * comes from FileUtils2.writeStream.
   */
  public boolean write(String path, InputStream src, boolean overwriteDestination)
  {
    FileResource r = (FileResource)lookupResource(path);
    if (r == null) {
      return false;
    }
    File f = r.getFile();
    if ((!overwriteDestination) && (f.exists())) {
      return false;
    }
    InputStream bais = filterStream(f, path, src);
    f.delete();
    return FileUtils2.writeStream(f, bais);
  }

  /**
   * The zero cache sizes and TTL match isCachingAllowed returning false.
   */
  public long getCacheMaxSize()
  {
    return 0L;
  }

  public int getCacheObjectMaxSize()
  {
    return 0;
  }

  public long getCacheTtl()
  {
    return 0L;
  }

  /**
   * Each child is looked up again by its absolute path, so it passes the same refusal checks, and
   * a single refused child makes the whole result null. For example, a directory of three files
   * whose second name is in the ignored set gives null, not a two-element array.
   */
  public WebResource[] getResources(String path)
  {
    FileResource fr = (FileResource)getResource(path);
    if (fr != null && fr.isDirectory()) {
      File[] files = fr.getFile().listFiles();
      WebResource[] listDirectory = new WebResource[files.length];
      int indexPos = 0;
      for (File f : files) {
        WebResource wr = lookupResource(f.getAbsolutePath());
        if (wr == null) {
          return null;
        }
        listDirectory[(indexPos++)] = wr;
      }
      return listDirectory;
    }
    return null;
  }

  /**
   * The checks run in this order: null path, blocked first segment, ignored last segment, then the
   * locator's provider. Any refusal comes back as null, and so does any ErrorCodeException from
   * the provider, which is logged at level 30000 with the path. Callers therefore cannot tell a
   * missing file from a refused one.
   */
  protected WebResource lookupResource(String path)
  {
	  try {
	      if (path == null) {
	          return null;
	      }
	      
	      // Reject requests whose first path segment carries the blocked prefix
	      String[] pathSegments = FileUtils2.splitPath(path);
	      if ((pathSegments != null) && (pathSegments.length > 0) && (pathSegments[0].startsWith(unnamed.A.j("")))) {
	          PerfLog.logAt(10000, "", new StringBuilder(unnamed.A.j("")).append(path).append(unnamed.A.j("")).toString());
	          return null;
	      }
	      
	      // See if the file referred by the request is marked to be ignored or not
	      if ((pathSegments != null) && (pathSegments.length > 0)) {
	          // If splitPath yields three segments, only the third is matched against the ignored
	          // set; the directories above it are not checked at this step.
	          String fileName = pathSegments[(pathSegments.length - 1)];
	          if (IgnoredFilesRoot.getInstance().contains(fileName)) {
	        	  PerfLog.logAt(10000, "", new StringBuilder(unnamed.A.j("")).append(path).append(unnamed.A.j("")).toString());
	        	  return null;
	          }
	      }
	      
	      return ResourceLocator.getInstance().findResource(this.rq, this, path);
	    }
	    catch (ErrorCodeException ece) {
	      PerfLog.logAt(30000, this, new StringBuilder(unnamed.A.j("")).append(ece.getMessage()).append(unnamed.A.j("")).append(path).toString());
	    }
	    return null;
  }
}
