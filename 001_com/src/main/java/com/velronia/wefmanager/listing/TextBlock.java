/*
 * Holds a title, three text lines, a note, a footer and a size. buildText joins line1, line3 and
 * the footer into one string with fixed StringDecoder pieces between them.
 */
package com.velronia.wefmanager.listing;

import com.velronia.util.FileUtils2;

import unnamed.StringDecoder;

public class TextBlock {

	/**
	 * title, line2 and note are only stored and read back; buildText does not use them.
	 */
	private String title;
	private String line1;
	private String line2;
	private String line3;
	private String note;
	private String footer;
	private long size;

	public String getFooter() {
		return footer;
	}

	public String getSizeText() {

		// A size of zero or below gives fixed text instead of a formatted number.
		if (this.size <= 0) {
			return StringDecoder.decode("");
		}
		return FileUtils2.formatNumber(size);

	}

	public void setNote(String note) {
		this.note = note;
	}


	public void setFooter(String footer) {
		this.footer = footer;
	}


	public TextBlock() {
		super();
	}

	public String buildText() {

		StringBuffer linebuf = new StringBuffer();
		
		
		// A null or blank line is replaced by fixed text; otherwise a fixed prefix is followed by
		// the value. line3 and the footer follow the same rule.
		if (line1 == null || line1.trim().length() == 0 || line1.equalsIgnoreCase("")) {
			linebuf.append(StringDecoder.decode(""));
		} else {
			linebuf.append(StringDecoder.decode("")).append(line1);
		}

		// A separator always goes between the parts, even when a part was replaced by fixed text.
		linebuf.append(StringDecoder.decode(""));
		
		if (line3 == null || line3.trim().length() == 0 || line3.equalsIgnoreCase("")) {
			linebuf.append(StringDecoder.decode(""));
		} else {
			linebuf.append(StringDecoder.decode("")).append(line3);
		}

		linebuf.append(StringDecoder.decode(""));
		
		
		
		if (footer == null || footer.trim().length() == 0 || footer.equalsIgnoreCase("")) {
			linebuf.append(StringDecoder.decode(""));
		} else {
			linebuf.append(StringDecoder.decode("")).append(footer);
		}


		
		return linebuf.toString();

	}





	public void setLine3(String line3) {
		this.line3 = line3;
	}


	public void setLine2(String line2) {
		this.line2 = line2;
	}


	public String getLine1() {
		return line1;
	}


	public String getLine2() {
		return line2;
	}


	public long getSize() {
		return size;
	}


	public String getLine3() {
		return line3;
	}

	public String getNote() {
		return note;
	}

	public void setSize(long size) {
		this.size = size;
	}


	public String getTitle() {
		return title;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public void setLine1(String line1) {
		this.line1 = line1;
	}

}
