/*
 * Answers every request with the base version from BackupManager, sent as text, and returns true.
 */
package com.velronia.sradef.actions;

import com.velronia.sradef.cache.BackupManager;
import com.velronia.sradef.auth.AbstractPage;

/**
 * Sends the base version as text.
 */
public class StatusHandler extends AbstractPage {

    @Override
    public boolean process() {
        sendText(String.valueOf(BackupManager.getInstance().getBaseVersion()));
        return true;
    }
}
