/*
 * This is the contract that a pluggable implementation supplies to ResourceProvider. It covers
 * building a per-request root, creating a FileResource for a path, checking an access right for a
 * path, and resolving a path against a template string.
 */
package com.velronia.sradef.resource;

import com.velronia.errors.AppException;

import javax.servlet.http.HttpServletRequest;

import org.apache.catalina.WebResourceRoot;

public interface ResourceFactory {
	public ResourceRoot createRoot(final HttpServletRequest request);
	public FileResource createResource(final HttpServletRequest request, final WebResourceRoot root, final String pathRef) throws AppException;
	public boolean isAllowed(final HttpServletRequest request, final String pathRef, AccessRight info2);
	public String resolvePath(final HttpServletRequest request, final String path, final String template);
}
