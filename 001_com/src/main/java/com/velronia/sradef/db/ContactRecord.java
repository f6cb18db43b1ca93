/*
 * Holds one contact's fields as nullable values, each with a get and set pair, and tracks unsaved
 * changes with one dirty flag. Every setter stores its argument and raises the flag, even when the
 * value is null or unchanged. The flag therefore means that a setter was called, not that the data
 * differs. Callers read isDirty to decide whether work is needed, then call clearDirty once they
 * have handled the change.
 */
package com.velronia.sradef.db;

import java.io.Serializable;
import java.sql.Timestamp;

public class ContactRecord implements Serializable, Cloneable {
    /**
     * A new record starts clean; within this class only clearDirty sets it back to false.
     */
    protected boolean dirty = false;

    protected Integer age;
    protected String surname;
    protected String address;
    protected String phone;
    protected Timestamp createdAt;
    protected Timestamp updatedAt;
    protected Integer sequence;
    protected String city;
    protected String region;
    protected String notes;
    protected String email;
    protected Integer limit;
    protected Integer rank;

    public ContactRecord() {
    }

    public boolean isDirty() {
        return dirty;
    }

    /**
     * Only the flag is reset and the field values stay as they are, so the next setter call marks
     * the record dirty again.
     */
    public void clearDirty() {
        dirty = false;
    }

    public void setAge(Integer age) {
        this.age = age;
        dirty = true;
    }

    public Integer getAge() {
        return age;
    }

    public void setSurname(String surname) {
        this.surname = surname;
        dirty = true;
    }

    public String getSurname() {
        return surname;
    }

    public void setAddress(String address) {
        this.address = address;
        dirty = true;
    }

    public String getAddress() {
        return address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        dirty = true;
    }

    public String getPhone() {
        return phone;
    }

    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
        dirty = true;
    }

    public Timestamp getCreatedAt() {
        return createdAt;
    }

    public void setUpdatedAt(Timestamp updatedAt) {
        this.updatedAt = updatedAt;
        dirty = true;
    }

    public Timestamp getUpdatedAt() {
        return updatedAt;
    }

    public void setSequence(Integer sequence) {
        this.sequence = sequence;
        dirty = true;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setCity(String city) {
        this.city = city;
        dirty = true;
    }

    public String getCity() {
        return city;
    }

    public void setRegion(String region) {
        this.region = region;
        dirty = true;
    }

    public String getRegion() {
        return region;
    }

    public void setNotes(String notes) {
        this.notes = notes;
        dirty = true;
    }

    public String getNotes() {
        return notes;
    }

    public void setEmail(String email) {
        this.email = email;
        dirty = true;
    }

    public String getEmail() {
        return email;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
        dirty = true;
    }

    public Integer getLimit() {
        return limit;
    }

    /**
     * Object.clone copies the fields shallowly, so the copy carries the current dirty state and
     * shares the same String, Integer and Timestamp objects. A change made to a shared Timestamp
     * through one record shows in both.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
