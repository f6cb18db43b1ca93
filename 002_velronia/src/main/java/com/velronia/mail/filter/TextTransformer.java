package com.velronia.mail.filter;

//------------------------------------------------------------------------------
/** Converts text in two directions.
 */
public interface TextTransformer {

    //--------------------------------------------------------------------------
    /** Encodes the given text.
     * @param text Text to convert
     * @return Converted text
     */
    public String encode(String text);
    
    //--------------------------------------------------------------------------
    /** Decodes the given text.
     * @param text Text to convert
     * @return Converted text
     */
    public String decode(String text);
}
