package com.velronia.wefmanager.tree;

import com.velronia.sradef.model.ServerSettings;

import java.io.File;

/**
 * The root folder of the file manager's own data (its configuration folder), where the comments that come
 * with public-link uploads are kept.
 */
public class DirectoryTreeFormatter {

	public static File getRootDir() {
		return new File(ServerSettings.getInstance().getConfigFilePath());
	}
}
