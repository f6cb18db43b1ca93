/*
 * Implements Tomcat's WebResourceRoot for a single request without caching, lifecycle, resource
 * sets or linking; those methods do nothing or return null, false or 0. Every lookup goes through
 * lookupResource. It rejects paths whose first segment starts with a fixed prefix, and paths whose
 * last segment is listed in IgnoredFilesRoot. Otherwise it asks the ResourceProvider singleton to
 * build a FileResource bound to this root and the stored request. list, getResources, mkdir and
 * write then work directly on the java.io.File behind that resource.
 */
package com.velronia.sradef.resource;

import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.resources.IgnoredFilesRoot;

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

import unnamed.StringDecoder;

public class ResourceRoot implements WebResourceRoot {
	private static final String EMPTY_PATH = "";

	/**
	 * Every resource created through this root is built with this request, which ties the root to
	 * that one request.
	 */
	protected HttpServletRequest request;

	public ResourceRoot(final HttpServletRequest request) {
		super();
		this.request = request;
	}

	@Override
	public boolean isCachingAllowed() { return false; }

	@Override
	public void init() throws LifecycleException {}

	@Override
	public void start() throws LifecycleException {}

	@Override
	public void stop() throws LifecycleException {}

	@Override
	public void destroy() throws LifecycleException {}

	@Override
	public LifecycleState getState() { return null; }

	@Override
	public String getStateName() { return null; }

	@Override
	public WebResourceSet[] getJarResources() { return null; }

	@Override
	public WebResourceSet[] getPostResources() { return null; }

	@Override
	public WebResourceSet[] getPreResources() { return null; }

	@Override
	public String[] list(final String pathRef) {
		// Returns the bare names of the directory's entries in the order listFiles gives them, not
		// full paths. A path that is not a directory gives null.
		final FileResource res = (FileResource) getResource(pathRef);
		if (res.isDirectory()) {
			final File[] files = res.getFile().listFiles();
			final String[] names = new String[files.length];
			int idx = 0;
			for (final File file : files) {
				names[idx++] = file.getName();
			}
			return names;
		} else {
			return null;
		}
	}

	@Override
	public WebResource[] listResources(final String pathRef) { return getResources(pathRef); }

	@Override
	public WebResource getResource(final String pathRef) { return this.lookupResource(pathRef); }

	@Override
	public WebResource getClassLoaderResource(final String pathRef) { return getResource(pathRef); }

	@Override
	public WebResource[] getResources(final String pathRef) {
		final FileResource res = (FileResource) getResource(pathRef);
		if (res.isDirectory()) {
			final File[] files = res.getFile().listFiles();
			final WebResource[] wr = new WebResource[files.length];
			int idx = 0;
			for (final File file : files) {
				WebResource fr;
				// Each child is looked up again by its absolute file path, so it passes the same
				// prefix and ignore-list checks. If any child is rejected, the whole result
				// becomes null rather than a shorter array.
				if ((fr = this.lookupResource(file.getAbsolutePath())) == null) {
					return null;
				}
				wr[idx++] = fr;
			}
			return wr;
		} else {
			return null;
		}
	}

	@Override
	public WebResource[] getClassLoaderResources(final String pathRef) { return getResources(pathRef); }

	@Override
	public void gc() {}

	@Override
	public boolean getAllowLinking() { return false; }

	@Override
	public void setAllowLinking(final boolean allowLinking) {}

	@Override
	public void setCachingAllowed(final boolean cachingAllowed) {}

	@Override
	public long getCacheTtl() { return 0; }

	@Override
	public void setCacheTtl(final long ttl) {}

	@Override
	public long getCacheMaxSize() { return 0; }

	@Override
	public void setCacheMaxSize(final long cacheMaxSize) {}

	@Override
	public int getCacheObjectMaxSize() { return 0; }

	@Override
	public void setCacheObjectMaxSize(final int cacheObjectMaxSize) {}

	@Override
	public boolean getTrackLockedFiles() { return false; }

	@Override
	public void setTrackLockedFiles(final boolean enable) {}

	@Override
	public void registerTrackedResource(final TrackedWebResource trackedResource) {}

	@Override
	public void deregisterTrackedResource(final TrackedWebResource trackedResource) {}

	@Override
	public WebResourceRoot.ArchiveIndexStrategy getArchiveIndexStrategyEnum() {
		return null;
	}
	
	@Override
	public String getArchiveIndexStrategy() {
		return null;
	}

	@Override
	public void setArchiveIndexStrategy(final String strategy) {}

	@Override
	public void backgroundProcess() {}

	@Override
	public boolean mkdir(final String path) {
		WebResource file;
		// A rejected path or a failed resource creation gives false. Otherwise the result is that
		// of File.mkdir, which is also false when the directory already exists or its parent is
		// missing.
		if ((file = this.lookupResource(path)) == null) {
			return false;
		}
		final File f = ((FileResource) file).getFile();
		return f.mkdir();
	}

	@Override
	public boolean write(final String path, final InputStream is, final boolean overwrite) {
		WebResource file;
		if ((file = this.lookupResource(path)) == null) {
			return false;
		}
		final File f = ((FileResource) file).getFile();
		// When overwrite is false, an existing file is left as it is and false is returned.
		if (!overwrite && f.exists()) {
			return false;
		}
		
		// The filter runs before the delete, so a subclass that reads the current file inside
		// filterStream still sees its old contents.
		final InputStream is2 =  this.filterStream(f, path, is);
		
		// Remove the old version before writing the new one
		f.delete();
		
		// The outcome is whatever FileUtils2.writeStream reports. By this point the old file has
		// already been deleted.
		return FileUtils2.writeStream(f, is2);
	}

	@Override
	public void createWebResourceSet(final ResourceSetType type, final String webAppMount, final URL url, final String internalPath) {}

	@Override
	public void createWebResourceSet(final ResourceSetType type, final String webAppMount, final String base, final String archiveEntry, final String internalPath) {}

	@Override
	public void addPreResources(final WebResourceSet webResourceSet) {}

	@Override
	public void addJarResources(final WebResourceSet webResourceSet) {}

	@Override
	public void addPostResources(final WebResourceSet webResourceSet) {}

	@Override
	public Context getContext() { return null; }

	@Override
	public void setContext(final Context context) {}

	@Override
	public List<URL> getBaseUrls() { return null; }

	@Override
	public Set<String> listWebAppPaths(final String path) {
		final HashSet<String> hs = new HashSet<>();
		// Returns a one-element set holding a fixed string, whatever path is asked for.
		hs.add(StringDecoder.decode(""));
		return hs;
	}

	@Override
	public void addLifecycleListener(final LifecycleListener listener) {
	}

	@Override
	public LifecycleListener[] findLifecycleListeners() {
		return null;
	}

	@Override
	public void removeLifecycleListener(final LifecycleListener listener) {
	}

	/**
	 * Hook for subclasses to replace the stream that is about to be written;
	 * returns it unchanged by default.
	 */
	protected InputStream filterStream(final File f, final String path, final InputStream is) {
		return is;
	}

	/**
	 * Returns null for a null path and for a rejected path, which is logged at level 10000. It
	 * also returns null when the factory throws AppException, which is logged at 30000 with the
	 * path. Otherwise it returns the factory's resource.
	 */
	protected WebResource lookupResource(final String path) {
		try {
			if (path == null) {
				return null;
			}
			String segments[];
			// A null or empty segment array skips both checks and goes straight to the factory.
			// The first segment is matched against the prefix, and the last against
			// IgnoredFilesRoot.
			if ((segments = FileUtils2.splitPath(path)) != null && segments.length > 0 && segments[0].startsWith(StringDecoder.decode(""))) {
				Logger2.log(10000, EMPTY_PATH, StringDecoder.decode("") + path + StringDecoder.decode(""));
				return null;
			} else if (segments != null && segments.length > 0
					&& IgnoredFilesRoot.getInstance().contains(segments[segments.length - 1])) {
				Logger2.log(10000, EMPTY_PATH, StringDecoder.decode("") + path + StringDecoder.decode(""));
				return null;
			}
			return ResourceProvider.getInstance().createResource(this.request, this, path);
		} catch (final AppException ex) {
			Logger2.log(30000, this, StringDecoder.decode("") + ex.getMessage() + StringDecoder.decode("") + path);
			return null;
		}
	}

}
