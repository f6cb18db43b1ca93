package com.velronia.dom;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import unnamed.StringDecoder;

/**
 * Class <code>HtmlWriterFactory</code> creates instances of a
 * <code>MarkupWriter</code>.
 */

public final class HtmlWriterFactory
{
  
  /**
   * Create a new <code>MarkupWriter</code> that will write the document
   * characters using the specified output format to the writer
   * <code>target</code>.
   * 
   * @param context
   *          the output format
   * @param target
   *          the target writer
   * @return the new markup writer
   */
  
  public static MarkupWriter newWriter(OutputFormat context, Writer target)
  {
    return new MarkupWriterImpl(context, target);
  }
  
  /**
   * Create a new <code>MarkupWriter</code> that will write the document
   * characters using the specified output format to the output stream
   * <code>target</code>.
   * 
   * @param context
   *          the output format
   * @param target
   *          the target output stream
   * @return the new markup writer
   */
  
  public static MarkupWriter newWriter(OutputFormat context,
    OutputStream target)
  {
    try
    {
      return new MarkupWriterImpl(context, context.getEncoding(), target);
    } catch(UnsupportedEncodingException e)
    {
      throw new RuntimeException(StringDecoder.decode("") + e.getMessage());
    }
  }
  
  private HtmlWriterFactory()
  {
    super();
  }
}
