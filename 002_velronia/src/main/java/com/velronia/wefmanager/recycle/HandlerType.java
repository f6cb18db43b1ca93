package com.velronia.wefmanager.recycle;

/**
 * Kind of key a recycle bin entry is reached by.
 */
public enum HandlerType {
	FOLDER_KEY, URL_ENCODED_KEY
}
