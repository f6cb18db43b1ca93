package com.velronia.dns.lookup;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;

public class DnsRecord implements Comparable<DnsRecord> {

	private String name;
	private String value;
	private int priority;
	private String comment;
	private boolean enabled;
	
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param enabled
	 *            The enabled to set.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean parseLine(String s) {
		Tokenizer st = new Tokenizer(s, ',', true);
		if (st.countTokens() < 4) return false;
		this.name = st.tokenAt(0);
		this.priority = st.intAt(1, -1);
		if (priority == -1) return false;
		this.value = st.tokenAt(2);
		this.comment = st.tokenAt(3);
		return true;
	}
	
	/**
	 * @param priority
	 * @param name
	 * @param value
	 * @param comment
	 */
	public DnsRecord(int priority, String name, String value, String comment) {
		this.priority = priority;
		this.name = name;
		this.value = value;
		this.comment = comment;
	}
	/**
	 * @return Returns the comment.
	 */
	public String getComment() {
		return comment;
	}
	
	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		if (value == null) return null;
		if (value.endsWith(unnamed.A.j(""))) return value.substring(0, value.length()-1);
		return value;
	}
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(DnsRecord object) {
		DnsRecord second = (DnsRecord) object;
		if (second.priority < this.priority) return 1;
		if (second.priority > this.priority) return -1;
		return 0;
	}
	
	/**
	 * @param definition
	 *            Format: priority value
	 */
	public DnsRecord(String definition) throws CheckedWrapperException {
	
		if (definition == null || definition.isEmpty()) {
			throw new CheckedWrapperException(unnamed.A.j(""));
		}
		
		Tokenizer st = new Tokenizer(definition, ' ', false);
	
		// the first token must be a numeric priority
		this.priority = FileUtils2.parseIntOr(st.tokenAt(0), -1);
		if (this.priority == -1) {
			throw new CheckedWrapperException(unnamed.A.j(""));
		}
		this.value = st.tokenAt(1);
	}
	public String toLine() {
		return new StringBuilder(String.valueOf(name)).append(unnamed.A.j("")).append(priority).append(unnamed.A.j("")).append(value)
			.append(unnamed.A.j("")).append(comment).toString();
	}
	/**
	 * @return Returns the value.
	 */
	public String getRawValue() {
		return value;
	}
	
	public DnsRecord() {
	
	}
	
	@Override
	public String toString() {
		if (comment == null) return "";
		return comment;
	}
	/**
	 * @return Returns the priority.
	 */
	public int getPriority() {
		return priority;
	}
	
	/**
	 * @param value
	 *            The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * @param priority
	 *            The priority to set.
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}
	/**
	 * @param comment
	 *            The comment to set.
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}
	/**
	 * @return Returns the enabled.
	 */
	public boolean isEnabled() {
		return enabled;
	}
}
