package com.velronia.wefmanager.client;

import unnamed.I18n;

public class FileItem2 {
	
    public static final String FOLDER_LABEL = "Folder";	    
    private String fullPath, basePath, path, fileName;
    private long size;    
    private int depth;
    private boolean folder;
    
    
    //----------------------------------------------------------------- Property Values
    
	/**
	 * Whether or not this is a directory
	 * @param folder boolean
	 */
	public void setFolder(boolean folder) {this.folder = folder;}
	
	/**
	 * Sets the full path.
	 * @param fullPath String
	 */
	public void setFullPath(String fullPath) {this.fullPath = fullPath;}
	
	/**
	 * Returns the partial path of the file.
	 * 
	 * @return String
	 */
	public String getPath() { return path; }
	
	/**
	 * Returns the base path of this file.
	 *  
	 * @return String
	 */
	public String getBasePath() {return basePath;}
	
	/**
	 * Set the size.
	 *
	 * @param size long
	 */
    public void setSize(long size) {this.size = size; }
    
    /**
     * Returns the size.
     *
     * @return long
     */
    public long getSize() { return size; }
    
	/**
	 * Returns the full path.
	 *
	 * @return String
	 */
	public String getFullPath() {return fullPath;}
	
	/**
	 * Sets the base path of the file.
	 * 
	 * @param basePath String
	 */
	public void setBasePath(String basePath) {this.basePath = basePath;}
	
	/**
	 * Returns the type of this item: the folder label for folders, otherwise derived from the file extension.
	 * @return String
	 */
	public String getType() {
	  
	    if(folder) return FOLDER_LABEL;
	    int index=0;
	    if( fileName==null || (index = fileName.lastIndexOf('.'))<0) 
			return I18n.get("");
		else
		    return fileName.substring(index+1)+I18n.get("");
	}
	
	/**
	 * Sets the depth of this file.
	 * 
	 * @param depth int
	 */
    public void setDepth(int depth) { this.depth = depth; }
    
    /**
     * Returns only the name of this file, without path information.
     *
     * @return String
     */
    public String getFileName() {return fileName;}
    
    /**
     * Returns the depth of this file.
     * @return int
     */
    public int getDepth() {return depth;}
    
    /**
     * Sets the partial path of the file.
     * @param path String
     */
    public void setPath(String path){ this.path = path; }
    
    
    //----------------------------------------------------------------------  Methods

    /**
     * Returns the base path relative to the path specified in the argument, or the argument itself
     * when the base path does not start with it.
     *
     * @param sourcePath String
     * @return String - path relative to sourcePath
     */
    public String relativePath(String sourcePath) {
        
	    if( getBasePath()!=null && getBasePath().startsWith(sourcePath))
	        return getBasePath().substring( sourcePath.length() );
	    else
	        return sourcePath;
    }
    
    /**
     * Whether or not we're a folder.
     * @return boolean
     */
    public boolean isFolder() {return folder;}
	
	public void setFileName(String name) { fileName = name; } 
}
