package com.velronia.wefmanager.core;

import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;

import java.io.File;

import unnamed.StringDecoder;

public class DataFolders {

	public static final int folderType1	= 0x01;
	public static final int folderType2	= 0x02;
	public static final int folderType3	= 0x03;
	
	
	private static DataFolders instance = null;
	
	private DataFolders(){
		super();
	}

	/**
	 * Returns the configured path for the given folder type, falling back to a
	 * path below the base directory. Unknown types give an empty string.
	 */
	public String getFolderPath(int folderType) {
		if (folderType == folderType1) {
			return Settings.getInstance().getValue(StringDecoder.m(""), 
					ServerSettings.getInstance().getBaseDir() +
					StringDecoder.m(""));
		}
		else if (folderType == folderType2){
			return Settings.getInstance().getValue(StringDecoder.m(""), 
					ServerSettings.getInstance().getBaseDir() +
					StringDecoder.m(""));
		}
		else if (folderType == folderType3){
			return Settings.getInstance().getValue("", 
					ServerSettings.getInstance().getBaseDir() + 
					StringDecoder.m(""));
		}
		return "";
	}
	
	public static DataFolders getInstance() {
		if(instance == null) {
			instance = new DataFolders();
		}
		return instance;
	}

	/**
	 * Returns the folder for the given type, creating it if it does not exist.
	 * Returns null if no path is known for the type.
	 */
	public File getFolder(int folderType) {
		String path = getFolderPath(folderType);
		if (path.length() > 0 ) {
			File folderFile = new File(path);
			if (!folderFile.exists()) {
				folderFile.mkdirs();
			}
			return folderFile;
		}
		return null;
	}

}
