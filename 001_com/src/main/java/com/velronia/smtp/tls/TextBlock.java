package com.velronia.smtp.tls;

import unnamed.StringDecoder;

/**
 * Stores a single named entry with its value,
 * an optional suffix, comments and preamble lines.
 *
 */
public class TextBlock {

  private String name, value, suffix;
  private StringBuffer preamble, comments;

  /**
   * Builds the text of this block, ending with
   * an empty line.
   */
  @Override
  public String toString(){

    StringBuffer sb = new StringBuffer();

    if (preamble.length()>0){
      sb.append(preamble.toString());
    }

    sb.append(StringDecoder.decode(""));
    sb.append(name);

    sb.append(StringDecoder.decode(""));
    sb.append(value);

    if (comments!=null){
      sb.append(StringDecoder.decode(""));
      sb.append(comments.toString());
    }

    if (suffix!=null){
      sb.append(StringDecoder.decode(""));
      sb.append(suffix);
    }

    sb.append('\n');
    sb.append('\n');

    return sb.toString();
  }

  /**
   * Adds the comment to current block
   * 
   * @param comment String to be added
   */
  public void addComment(String comment){    
    if(comments==null){
      comments = new StringBuffer();
    }else{
      comments.append(StringDecoder.decode(""));
    }
    comments.append(comment);
  }

  /**
   * Adds a name and value pair as one line
   * of the preamble
   */
  public void addPreamble(String name, String value){
    preamble.append(name);
    preamble.append(StringDecoder.decode(""));
    preamble.append(value);
    preamble.append('\n');    
  }

  /**
   * Instantiates a new text block with an empty
   * preamble and no comments
   *
   */
  public TextBlock(String name, String value, String suffix){
    this.value = value;
    this.name = name;
    this.suffix = suffix;
    preamble = new StringBuffer();
    comments = null;
  }

}
