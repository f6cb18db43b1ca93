/*
 * Holds a path, a display title and a short kind code. The KIND_ constants give the codes for
 * file, directory, link and virtual entries.
 */
package com.velronia.sradef.model;

public class PathInfo {
    public static final short KIND_FILE = 1;
    public static final short KIND_DIR  = 2;
    public static final short KIND_LINK = 3;
    public static final short KIND_VIRTUAL = 4;

    private String path, title;
    /**
     * This is meant to hold one of the KIND_ constants, but setKind accepts any short without
     * checking it.
     */
    private short kind;

    public short getKind() { return kind; }
    public void setTitle(String title) { this.title = title; }
    public void setPath(String path) { this.path = path; }
    public void setKind(short kind) { this.kind = kind; }

    public String getTitle() { return title; }
    public String getPath() { return path; }
}
