package com.velronia.wefmanager.client;

import java.io.File;

import unnamed.I18n;

/**
 * Locates the application's home directory.
 */
public class AppHome {

	private static AppHome instance=null;
	private File homeDir=null;
	
	//-----------------------------------------------------------------------------------------  Properties
	
	/**
	 * Returns the home directory of the application. It is computed once and cached: an explicitly
	 * configured directory is used first, then the first existing candidate under the base directory,
	 * and a fallback directory as last resort.
	 * 
	 * @return File - home directory
	 */
		
	public File getHomeDirectory() {
		
		// Home directory was already computed during a previous call, just return that
		if( homeDir != null ) return homeDir;

		// Base directory under which the candidates are looked up
		String baseDirName = System.getProperty(I18n.get(""), "");
		File _homeDir=null;

		// An explicitly configured directory is used as is
		String fdTemp=System.getProperty(I18n.get(""), "");
		if( fdTemp != null && fdTemp.length() > 0 ){
			_homeDir = new File(fdTemp);
			homeDir = _homeDir;
			return homeDir;
		}

		_homeDir = new File(baseDirName, I18n.get(""));
		if( _homeDir.exists() ){
			homeDir = _homeDir;
			return homeDir;
		}
			
		_homeDir = new File(baseDirName, "");
		if( _homeDir.exists() ){
			homeDir = _homeDir;
			return homeDir;
		}

		_homeDir = new File(baseDirName, I18n.get(""));
		if( _homeDir.exists() ){
			homeDir = _homeDir;
			return homeDir;
		}
		
		// Last resort
		_homeDir = new File(System.getProperty(I18n.get(""),""));
		homeDir = _homeDir;
		return homeDir;
	}
	
	
	public void setHomeDirectory(File dir) {
		if( dir==null ) return;
		this.homeDir = dir;		
	}
	
	//-----------------------------------------------------------------------------------------  Methods
	
	/**
	 * Gets single instance of this class.
	 * @return AppHome - single instance
	 */
	public static AppHome getInstance() {
		if( instance==null )		
			instance = new AppHome();
		return instance;
	}
	
	//-----------------------------------------------------------------------------------------  Construction
	
	private AppHome() {}
}
