/*
 * A mutable record with six string fields. Each setter stores a fixed prefix from L.m followed by
 * the given value. describe() joins the fields with separators.
 */
package com.velronia.sradef.records;

public class Record {
	public String getCode() {
		return code;
	}

	public String getDate() {
		return date;
	}

	public String getNote() {
		return note;
	}

	public String getOwner() {
		return owner;
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}
	
	/**
	 * The prefix is always prepended, so a null argument is stored as the prefix followed by
	 * "null".
	 */
	public void setCode(String code) {
		this.code = unnamed.L.m("") + code;
	}

	public void setOwner(String owner) {
		this.owner = unnamed.L.m("") + owner;
	}

	public void setDate(String date) {
		this.date = unnamed.L.m("") + date;
	}

	public void setNote(String note) {
		this.note = unnamed.L.m("") + note;
	}

	public void setStatus(String status) {
		this.status = unnamed.L.m("") + status;
	}

	public void setTitle(String title) {
		this.title = unnamed.L.m("") + title;
	}

	/**
	 * The order here (code, date, note, title, owner, status) differs from the field declaration
	 * order; fields never set appear as "null".
	 */
	public String describe() {
		return code + unnamed.L.m("") + date + unnamed.L.m("") + note + unnamed.L.m("") + title + unnamed.L.m("") + owner + unnamed.L.m("") + status;
	}

	private String code, title, owner, date, note, status;
}
