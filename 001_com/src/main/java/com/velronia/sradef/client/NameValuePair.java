/*
 * Mutable holder for one form field, a name and a value, which FormEncoder.encodeForm turns into
 * one encoded pair; both parts can be changed after construction.
 */
package com.velronia.sradef.client;

public class NameValuePair {

    public NameValuePair(String name, String value) {
        super();
        this.name = name;
        this.value = value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    private String value;

    private String name;

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
