/*
 * Holds one named option: its value, a prefix, a free-text comment and an enabled switch. Each is
 * read and written directly with no validation, so the text fields start null and enabled starts
 * false.
 */
package com.velronia.sradef.metadata;

public class Options {
    private String name;
    private String value;
    private String prefix;
    private String comment;
    private boolean enabled;
    
    public String getComment() {
        return comment;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public void setComment(String comment) {
        this.comment = comment;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public String getName() {
        return name;
    }
    
    public void setEnabled(boolean on) {
        enabled = on;
    }
    
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
    
    public String getValue() {
        return value;
    }
    
    public void setValue(String value) {
        this.value = value;
    }
    
    public String getPrefix() {
        return prefix;
    }
    
}
