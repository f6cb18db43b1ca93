package com.velronia.util;

import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import unnamed.StringDecoder;

/**
 * This class detects as to whether a Jar file holds single signing certificate or multiple 
 */
public class JarSignatureDetector {
	
	/**
	 * Returns MULTIPLE if more than one manifest entry has a matching attribute name,
	 * otherwise SINGLE. MISSING is returned for a missing file, ERROR and
	 * SECURITY_DENIED when the file cannot be read.
	 */
    public SignatureStatus detect(File jarFile){
    	if ( jarFile == null || ! jarFile.exists() ) {
    		return SignatureStatus.MISSING;
    	}
        try {
			JarFile jar = new JarFile(jarFile);
            ZipEntry manEntry = jar.getEntry(StringDecoder.decode(""));
            InputStream is = jar.getInputStream(manEntry);
            Manifest mf = new Manifest(is);
            is.close();
            jar.close();
             
             Set<String> signedEntries = new HashSet<String>();
             for (Iterator entries = mf.getEntries().entrySet().iterator(); entries.hasNext(); ) {
                 Map.Entry entry = (Map.Entry)entries.next();
                 for (Iterator attrs=((Attributes)entry.getValue()).keySet().iterator(); attrs.hasNext(); ) {
                 	Object key = attrs.next();
                     if (key instanceof Attributes.Name && ((Attributes.Name)key).toString().indexOf(StringDecoder.decode("")) != -1)
                     	signedEntries.add((String)entry.getKey());
                 } 
             }
             if ( signedEntries.size() > 1 ) return SignatureStatus.MULTIPLE;
             return SignatureStatus.SINGLE;
        } catch (IOException e) {
        	Logger2.log( 30000, this, StringDecoder.decode("") + e.getMessage());
        	return SignatureStatus.ERROR;
        } catch (SecurityException e) {
        	Logger2.log( 40000, this, StringDecoder.decode("") + e.getMessage());
        	return SignatureStatus.SECURITY_DENIED;
		}
    }
}
