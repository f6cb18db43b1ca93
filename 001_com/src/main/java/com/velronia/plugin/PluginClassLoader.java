package com.velronia.plugin;

import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

public class PluginClassLoader{

	/**
	 * Instance of this class
	 */
	private static PluginClassLoader instance = null;
	
	private ClassLoader loader;
		
	@SuppressWarnings("unchecked")
	public Class<Plugin> loadClass ( final String className, final File classPath) throws ClassNotFoundException{
		
		PluginClassLoader pcl = this;
		if ( loader == null){
			try {
				pcl.setClassPath( classPath);
			} catch ( java.net.MalformedURLException ex) {
				
				Logger2.log(  40000, this, new StringBuilder( StringDecoder.decode( ""))
				.append( className)
				.append( StringDecoder.decode( ""))
				.append( classPath)
				.append( StringDecoder.decode( ""))
				.append( ex.getMessage()).toString());
				
				return null;
			}
		}
		if ( pcl.loader == null){
			throw new ClassNotFoundException( new StringBuilder( StringDecoder.decode( ""))
				.append( className)
				.append( StringDecoder.decode( "")).toString());
		}
		return (Class<Plugin>) Class.forName( className, true, loader);
	}
	
	public static PluginClassLoader getInstance(){
		if ( instance == null){
			instance = new PluginClassLoader();
			
		}
		return instance;
	}
	
	/**
	 * Creates a new object of this class
	 */	
	private PluginClassLoader (){
	}

	/**
	 * Sets the class path from where additional classes should be loaded
	 * @param file
	 * @throws java.net.MalformedURLException
	 */
	public void setClassPath ( final File file) throws java.net.MalformedURLException{
		URL [] url = new URL [1];
		url[0] = file.toURI().toURL();
		if ( url == null || url.length == 0){
			loader = this.getClass().getClassLoader();
		}else{
			loader = new URLClassLoader( url, ClassLoader.getSystemClassLoader());
		}
	}
}
