package com.velronia.wefmanager.client;

import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.ImageIcon;

import unnamed.StringDecoder;

public class ImageCache {
	
	private static ImageCache instance = null;
	private Map <String, ImageIcon>iconCache = new Hashtable <String, ImageIcon>();
	
	public ImageIcon getIcon(String key) {
		if( key == null)
			return null;

		if( ! key.startsWith(""))
			key = ""+key;

		
		if( key.endsWith(StringDecoder.decode("")) )
			System.out.println(StringDecoder.decode("")+key);
		
		return iconCache.get( key );
	}
	
	/**
	 * Puts the icon that this URL points to in the cache, keyed by
	 * its path.
	 * 
	 * @param url
	 */
	public void cacheIcon(URL url) {
		if( url == null)
			return;
			
		String key = url.getPath();
		
		// Keep only the part of the path from the marker onward
		int idx = 0;
		if( (idx = key.indexOf(StringDecoder.decode(""))) > 0)
			key = key.substring(idx);
		
		if( iconCache.get( key ) == null) {
			iconCache.put( key, new ImageIcon( url ));
		}
	}
	
	private ImageCache () {
	
		
	}
	
	public static ImageCache getInstance (){
	if (instance == null)
	  instance = new ImageCache();
		return instance;
	}

}
