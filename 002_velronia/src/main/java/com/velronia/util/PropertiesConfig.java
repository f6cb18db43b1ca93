package com.velronia.util;

import java.io.IOException;
import java.util.Properties;

import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

/** 
 *  Settings whose backing entries are parsed in the properties file format.
 **/
public abstract class PropertiesConfig extends FileBackedSet
{
    protected Properties properties;
    
    public PropertiesConfig(boolean caseSensitive, boolean conserveOriginalDocOrder)
    {
        super(caseSensitive, true, conserveOriginalDocOrder);
        loadProperties();
    }
    
    /** @return property value or else default value */
    public String getProperty(final String key, final String $default)
    {
        String result = $default;  
        final String value = lookup(key);
        if (value != null) 
        {
            result = value;
        }
        return result;
    }
    
    /**
     * Joins the backing entries line by line and parses them with {@link Properties#load(java.io.InputStream)}.
     **/
    private void loadProperties()
    {
        if (entries == null) return;
        this.properties = new Properties();
        final StringBuffer buf = new StringBuffer();
        for (final String line : entries)
        {
            buf.append(line).append(FileUtils2.LINE_SEPARATOR);
        }
        
        try
        {
            this.properties.load(FileUtils2.toInputStream(buf.toString()));
        }
        catch (IOException e)
        {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + getBackingFile());
        }
    }

    /** Key value lookup. */
    public String lookup(String key)
    {
        if (reloadIfChanged())
        {
            loadProperties();
        }
        if (properties != null)
        {
            return properties.getProperty(key);
        }
        return null;
    }
}
