package com.velronia.sradef.listener;

/**
 * Told by the program updater of each step of an update.
 */
public interface UpdateListener {

	void onConfigCopied();

	void onStagingPrepared();

	void onNewerBuild(int build);

	void onNoUpdate();

	void onInstalled();
}
