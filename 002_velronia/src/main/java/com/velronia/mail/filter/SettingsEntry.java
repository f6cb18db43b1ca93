/*
 * Holds one setting parsed from a delimited row of six fields: name, domain, value, a numeric
 * score and two flags that record whether their tokens were empty. The delimiter comes from a
 * system property with a default. Rows are read either from a string or from a header inside an
 * EmailMessage's text. toString and toLine write the fields back joined by the same delimiter, and
 * isLoaded reports whether parsing succeeded.
 */
package com.velronia.mail.filter;

import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

import unnamed.StringDecoder;

public class SettingsEntry 
{
	/**
	 * Token positions in a row, matching the order in which parse reads and toString writes the
	 * fields.
	 */
	public  static final	int		NAME_INDEX			= 0;
	public  static final	int		DOMAIN_INDEX		= 1;
	public  static final	int		VALUE_INDEX			= 2;
	public  static final	int		SCORE_INDEX			= 3;
	public  static final	int		FLAG_INDEX			= 4;
	public  static final	int		EMPTY_INDEX			= 5;
	
	public 					String 	name;
	private					String 	domain;
	private					String 	value;
	private					int	 	score;
	private					boolean firstFlagEmpty;
	private					boolean secondFlagEmpty;
	private					boolean loaded;
	/**
	 * Read once when each instance is constructed, so changing the property later affects only new
	 * entries.
	 */
	private					String  delimiter			= System.getProperty
															(	StringDecoder.decode(""),
															StringDecoder.decode("") ); 
	
	public void setValue(String value) 
	{
		this.value = value;
	}

	public SettingsEntry(EmailMessage rowEntry) 
	{
		String			line				= rowEntry.getText();							
		InternetHeaders	internetHeaders;

		try 
		{
			internetHeaders	= new InternetHeaders(FileUtils2.toInputStream(line));
			// The row is the matching header's values joined together. No such header gives null,
			// so loaded stays false; a MessagingException while parsing the text is swallowed with
			// the same result.
			loaded 			= parse(internetHeaders.getHeader("", StringDecoder.decode(""))); 
		} 
		catch (MessagingException ex) 
		{
		}
	}

	public void setLoaded(boolean loaded) 
	{
		this.loaded = loaded;
	}

	public SettingsEntry(String line) 
	{
		loaded = parse(line);
	}

	public boolean isLoaded() 
	{
		return loaded;
	}

	public void setDomain(String domain) 
	{
		this.domain = domain;
	}

	public String getName() 
	{
		return name;
	}

	public void setFirstFlagEmpty(boolean firstFlagEmpty) 
	{
		this.firstFlagEmpty = firstFlagEmpty;
	}

	public void setName(String Name) 
	{
		this.name = Name;
	}

	private boolean parse(String row) 
	{
		if (row == null) 
		{
			return false;
		}
			
		Tokenizer	tokenizer	= new Tokenizer(row.trim(), delimiter, true);
		
		// Fewer than six tokens rejects the row and leaves every field unchanged.
		if (tokenizer.countTokens() < 6) 
		{
			return false;
		}
		
		name 			= tokenizer.getToken(0);
		domain 			= tokenizer.getToken(1);
		value			= tokenizer.getToken(2);
		// A non-numeric score token throws NumberFormatException out of parse and the constructor,
		// by which point name, domain and value are already set.
		score 			= Integer.parseInt(tokenizer.getToken(3));
		// A flag is true only when its token is the empty string.
		firstFlagEmpty 	= tokenizer.getToken(4).equals("") ? true : false;		
		secondFlagEmpty = tokenizer.getToken(5).equals("") ? true : false;
		return true;
	}

	public void setScore(int score) 
	{
		this.score = score;
	}

	@Override
	public String toString() 
	{
		return 		name + delimiter + domain + delimiter + value + delimiter 
				+ 	score + delimiter + (firstFlagEmpty  ? "" : "") + delimiter 
				+	(secondFlagEmpty ? "" : "");
	}

	public String getDomain() 
	{
		return domain;
	}

	public SettingsEntry() 
	{
		loaded = false;
	}

	public String getValue() 
	{
		return value;
	}

	public void setSecondFlagEmpty(boolean secondFlagEmpty) 
	{
		this.secondFlagEmpty = secondFlagEmpty;
	}

	public String toLine() 
	{
		// Same text as toString with a fixed prefix in front.
		return StringDecoder.decode("") + toString();
	}

	public int getScore() 
	{
		return score;
	}

	public boolean isFirstFlagEmpty() 
	{
		return firstFlagEmpty;
	}

	public boolean isSecondFlagEmpty() 
	{
		return secondFlagEmpty;
	}
}
