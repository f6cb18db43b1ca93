/*
 * Declares option codes 0 to 4 and two callbacks: one checks a file and returns a boolean, the
 * other takes a file, an int option and extra text.
 */
package com.velronia.wefmanager.client;

import java.io.File;

/**
 * Callback notified about files.
 * 
 */

public interface FileCallback {
    final int OPTION_FOUR = 4;
    final int OPTION_NONE = 0;
    final int OPTION_ONE = 1;
    final int OPTION_THREE = 3;
    final int OPTION_TWO = 2;

    public boolean verifyFile(File file, String optionLabel, String shortPath, String extraValue);

    public void onFileEvent(File file, int optionId, String extraValue);
}
