/*
 * Carries display data for one file entry: title, owner, location, content type, path,
 * description, three flags and two timestamps. The text methods either wrap a field value between
 * decoded fixed fragments or pass a timestamp to FileUtils2's short and long date formatters. None
 * of them changes state, so their output depends only on what the setters stored.
 */
package com.velronia.wefmanager.model;

import com.velronia.util.FileUtils2;

import unnamed.StringDecoder;

public class FileInfo {

    private String title;
    private String contentType;
    private String path;
    private String owner;
    private String description;
    private boolean readOnly;
    private boolean hidden;
    private long lastModified;
    private String location;
    private boolean expanded;
    /**
     * Both expiryText and expiryLongText compare this against the fixed value 9999999999999L and
     * return decoded text instead of a formatted date when it matches, so the two checks must stay
     * in step.
     */
    private long expiresAt;

    public String expiryText() {
        return expiresAt == 9999999999999L ? StringDecoder.decode("") : FileUtils2.formatShortDate(expiresAt);
    }

    public String getDescription() {
        return description;
    }

    public String expiryLongText() {
        return expiresAt == 9999999999999L ? StringDecoder.decode("") : FileUtils2.formatLongDate(expiresAt);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Appends the title between decoded fragments. A title that was never set is appended by
     * StringBuilder as the text "null", and the same happens to an unset location in locationText
     * or owner in ownerLine.
     */
    public String buildTitleLine() {
        StringBuilder builder = new StringBuilder();
        builder.append(StringDecoder.decode(""));
        builder.append(title);
        builder.append(StringDecoder.decode(""));
        builder.append(StringDecoder.decode(""));
        builder.append(StringDecoder.decode(""));
        return builder.toString();
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * lastModifiedText and lastModifiedShort format the same timestamp in long and short form. An
     * unset lastModified stays 0 and is formatted as it is.
     */
    public String lastModifiedText() {
        return FileUtils2.formatLongDate(lastModified);
    }

    public String locationText() {
        StringBuilder builder = new StringBuilder();
        builder.append(StringDecoder.decode(""));
        builder.append(location);
        builder.append(StringDecoder.decode(""));
        builder.append(StringDecoder.decode(""));
        return builder.toString();
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public String hiddenSuffix() {
        return hidden ? "" : "";
    }

    public String lastModifiedShort() {
        return FileUtils2.formatShortDate(lastModified);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String ownerLine() {
        StringBuilder builder = new StringBuilder();
        builder.append(StringDecoder.decode(""));
        builder.append(owner);
        builder.append(StringDecoder.decode(""));
        builder.append(StringDecoder.decode(""));
        builder.append(StringDecoder.decode(""));
        return builder.toString();
    }

    public String getPath() {
        return path;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getContentType() {
        return contentType;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getLocation() {
        return location;
    }

    /**
     * Picks one of two decoded labels by the readOnly flag. Path, description and contentType are
     * only stored and returned.
     */
    public String readOnlyLabel() {
        return readOnly ? StringDecoder.decode("") : StringDecoder.decode("");
    }

    public void setPath(String path) {
        this.path = path;
    }

}
