/*
 * Provides key lookups over the lines held by the FileBackedList superclass by joining the items
 * with line separators and parsing the result as a Properties file. The constructor parses once;
 * lookupValue parses again whenever needsReload returns true, so lookups follow the current lines,
 * and getOrDefault adds a fallback for missing keys.
 */
package com.velronia.util;

import unnamed.StringDecoder;
import com.velronia.core.log.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

public abstract class LinesProperties extends FileBackedList {
    
    protected Properties properties;

    public String getOrDefault( final String key, String defaultValue ) {
        String value = lookupValue( key );
        return value == null ? defaultValue : value;
    }
    
    public String lookupValue( final String key ) {
        if( needsReload() ) {
            loadProperties();
        }
        
        String value = null;
        if ( properties != null ) {
            value = properties.getProperty( key );
        }
        return value;
    }

    /**
     * When items is null the previous properties object is kept. Otherwise a new one replaces it
     * before loading, so an IOException during load leaves only what was parsed up to that point.
     */
    private void loadProperties() {
        if( items == null ) {
            return;
        }
        
        properties = new Properties();

        StringBuffer b = new StringBuffer();
        
        for( Iterator it = items.iterator(); it.hasNext(); ) {
            String str = (String) it.next();
            b.append(str).append(FileUtils.LINE_SEPARATOR);
        }
        
        InputStream is;
        try {
            is = FileUtils.toInputStream( b.toString() );
            properties.load(is);
        }  catch (IOException e) {
            Logger2.log(40000, this, StringDecoder.decode("") + getFile());
        }
    }

    public LinesProperties( boolean autocreate, boolean mkdirs ) {
        super( autocreate, true, mkdirs );
        loadProperties();
    }


}
