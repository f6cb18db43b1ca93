/*
 * Builds WebDAV resources for incoming requests and decides whether an access is allowed.
 * createResource wraps each requested path in a WebdavResource and logs its canonical path, and
 * createRoot returns a new ResourceRoot for the request. isAllowed first applies an optional read
 * filter, then builds a WebdavResource over a fresh root for the path and hands the decision to
 * its checkAccess.
 */
package com.velronia.wefmanager.webdav;

import com.velronia.errors.AppException;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.model.UserManager;
import com.velronia.sradef.resource.AccessRight;
import com.velronia.sradef.resource.FileResource;
import com.velronia.sradef.resource.ResourceFactory;
import com.velronia.sradef.resource.ResourceRoot;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.WebResourceRoot;

public class WebdavResourceCreator implements ResourceFactory {
	private static final String LOG_CATEGORY = "SynaManWebResourceCreator";
	
	
	/**
	 * (non-Javadoc)
	 * @see com.velronia.sradef.resource.ResourceFactory#resolvePath(javax.servlet.http.HttpServletRequest, java.lang.String, java.lang.String)
	 */
	@Override
	public String resolvePath(HttpServletRequest request, String domain, String alias) {
		return UserManager.getInstance().getPassword(domain);
	}

	/**
	 * (non-Javadoc)
	 * @see com.velronia.sradef.resource.ResourceFactory#createResource(javax.servlet.http.HttpServletRequest, org.apache.catalina.WebResourceRoot, java.lang.String)
	 */
	@Override
	public FileResource createResource(HttpServletRequest req, WebResourceRoot root, String path) throws AppException {
    	FileResource res = new WebdavResource(req, root, path);
    	Logger2.log(10000, LOG_CATEGORY, unnamed.L.m("") + path + unnamed.L.m("") + res.getCanonicalPath());
    	return res;
	}

	/**
	 * (non-Javadoc)
	 * @see com.velronia.sradef.resource.ResourceFactory#createRoot(javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public ResourceRoot createRoot(HttpServletRequest req) {
		return new ResourceRoot(req);
	}

	/**
	 * (non-Javadoc)
	 * @see com.velronia.sradef.resource.ResourceFactory#isAllowed(javax.servlet.http.HttpServletRequest, java.lang.String, com.velronia.sradef.resource.AccessRight)
	 */
	@Override
	public boolean isAllowed(HttpServletRequest request, String absolutePath, AccessRight mode) {
		// Depending on a system property, some names are refused for reading
		if (mode == AccessRight.READ) {
			// The filter applies only when this system property matches the expected value; other
			// modes skip it entirely.
			if (System.getProperty("hide.dot.files.in.access.log", unnamed.L.m("")).equals(unnamed.L.m(""))) {
				// The prefix is tested against the whole absolute path, so it matches only at the
				// path's start, not on deeper segments.
				if (absolutePath.startsWith(unnamed.L.m(""))) {	
					Logger2.log(10000, LOG_CATEGORY, unnamed.L.m("") + absolutePath);
					return false;
				}
			}
		}
				
		ResourceRoot rr = new ResourceRoot(request);
		// A new resource is built for every check, so the decision uses the same session state and
		// lookups as serving the path.
		try {
			WebdavResource res = new WebdavResource(request, rr, absolutePath);
			return res.checkAccess(request, absolutePath, mode);
		} catch (AppException e) {
			// If the resource cannot be built, access is denied rather than the error being passed
			// on.
			return false;
		}
	}
}
