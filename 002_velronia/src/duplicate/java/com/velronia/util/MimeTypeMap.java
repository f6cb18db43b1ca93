/*
 * Maps file names to content types by extension, implementing FileNameMap. getContentTypeFor cuts
 * the extension out with getExtension, then lookupType checks this instance's customTypes and
 * falls back to the class-wide defaultTypes table, which the static block fills once. Lookups
 * lowercase the extension before reading either table. addMapping and removeMapping change only
 * the per-instance table, so an instance can shadow a default but cannot remove it.
 */
package com.velronia.util;

import java.net.FileNameMap;
import java.util.Enumeration;
import java.util.Hashtable;

import unnamed.StringDecoder;

public class MimeTypeMap implements FileNameMap {
    
   /**
    * Per-instance mappings added with addMapping and read before defaultTypes, so an entry here
    * shadows a default for the same extension. Keys and values are stored lowercased.
    */
   private Hashtable<String,String> customTypes = new Hashtable<String,String>();
    
    /**
     * Shared by every instance and publicly mutable, filled once by the static block when the
     * class loads. The initial capacity of 101 only sizes the table and does not cap how many
     * entries it holds.
     */
    public static Hashtable<String,String> defaultTypes = new Hashtable<String,String>(101);
    static {
        // Each put adds one extension-to-type pair, and a later put with an equal key replaces the
        // earlier value. Since lookupType lowercases the extension before reading this table, only
        // keys stored in lowercase can ever be matched.
        defaultTypes.put(StringDecoder.decode(""), "");
        defaultTypes.put(StringDecoder.decode(""), "");
        defaultTypes.put(StringDecoder.decode(""), "");
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), "");
        defaultTypes.put(StringDecoder.decode(""), "");
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put("", StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put("", StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put("", StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), "");
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), "");
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
        defaultTypes.put(StringDecoder.decode(""), StringDecoder.decode(""));
    }

    /**
     * Enumerates only the custom extensions added through addMapping, not the entries of
     * defaultTypes.
     */
    public Enumeration<String> keys() {
        return customTypes.keys();
    }

    /**
     * We look for the extension by going to the last occurrence of "." before
     * any "#" in the filename, cutting out the extension and returning it.
     * Returns null if there is no extension.
     */
    public static String getExtension(String name) {
 
        // A null name throws NullPointerException here, before any search is made.
        int slashIndex = name.length();
        // Instead of searching for the dot, we'll search for the "hash" first
        int hashIndex  = name.lastIndexOf('#');
        // The delimiter marks where the extension ends: the last '#', or the string length when
        // there is none.
        int delimiter  = (hashIndex == -1 ? slashIndex : hashIndex);
        
        // lastIndexOf searches backward from the delimiter, so dots after the '#' are ignored.
        // Example: "a/b.txt#x" has '#' at 7 and the dot at 3, giving substring(4, 7) = "txt";
        // "a/b.txt" gives delimiter 7 and the same result. A trailing dot, as in "file.", yields
        // an empty extension rather than null.
        int dotIndex   = name.lastIndexOf('.', delimiter);
        String extn    = null;
        
        // With no dot before the delimiter, extn stays null, and getContentTypeFor passes that on
        // as a null result.
        if( dotIndex != -1 ) 
            extn = name.substring(dotIndex+1, delimiter);

        return extn;
    }
    
    /**
     * Add a mapping
     */
    public void addMapping(String extn, String type) {
        // Both sides are lowercased so later lookups match regardless of case. A null extension or
        // type throws NullPointerException from toLowerCase.
        customTypes.put(extn.toLowerCase(), type.toLowerCase());
    }

    public String lookupType(String extn) {
        // Custom entries win. The extension is lowercased to match how addMapping stores keys, and
        // a null extension throws NullPointerException.
        String type = customTypes.get(extn.toLowerCase());
        if (type == null){
            // Falls back to the shared defaults and returns null when neither table knows the
            // extension.
            type = defaultTypes.get(extn.toLowerCase());
        }
        return type;
    }
    
    public void removeMapping(String extn) {
        // Only the custom entry is removed, so a default for the same extension becomes visible
        // again through lookupType.
        customTypes.remove(extn.toLowerCase());
    }
    
    @Override
    public String getContentTypeFor(String name) {
        // Example: "doc.PDF" yields "PDF", which lookupType lowercases before reading either
        // table.
        String extn = getExtension(name);
        if (extn != null) 
            return lookupType(extn);

        return null;
    }

}
