package com.velronia.app.callbacks;

import com.velronia.errors.AppException;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

/**
 * A cache that keeps files behind a header block and restores them.
 */
public interface FileCacheCallback {

	long store(File inFile, Map<String, String> entries, File cacheFile, boolean compress) throws AppException;

	Map<String, String> readMetadata(File sourceFile) throws AppException;

	String getMimeType(File f);

	Map<String, String> readFileHeaders(File cacheFile) throws AppException;

	Map<String, String> readStreamHeaders(InputStream stream) throws AppException;
}
