package com.velronia.mail.attach;

/**
 * Interface to implement to rewrite text.
 * 
 */

public interface TextRewriter 
{
    public abstract String rewriteHeader(String content);
	/**
	 * Handle rewrite of content of addresses.
	 * 
	 * @param str - The string
	 * @return    - The updated string
	 */
	public String rewriteAddress (String str);
}
