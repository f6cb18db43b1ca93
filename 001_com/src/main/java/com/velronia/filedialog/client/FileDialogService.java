/*
 * Declares the GWT RPC contract, mapped to the openfiledlg relative path, for browsing the
 * server's file system.
 */
package com.velronia.filedialog.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath( "openfiledlg" )
public interface FileDialogService extends RemoteService{
	public String getSeparator();
	/**
	 * An empty or null filter matches all files.
	 */
	public String[] listFiles (String path, String filter);
	public String[] listDirectories (String path);
	public String[] listRoots ();
}
