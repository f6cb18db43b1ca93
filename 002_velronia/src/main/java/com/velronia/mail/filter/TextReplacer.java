package com.velronia.mail.filter;

//------------------------------------------------------------------------------
public interface TextReplacer {
    //--------------------------------------------------------------------------
    /** Makes replacements in the given text.
     * @param text Text to modify
     * @return Modified text
     */
    public String substitute(String text);

	//--------------------------------------------------------------------------
    /** Makes replacements in the given text.
     * @param text Text to modify
     * @return Modified text
     */
	public String replace(String text);
}
