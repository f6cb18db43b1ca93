/*
 * Parses a header definition string in its constructor and then exposes the parsed parts through
 * getters and setters. The text must be longer than five characters. Everything after the fifth
 * character is split into exactly six pieces, taken in order as code, type, separator,
 * description, suffix and flag. A rejected step logs at PerfLog level 40000 and returns with valid
 * still false, and fields filled by earlier pieces stay in place. Callers should check isValid
 * before trusting the other fields.
 */
package com.velronia.sradef.metadata;

import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

import java.util.List;

public class SraHeader {
    
    private String label;
    private String suffix;
    private String separator;
    /**
     * Only the constructor's final statement sets this to true, and no setter touches it.
     */
    private boolean valid = false;

    private boolean flag;

    private String type;
    private String code;
    /**
     * The constructor never fills items or label; they stay null until setItems or setLabel is
     * called.
     */
    private List<Item> items;
    private String description;
    
    
    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public boolean isValid() {
        return valid;
    }

    public String getSuffix() {
        return suffix;
    }
    
    public void setSeparator(String sep) {
        separator = sep;
    }
    
    public String getType() {
        return type;
    }
    
    public String getSeparator() {
        return separator;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    /**
     * Parses a header definition. The header is marked invalid when
     * the definition cannot be parsed.
     * 
     * @param text The header definition
     */
    public SraHeader(String text) {
        
        // Looking for a string with right number of symbols
        if (text.length() > 5) {
            
            // The first five characters are skipped without being checked. A text of five
            // characters or fewer goes to the outer else branch and is rejected with the whole
            // text logged.
            String sub = text.substring(5);
            String[] array = sub.split("");
            
            // Any count other than six is rejected, so a definition with a missing or extra piece
            // sets no field at all.
            if (array.length == 6) {
                // j advances together with i, so the position of each piece alone decides which
                // field it fills.
                int j = 0;

                for ( int i = 0; i < array.length; i++ ) {
                    String s = array[i];
                    
                    // First element is the code that specifies the header
                    if ( j == 0 ) {
                        code = s;
                        
                        if ( code == null || code == "" ) {
                            PerfLog.logAt(40000, this, StringDecoder.decode(""));
                            valid = false;
                            return;
                        }
                        
                        // Second element specifies the type
                    } else if ( j == 1 ) {
                        type = s;

                        // Next element is a symbol to be used as data separator
                    } else if ( j == 2 ) {
                        separator = s;
                        
                        // A blank separator is accepted as is. A non-blank one must contain the
                        // decoded marker text, or the header is rejected after code and type were
                        // already stored.
                        if ( ! separator.trim().equals("")
                            && separator.indexOf(StringDecoder.decode("")) == -1 
                            ) {
                            PerfLog.logAt(40000, this, StringDecoder.decode(""));
                            valid = false;
                            return;
                        }

                        // Next element is a description
                    } else if ( j == 3 ) {
                        description = s;
                        
                        // Next element is a default suffix
                    } else if ( j == 4 ) {
                        suffix = s;

                        // Next entry is the flag for this definition
                    } else if ( j == 5 ) {
                        try {
                            // parseBoolean gives true only for true in any letter case and false
                            // for everything else, so an odd flag value does not make the header
                            // invalid.
                            flag = Boolean.parseBoolean(s);
                        } catch (Exception e) {
                            PerfLog.logAt(40000, this, StringDecoder.decode("") + s, e);
                            valid = false;
                            return;
                        }
                    }
                    j++;
                }
            } else {
                PerfLog.logAt(40000, this, StringDecoder.decode("") + text);
                valid = false;
                return;
            }
        } else {
            PerfLog.logAt(40000, this, StringDecoder.decode("") + text);
            valid = false;
            return;
        }
        valid = true;
    }    
    
        
    public void setLabel(String label) {
        this.label = label;
    }
    
    /**
     * Setters change fields after parsing without rechecking them, so valid keeps describing only
     * the original text.
     */
    public void setType(String type) {
        this.type = type;
    }
    
    public void setFlag(boolean flag) {
        this.flag = flag;
    }
    
    public String getCode() {
        return code;
    }
    
    public String getLabel() {
        return label;
    }
}
