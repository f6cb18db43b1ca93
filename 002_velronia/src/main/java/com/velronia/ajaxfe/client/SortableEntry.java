/*
 * Serializable named entry with a path, a folder flag and an int type, ordered by compareTo. Both
 * constructors mark a new entry as a folder, so subclasses such as FileItem that describe files
 * must clear the flag with setFolder.
 */
package com.velronia.ajaxfe.client;

import java.io.Serializable;

import unnamed.StringDecoder;

public class SortableEntry implements Serializable, Comparable <SortableEntry>
{
    protected String name;
    protected String path;
    protected boolean folder;
    protected int type;
    
    public void setPath (String path)
    {
        this.path = path;
    }
    
    public void setFolder (boolean folder)
    {
        this.folder = folder;
    }
    
    public String getName ()
    {
        return name;
    }
    
    public int getType ()
    {
        return type;
    }
    
    public String getPath ()
    {
        return path;
    }
    
    public void setName (String name)
    {
        this.name = name;
    }
    
    public void setType (int type)
    {
        this.type = type;
    }
    
    public SortableEntry ()
    {
        // Defaulting to folder matters because compareTo's key prefix depends on this flag.
        folder = true; 
    }

    public boolean isFolder ()
    {
        return folder;
    }
    
    public SortableEntry (String name, String path)
    {
        this.name = name;
        this.path = path;
        folder = true;
    }


    @Override
    public int compareTo(SortableEntry entry)
    {
        // Each key is a fixed decoded prefix chosen by the folder flag, followed by the name, and
        // the keys are compared ignoring case. The prefix is therefore compared before the name. A
        // null name becomes the text null in the key through string concatenation.
        String s1 = (this.isFolder () ? StringDecoder.decode("") :StringDecoder.decode("")) + name ;
        String s2 =(entry.isFolder () ? StringDecoder.decode("") :StringDecoder.decode("")) + entry.name ;
        return s1.compareToIgnoreCase(s2);
    }
}
