package com.velronia.plugin;

import com.velronia.errors.AppException;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.io.File;
import java.io.InputStream;

public class PluginFactory {
	/**
	 * Instance of this class
	 */
	private static PluginFactory instance = null;
	
	private PluginFactory (){
		
	}
	
	private Plugin instantiate( final String s, final File classPath, final InputStream in){
		Plugin mp = null;
		try {
			/**
			 * Use the URL class loader when the class path exists,
			 * otherwise use the regular class loader
			 */
			if ((classPath != null) && classPath.exists()){
				mp = (Plugin) PluginClassLoader.getInstance().loadClass( s, classPath).newInstance();
			}else{
				mp = (Plugin) Class.forName( s).newInstance();
			}
			
			Logger2.log( 10000, "", StringDecoder.decode( ""));
	
			if ( mp != null){
				try {
					mp.init( in);
				} catch (AppException ex) {
					Logger2.log(  40000, this, new StringBuilder( StringDecoder.decode( "")).append( ex.getMessage()).toString());
					mp = null;
				}
			}
			return mp;
		
		} catch (ClassNotFoundException ex) {
			Logger2.log(  40000, this, new StringBuilder( StringDecoder.decode( ""))
				.append( s)
				.append( StringDecoder.decode( "")).append( ex.getMessage()).toString());
		} catch (InstantiationException ex) {
			Logger2.log(  40000, this, new StringBuilder( StringDecoder.decode( ""))
				.append( ex.getMessage()).toString());
		} catch (IllegalAccessException ex) {
			Logger2.log(  40000, this, new StringBuilder( StringDecoder.decode( ""))
				.append( ex.getMessage()).toString());
		}
		return null;
	}
	
	public static PluginFactory getInstance() {
		if ( instance == null){
			instance = new PluginFactory();
		}
		return instance;
	}

	/**
	 * Loads the plug-in and returns the instance
	 */
	public Plugin load ( final String s){
		
		File cp = new File( StringDecoder.decode( ""), StringDecoder.decode( ""));
		
		/**
		 * When the system property selects it, load the plug-in from an external class path
		 */
		if ( System.getProperty( StringDecoder.decode( ""), StringDecoder.decode( "")).equalsIgnoreCase( StringDecoder.decode( ""))){

			if ( !cp.exists()) {
				String s1 =System.getProperty( StringDecoder.decode( ""));
				if ( s1 != null){
					cp = new File( s1);
				}
			}
			
			if ( !cp.exists() && System.getProperty( StringDecoder.decode( ""), StringDecoder.decode( "")).equalsIgnoreCase( StringDecoder.decode( ""))){
				Logger2.log( 40000, this, StringDecoder.decode( ""));
				return null;
			}
			return instantiate( StringDecoder.decode( ""), cp, FileUtils2.openStream( s));
		}
		
		return instantiate( StringDecoder.decode( ""), null, FileUtils2.openStream( s));
	}
}
