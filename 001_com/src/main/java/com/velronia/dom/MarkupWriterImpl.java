package com.velronia.dom;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * A markup writer on a character writer, or on an output stream in the given encoding.
 */
public class MarkupWriterImpl implements MarkupWriter {

	protected final OutputFormat format;
	protected final Writer writer;

	public MarkupWriterImpl(OutputFormat format, Writer writer) {
		this.format = format;
		this.writer = writer;
	}

	public MarkupWriterImpl(OutputFormat format, String encoding, OutputStream stream) throws UnsupportedEncodingException {
		this(format, new OutputStreamWriter(stream, encoding));
	}
}
