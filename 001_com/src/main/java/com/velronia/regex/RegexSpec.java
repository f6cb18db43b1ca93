/*
 * Describes one step of a regex chain: the pattern, the group value and the occurrence value.
 * extractChain reads the group value as the 1-based match to take, clamped to the number of
 * matches, and the occurrence value as the 1-based captured group to take.
 */
package com.velronia.regex;

import unnamed.StringDecoder;

import java.io.Serializable;

public class  RegexSpec implements Serializable,Cloneable {
	
    static final long serialVersionUID = 2829014653659226000L;
	
	private String pattern;
	private int group;
	private int occurrence;
	
	/**
	 * Two specs are equal only when occurrence, group and pattern all match.
	 */
	@Override
	public boolean equals(Object o){
		
		if(!(o instanceof RegexSpec)){
			return false;
		}
		
		boolean equal = true;
		RegexSpec rs = (RegexSpec) o;
		equal &= occurrence == rs.occurrence;
		equal &= group == rs.group;
		equal &= pattern.equals(rs.pattern);
		return equal;
	}

	@Override
	public String toString(){
		return pattern + StringDecoder.decode("") + group + StringDecoder.decode("") + occurrence;
	}
	
	public RegexSpec(String pattern, int group, int occurrence) {
		this.pattern = pattern;
		this.group = group;
		this.occurrence = occurrence;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public void setOccurrence(int occurrence) {
		this.occurrence = occurrence;
	}

	public int getOccurrence() {
		return occurrence;
	}

	public String getPattern() {
		return this.pattern;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	/**
	 * Object.clone copies the three fields shallowly; because the class implements Cloneable, the
	 * catch block is not reached in practice.
	 */
	@Override
	public Object clone()
	  {
	    try {
	      return super.clone();
	    }
	    catch (CloneNotSupportedException e)
	    {
	    }
	    return null;
	  }

	/**
	 * The empty pattern makes extractChain stop its loop at this spec.
	 */
	public RegexSpec()
	{
		this.pattern = "";
		this.group = -1;
		this.occurrence = -1;
	}

	public int getGroup() {
		return group;
	}
}
