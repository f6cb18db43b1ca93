/*
 * Sized item for the recycle bin folder key space, handled as FOLDER_KEY.
 */
package com.velronia.wefmanager.recycle;

import com.velronia.wefmanager.model.SizedItem;

import unnamed.StringDecoder;

/**
 * <p>The key of the recycle bin namespace</p>
 *
 */
public class RecycleBinFolderKey extends SizedItem{

	@Override
	public HandlerType getHandler() {
		return HandlerType.FOLDER_KEY;
	}

	@Override
	public String getPath() {
		// The path is a prefix followed by the name as stored, without any encoding.
		return new StringBuilder(StringDecoder.decode("")).append(name).toString();
	}

	public RecycleBinFolderKey(String aEncodedName, long aTime) {
		super(aEncodedName, aTime);
	}

}
