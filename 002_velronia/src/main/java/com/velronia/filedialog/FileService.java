/*
 * GWT RPC service interface, served at the relative path in its annotation, that returns a home
 * directory, root entries, and file names by suffix or folder names under a starting path.
 */
package com.velronia.filedialog;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

@RemoteServiceRelativePath("openfiledlg")
public interface FileService extends RemoteService {
	public String getHomeDirectory();
	public String[] listRoots();
	public String[] listFiles( String startPath, String suffix );
	public String[] listFolders( String startPath );
}
