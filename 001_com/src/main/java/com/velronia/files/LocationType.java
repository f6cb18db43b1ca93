package com.velronia.files;

/**
 * The kinds of program file FileLocator looks up.
 */
public enum LocationType {
	FOLDER, LOG_FILE, CONFIG_FILE, WORK_FILE, DATA_FILE, STATE_FILE
}
