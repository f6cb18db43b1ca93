package com.velronia.dom;

/**
 * Writes the characters of a document, as made by {@link HtmlWriterFactory}.
 */
public interface MarkupWriter {
}
