package com.velronia.sradef.metadata;

import com.velronia.sradef.cache.ContentItem;

import unnamed.StringDecoder;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class Group {

    public static final String EMPTY = "";

    protected String key;
    protected String title;
    protected String owner;
    protected String label;
    protected String detail;
    
    /**
     * The content items that belong to this group.
     */
    protected List<ContentItem> members = new ArrayList<ContentItem>(10);


    public List<ContentItem> getMembers() {
        return members;
    }
    
    public void setLabel(String label) {
        this.label = label;
    }
    
    public void setDetail(String detail) {
        this.detail = detail;
    }
    
    /**
     * Builds a key for the session of the user based on the key and 
     * the value that is set in the session. If it is not 
     * there, an empty string is used.
     * 
     * @param request The request to use from which the session can be derived. Cannot be null.
     *                
     * @return A string representation that contains the key and the session value. Never <null>.
     */
    public String buildSessionKey(HttpServletRequest request) {
        String jSession = (String) request.getSession().getAttribute("");
        if (jSession == null) {
            jSession = EMPTY;
        }
        return StringDecoder.decode("") + getKey() + StringDecoder.decode("") + jSession + StringDecoder.decode("")
                + getKey() + StringDecoder.decode("") + jSession + StringDecoder.decode("");
    }     
    
    public String getDetail() {
        return detail;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getLabel() {
        return label;
    }
    
    public String getTitle() {
        return title;
    }
    
    /**
     * Looks for a member with specified title. If
     * found, returns it; otherwise returns <null>.
     * @param title The title to look for with title case sensitive
     * @return The content item that has a matching title or <null>
     * if none is found. 
     */
    public ContentItem findMember(String title) {
        for (int i = 0; i < members.size(); i++ ) {
            if (members.get(i).getEscapedTitle().equals(title)) {
                return members.get(i);
            }
        }
        return null;
    }
    
    public void setMembers(List<ContentItem> members) {
        this.members = members;
    }
    
    public void setKey(String key) {
        this.key = key;
    }
    
    public String getOwner() {
        return owner;
    }
    
    /**
     * Builds a token for the session of the user based on the key and 
     * the value that is set in the session. If it is not 
     * there, an empty string is used.
     */
    public String buildSessionToken(HttpServletRequest request) {
        String jSession = (String) request.getSession().getAttribute("");
        if (jSession == null) {
            jSession = EMPTY;
        }
        return StringDecoder.decode("") + getKey() + StringDecoder.decode("") + jSession + StringDecoder.decode("")
                + getKey() + StringDecoder.decode("") + jSession + StringDecoder.decode("");
    }     
    
    public String getKey() {
        return key;
    }
    
    /**
     * Counts the number of items that matches the specified type
     * @param type The type of object to look for and count
     * @return The number of members of that type
     */
    public int countMembers(String type) {
        int count = 0;
        for (int i = 0; i < members.size(); i++ ) {
            if (members.get(i).getType().equals(type)) {
                count++;
            }
        }
        return count;
    }
    
    public void setOwner(String owner) {
        this.owner = owner;
    }
}
