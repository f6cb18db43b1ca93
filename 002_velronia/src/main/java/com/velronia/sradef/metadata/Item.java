package com.velronia.sradef.metadata;

import com.velronia.regex.RegexMatch;
import com.velronia.regex.RegexUtils;

import unnamed.StringDecoder;

import java.util.ArrayList;
import java.util.List;

public class Item {

    private String name;
    private String value;
    private int index;
    
    public Item(String name, String value, int index) {
        this.name = name;
        this.value = value;
        this.index = index;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Creates an instance and parses the name and value from the source.
     * @param index The index of this item
     * @param source The source to be used to extract the name and values
     */
    public Item(int index, String source) {
        this.index = index;
        parseParts(source);
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    public String getName() {
        return name;
    }
    
    public String getValue() {
        return value;
    }
    
    public void setValue(String value) {
        this.value = value;
    }
    
    /**
     * Extracts the value and the name from the source when each
     * pattern matches exactly once.
     * @param source The source to parse
     */
    private void parseParts(String source) {

        int start = -1;
        int end = -1;

        List<RegexMatch> setParts = new ArrayList<RegexMatch>();
        RegexUtils.findAll(source, StringDecoder.decode(""), setParts);
        if (setParts.size() == 1) {
            RegexMatch m = setParts.get(0);
            if (m.getGroupCount() > 1) {
                value = m.getGroup(1);
            }
        }

        setParts = new ArrayList<RegexMatch>();
        RegexUtils.findAll(source, StringDecoder.decode(""), setParts);
        if (setParts.size() == 1) {
            RegexMatch m = setParts.get(0);
            if (m.getGroupCount() > 1) {
                name = m.getGroup(1);
            }
        }
    }   
    public int getIndex() {
        return index;
    }    
}
