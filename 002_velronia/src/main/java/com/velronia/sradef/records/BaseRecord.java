/*
 * Keeps one record row's fields in memory and notes whether any changed since the flag was last
 * cleared. Each setter stores its value and raises the dirty flag, clearDirty lowers it, and
 * isDirty reports unsaved edits.
 */
package com.velronia.sradef.records;

import java.io.Serializable;

/**
 * This class is abstracted representation of the row in the record table.
 */
public class BaseRecord implements Serializable, Cloneable {

    /**
     * Instance Variables
     */
    protected String description;
    protected Integer recordId;
    protected Integer groupId;
    protected String name;
    /**
     * No setter or getter exists here, so only subclasses or classes in this package can change
     * it, and doing so leaves the dirty flag untouched.
     */
    protected Integer keyValue;
    protected boolean dirty = false;

    public void setGroupId(Integer a) {
        groupId = a;
        dirty = true;
    }

    public void setDescription(String a) {
        description = a;
        dirty = true;
    }

    public void setName(String a) {
        name = a;
        dirty = true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow field-by-field copy that keeps the dirty flag; Object.clone allows it because
        // the class implements Cloneable.
        return super.clone();
    }

    public void setRecordId(Integer a) {
        recordId = a;
        dirty = true;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getRecordId() {
        return recordId;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

}
