/*
 * Immutable record of a position, given by line, column and offset, with a Severity level and
 * text. Fields are set once in the constructor and read only through getters.
 */
package com.velronia.dom;

public final class Token {
    private int column;
    private int offset;
    private String text;
    private int line;
    private Severity level;

    public int getOffset() {
        return this.offset;
    }

    public Token( int line, int column, int offset, Severity level, String text ) {
        this.line   = line;
        this.column = column;
        this.offset = offset;
        this.level  = level;
        this.text   = text;
    }

    public int getColumn() {
        return this.column;
    }

    public Severity getLevel() {
        return this.level;
    }

    public String getText() {
        return this.text;
    }

    public int getLine() {
        return this.line;
    }
}
