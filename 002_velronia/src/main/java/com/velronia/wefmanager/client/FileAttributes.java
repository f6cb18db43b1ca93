/*
 * Carries a source name, a target name and a label, with read-only, system and hidden flags. Each
 * setter stores its argument unchanged, and each flag defaults to false.
 */
package com.velronia.wefmanager.client;

public class FileAttributes {
	
    private String sourceName, targetName, label;
    private boolean readOnly, system, hidden;
    
	
    //------------------------------------------------------------------ Property Values
    
    public String getSourceName() { return sourceName; }
    public String getTargetName() { return targetName; }
    public String getLabel() { return label; }
    public boolean isReadOnly() { return readOnly; }
    public boolean isSystem() { return system; }
    public boolean isHidden() { return hidden; }
    
    /**
     * Setters pair one-to-one with the fields; a parameter called name feeds targetName here and
     * label below.
     */
    public void setTargetName(String name) { targetName = name; }
    public void setSourceName(String sourceName) { this.sourceName = sourceName; } 
	public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
	public void setSystem(boolean system) { this.system = system; }
	public void setHidden(boolean hidden) { this.hidden = hidden; }
	public void setLabel(String name) { label = name; } 
}
