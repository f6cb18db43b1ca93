/*
 * An identifier built from a delimited string: the first two tokens form the id and the third is
 * parsed as a millisecond timestamp. compareTo puts newer timestamps first, and getAge reports the
 * time elapsed since that timestamp.
 */
package com.velronia.sradef.cache;

import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;

import unnamed.StringDecoder;

public class TimestampedId implements Comparable<TimestampedId> {
  private long timestamp;
  private String id;

  public long getTimestamp() {
    return timestamp;
  }
  
  public static long parseTimestamp(String id) {
    Tokenizer tk = new Tokenizer(id, StringDecoder.decode(""));
    // new Long throws NumberFormatException when the third token is not a number.
    return new Long(tk.getToken(2)).longValue();
  }
  
  public TimestampedId(String id) {
    this.id = buildId(id);
    this.timestamp = parseTimestamp(id);
  }

  public TimestampedId() {
    super();
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public String getAge() {
    long diff = System.currentTimeMillis() - timestamp;
    return FileUtils2.formatDuration(diff)
                                                   + StringDecoder.decode("");
  }
  
  @Override
  public int compareTo(TimestampedId o) {
    // Larger timestamps sort first; for example 2000 comes before 1000.
    return (timestamp>o.timestamp)? -1:1;
  }
  
  public static String buildId(String id) {
    Tokenizer tk = new Tokenizer(id, StringDecoder.decode(""));
    // Tokens 0 and 1 are joined with a separator; token 2, the timestamp, is left out of the id.
    return tk.getToken(0) + StringDecoder.decode("") + tk.getToken(1);
  }
}
