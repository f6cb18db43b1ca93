/*
 * Holds a view's title, url, version, pages, note and author, and tracks unsaved edits. Every
 * setter stores its value and sets dirty to true. clearDirty sets it back, so isDirty tells
 * whether any setter ran since the last clear.
 */
package com.velronia.sradef.records;

import java.io.Serializable;

public class RecordView implements Serializable, Cloneable {

    /**
     * Instance Variables
     */
    protected String title;
    protected String url;
    /**
     * No setter or getter exists for version, so only subclasses or classes in this package can
     * read or change it, and such changes skip the dirty flag.
     */
    protected Integer version;
    protected boolean dirty = false;
    protected Integer pages;
    protected String note;
    protected String author;

    public void setTitle(String a) {
        title = a;
        dirty = true;
    }

    public void setUrl(String a) {
        url = a;
        dirty = true;
    }

    public void setNote(String a) {
        note = a;
        dirty = true;
    }

    public String getTitle() {
        return title;
    }

    public String getNote() {
        return note;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy that keeps the dirty flag; Object.clone allows it because the class
        // implements Cloneable.
        return super.clone();
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

    public String getUrl() {
        return url;
    }

    public Integer getPages() {
        return pages;
    }

    public void setPages(Integer a) {
        pages = a;
        dirty = true;
    }

    public void setAuthor(String a) {
        author = a;
        dirty = true;
    }

    public String getAuthor() {
        return author;
    }

}
