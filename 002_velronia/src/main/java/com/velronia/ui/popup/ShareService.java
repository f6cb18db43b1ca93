package com.velronia.ui.popup;

import com.google.gwt.user.client.rpc.RemoteService;

import java.util.List;

/**
 * The RPC service of the sharing client: the state of the current upload session and the share settings.
 */
public interface ShareService extends RemoteService {

	SessionInfo getSessionInfo();

	ShareSettings getShareSettings();

	void registerSession(String id, String owner, String sessionId);

	void setSharedFiles(List<String> files, String owner);
}
