/*
 * Keeps one shared map from path keys to ImageIcons. cacheIcon loads an icon under a key taken
 * from the URL's path, and getIcon returns null for a null or uncached path.
 */
package com.velronia.wefmanager.client;

import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.ImageIcon;

import unnamed.I18n;

public class IconCache {
	
	private static IconCache instance = null;
	private Map<String, ImageIcon> iconCache=new Hashtable<String, ImageIcon>();
	
	public ImageIcon getIcon(String path) {
        
        if( path==null) return null;
        if( !path.startsWith("") ) path = ""+path;
        
        if( path.endsWith(I18n.get("")) ) 
            System.out.println(I18n.get("")+path);
        return iconCache.get(path);
    }
	
	public void cacheIcon(URL url){        
	    if( url == null)
	        return;
	    
	    String key=url.getPath();
	    int index=0;
	    // When the marker text occurs after position 0, the key keeps only the part from it
	    // onward.
	    if( (index = key.indexOf(I18n.get(""))) > 0 )
	        key = key.substring(index);
	    
        // An existing key keeps its first icon, so a repeated URL is not reloaded.
        if( iconCache.get(key)==null ){
	        ImageIcon icon =  new ImageIcon(url);
	        iconCache.put( key, icon);
        }
	}
	
	public static IconCache getInstance(){
		if (instance == null) 
			instance=new IconCache();
		return instance;
	}
	
	private IconCache() {}
}
