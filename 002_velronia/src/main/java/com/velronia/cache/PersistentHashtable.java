package com.velronia.cache;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.core.exceptions.CheckedWrapperException;
import unnamed.StringDecoder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Iterator;

public class PersistentHashtable <K, V> extends Hashtable <K, V>
{
  protected File file;
  protected int valueType;
  public static final byte INTEGER_TYPE = 1;
  public static final byte LONG_TYPE = 2;
  public static final byte STRING_TYPE = 0;

  private void ensureParentDir () throws CheckedWrapperException
  {
    File dir = file.getParentFile ();
    if (dir == null || dir.exists ()) return;
    if (! dir.mkdirs ()) 
    {
      throw new CheckedWrapperException (StringDecoder.decode("") + dir.getAbsolutePath ());
    }
 }

 /** 
   * Returns the persistence file.
   */
  public File getFile ()
  {
    return file;
  }
  /**
   * This contructor loads the values from the specified persitence file. 
   * <p>The content of the specified file must follow the format specified below.
   * <p> If the specified file does not exist it does not cause any problem and this hashtable
   * can be used as a normal HashTable
   * 
   * <p>Each entry starts at a new line and contains the following:
   * <pre>
   *     000kkkvvv\n  
   *     |||	|||  
   *     |||  |||
   *     +++  +++       
   *       |    |
   *       |    |
   *       |    +-- Value
   *       +-- Size of key
   * </pre>
   * The value of the first 3 characterisers is the size of the text that represents the key. 
   * 
   * The file content is managed between the {@link #load()} and {@link #save()} method.
   * @param file
   */
  public PersistentHashtable (File file, int valueType) throws CheckedWrapperException
  {
    if (file == null) return;
    this.file = file;
    this.valueType = valueType;

    ensureParentDir ();
    if (file.exists ())
    {
      try
      {
        load ();
      }
      catch (IOException ioe)
      {
        PerfLog.logAt (40000, this, StringDecoder.decode("")
            + file + StringDecoder.decode("") + ioe.getMessage ());
      } 
    }
  }
  public void save () throws IOException
  {
    Object element;
    String key;
    BufferedWriter bw = new BufferedWriter (new OutputStreamWriter (new FileOutputStream (file), StandardCharsets.UTF_8));
    for (Iterator it = keySet ().iterator (); it.hasNext ();)
    {
      key = (element = it.next ()).toString ();
      String val = get (element).toString ();

      // The key length must fit into the three-digit prefix
      if (key.length () > 999)
      {
        continue;
      }
      StringBuffer sb = new StringBuffer ();
      sb.append (FileUtils2.padLeft (key.length () + "", 3, '0')).append (key)
          .append (val).append ("\r\n");
      bw.write (sb.toString ());
    }
    bw.flush (); bw.close ();
  }
  private void load () throws IOException
  {
    BufferedReader br = new BufferedReader (new InputStreamReader (new FileInputStream (file), StandardCharsets.UTF_8));
    int ind;
    String line, key, val;

    while ((line = br.readLine ()) != null) 
    {
      // Skip empty lines
      if (line.trim ().isEmpty()) continue;
      
      // Skip lines without a valid length prefix
      if ((ind = FileUtils2.parseInt (line.substring (0, 3), -1)) == -1)
      {
        continue;
      }
      if (line.length () < ind) continue;

      try
      {
        key = line.substring (3, ind + 3);
        val = line.substring (3 + ind);
        if (valueType == INTEGER_TYPE)
        {
          put ((K) key, (V) new Integer (val));
        }
        else if (valueType == LONG_TYPE)
        {
          put ((K) key, (V) new Long (val));
        }
        else put ((K) key, (V) val);
      }
      catch (Throwable t)
      {
        // Ignore the row. Do not throw anything
      }
    }
    br.close ();
  }
}
