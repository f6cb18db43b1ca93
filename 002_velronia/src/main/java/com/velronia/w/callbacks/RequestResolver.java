package com.velronia.w.callbacks;

import javax.servlet.http.HttpServletRequest;

/**
 * An implementation of this interface class determines information about the
 * requests coming into the server.
 */
public interface RequestResolver {

	/**
	 * Returns the root directory of the served documents.
	 */
	public String getRoot();

	/**
	 * Returns the name of the requested file.
	 */
	public String getFileName();

	/**
	 * Returns the directory where the requested document is to be found.
	 */
	public String getDirectory();

	/**
	 * Given the HTTP request returns the name of the file from which the
	 * document is to be loaded.
	 */
	public String resolveFile(HttpServletRequest req);

	/**
	 * Returns the default file used when no file name has been specified in the
	 * request.
	 */
	public String getDefaultFile();
}
