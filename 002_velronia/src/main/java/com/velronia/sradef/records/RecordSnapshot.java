/*
 * Holds a snapshot's label, code, rank, size, summary and weight, and tracks unsaved edits. Every
 * setter stores its value and sets dirty to true. clearDirty sets it back, so isDirty tells
 * whether any setter ran since the last clear.
 */
package com.velronia.sradef.records;

import java.io.Serializable;

public class RecordSnapshot implements Serializable, Cloneable {

    /**
     * Instance Variables
     */
    protected String label;
    protected String code;
    protected boolean dirty = false;
    protected Integer rank;
    protected Integer size;
    protected String summary;
    /**
     * No setter or getter exists for weight, so only subclasses or classes in this package can
     * read or change it, and such changes skip the dirty flag.
     */
    protected Integer weight;

    public void setLabel(String a) {
        label = a;
        dirty = true;
    }

    public void setRank(Integer a) {
        rank = a;
        dirty = true;
    }

    public void setSummary(String a) {
        summary = a;
        dirty = true;
    }

    public void setSize(Integer a) {
        size = a;
        dirty = true;
    }

    public String getSummary() {
        return summary;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy that keeps the dirty flag; Object.clone allows it because the class
        // implements Cloneable.
        return super.clone();
    }

    public String getLabel() {
        return label;
    }

    public Integer getRank() {
        return rank;
    }

    public Integer getSize() {
        return size;
    }

    public void setCode(String a) {
        code = a;
        dirty = true;
    }

    public String getCode() {
        return code;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

}
