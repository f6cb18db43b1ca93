/*
 * A lazily created singleton that forwards each call unchanged to the ResourceFactory installed
 * with setFactory. setFactory has to run before any other method, because the factory field starts
 * as null and every forwarding method dereferences it.
 */
package com.velronia.sradef.resource;

import com.velronia.errors.AppException;
import com.velronia.util.ClientAddressResolver;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.WebResourceRoot;

public class ResourceProvider {
	private ResourceFactory factory;
	
	public FileResource createResource(final HttpServletRequest request, final WebResourceRoot root, final String pathRef) throws AppException {
		return this.factory.createResource(request, root, pathRef);
	}
	
	public String resolvePath(final HttpServletRequest request, final String path) {
		// The request's client address is passed as the factory's template argument, so callers
		// cannot choose a template themselves.
		return this.factory.resolvePath(request, path, ClientAddressResolver.getClientAddress(request));
	}
	
	public ResourceRoot createRoot(final HttpServletRequest request) {
		return this.factory.createRoot(request);
	}

	public boolean isAllowed(final HttpServletRequest request, final String path, final AccessRight info2) {
		return this.factory.isAllowed(request, path, info2);
	}

	private ResourceProvider() {
	}
	public void setFactory(final ResourceFactory f) {
		this.factory = f;
	}

	public static ResourceProvider getInstance() {
		if (instance == null) {
			instance = new ResourceProvider();
		}
		return instance;
	}

	private static ResourceProvider instance = null;
}
