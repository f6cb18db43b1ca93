/*
 * Holds one item's fields as nullable values with get and set pairs. It records unsaved changes in
 * a dirty flag that every setter raises, even for a null or unchanged value, and that clearDirty
 * lowers.
 */
package com.velronia.sradef.db;

import java.io.Serializable;

public class ItemRecord implements Serializable, Cloneable {
    protected boolean dirty = false;

    protected Integer id;
    protected String code;
    protected String name;
    protected String title;
    protected Integer version;
    protected String description;
    protected Integer count;
    protected Integer sortOrder;

    public ItemRecord() {
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Field values are left untouched, so the next setter call marks the record dirty again.
     */
    public void clearDirty() {
        dirty = false;
    }

    public void setId(Integer id) {
        this.id = id;
        dirty = true;
    }

    public Integer getId() {
        return id;
    }

    public void setCode(String code) {
        this.code = code;
        dirty = true;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
        dirty = true;
    }

    public String getName() {
        return name;
    }

    public void setTitle(String title) {
        this.title = title;
        dirty = true;
    }

    public String getTitle() {
        return title;
    }

    public void setVersion(Integer version) {
        this.version = version;
        dirty = true;
    }

    public Integer getVersion() {
        return version;
    }

    public void setDescription(String description) {
        this.description = description;
        dirty = true;
    }

    public String getDescription() {
        return description;
    }

    public void setCount(Integer count) {
        this.count = count;
        dirty = true;
    }

    public Integer getCount() {
        return count;
    }

    /**
     * Object.clone makes a shallow copy, so the copy shares the same String and Integer objects
     * and keeps the current dirty flag.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
