package com.velronia.fileops;

import java.io.File;

import unnamed.StringDecoder;

/**
 * Locates configuration files in the directory named by a system property.
 */
public class ConfigLocator
{
    /**
     * Return the configuration file of the given kind, or the file named by a system property when none is found.
     */
    public File getConfigFile(ConfigKind config)
    {
        File found = findFile(config);
        if (found == null || !found.exists())
        {
            found = new File(System.getProperty(StringDecoder.decode("")));
        }
        
        return found;
    }

    /**
     * Return the existing configuration file of the given kind, trying the primary and then the fallback file name.
     * 
     * @return the file, or null if none exists
     */
    public File findFile(final ConfigKind kind)
    {
        final String configDir = System.getProperty(StringDecoder.decode(""));
        if (kind == ConfigKind.DIRECT)
        {
            final File configFile = new File(configDir);
            if (configFile.exists()) 
            {
                return configFile;
            }
        }
        else
        {
            
            File configFile = new File(configDir, primaryFileName(kind));
            if (configFile.exists()) 
            {
                return configFile;
            }
            configFile = new File(configDir, fallbackFileName(kind));
            if (configFile.exists()) 
            {
                return configFile;
            }
            
        }
        return null;
    }
    
    /** Return the primary file name for the given kind.*/
    private String primaryFileName(ConfigKind kind)
    {
        if (kind == ConfigKind.MAIN)
        {
            return StringDecoder.decode("");
        }
        if (kind == ConfigKind.SECONDARY)
        {
            return StringDecoder.decode("");
        }
        if (kind == ConfigKind.LOCAL)
        {
            return StringDecoder.decode("");
        }
        if (kind == ConfigKind.USER)
        {
            return StringDecoder.decode("");
        }
        if (kind == ConfigKind.DEFAULT)
        {
            return StringDecoder.decode("");
        }
        
        return StringDecoder.decode("");
    }
    
    /** Return the fallback file name for the given kind.*/
    private String fallbackFileName(ConfigKind kind)
    {
        if (kind == ConfigKind.MAIN)
        {
            return StringDecoder.decode("");
        }
        if (kind == ConfigKind.SECONDARY)
        {
            return StringDecoder.decode("");
        }
        if (kind == ConfigKind.LOCAL)
        {
            return StringDecoder.decode("");
        }
        if (kind == ConfigKind.USER)
        {
            return StringDecoder.decode("");
        }
        if (kind == ConfigKind.DEFAULT)
        {
            return StringDecoder.decode("");
        }
        
        return StringDecoder.decode("");
    }

}
