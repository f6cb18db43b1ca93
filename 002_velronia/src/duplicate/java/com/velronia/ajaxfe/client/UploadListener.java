/*
 * Callback taking upload options, session id, server URL, server path and a debug flag.
 */
package com.velronia.ajaxfe.client;

public interface UploadListener
{
  void onUpload( boolean allowFolders, int maxConn, boolean b, String acceptTypes, String dropHint, String helpText, String sessionId, String serverUrl, String serverPath, boolean debug );
}
