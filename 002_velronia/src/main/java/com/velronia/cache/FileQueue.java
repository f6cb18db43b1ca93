package com.velronia.cache;

import java.io.File;
import java.io.IOException;

/**
 * Implements a queue based on the {@link FileCache} storage. 
 * Entries are added without overwriting existing entries with the same key.
 */
public class FileQueue <K, V>  extends FileCache <K, V> 
{
	public FileQueue (File dir)
	{
		super (dir);
	}

  public K firstKey () throws IOException
  { 
    if (lastName == null) 
    { 
      return null;
    }
    return (K) readValue ( new File (keyDir, lastName));
  }
  
  /**
   * Returns the value of the next entry stored under the last used key.
   * @return
   * @throws IOException
   */
  public V lastValue () throws IOException 
  { 
    return super.find ((K) null, true);
  }
  
  /**
   * Adds an entry to the queue without overwriting entries with the same key.
   */
  public V put (K key, V value) throws IOException
  {
    super.store (key, value, false);
    return null;
  }
  
  /**
   * This is a non-destructive version of {@link #removeFirst()}
   * @return
   * @throws IOException
   */
  public V peekFirst () throws IOException
  {
    if (lastName == null) return null;
    return (V) readValue (new File (valueDir, lastName));
  }
  public V remove (K key) throws IOException
  {
    super.removeEntry (key, false);
    return null;
  }
  public V get (K key) throws IOException
  {
    return super.find (key, false);
  }
  
  /**
   * Removes and returns the value of the last located entry
   * @return
   * @throws IOException 
   */
  public V removeFirst () throws IOException 
  {
    if (lastName == null) return null;
    String fileName = lastName;
    lastName = null;
    File keyFile;
    if (! (keyFile = new File (keyDir, fileName)).exists ()) return null;

    File valueFile = new File (valueDir, fileName);
    Object value = readValue (valueFile);
    keyFile.delete ();
    valueFile.delete ();
    File keyFile2;

    while (true)
    {
      fileName = shiftName (fileName, FileCache.STEP_FORWARD);
      keyFile2 = new File (keyDir, fileName);
      if (! keyFile2.exists()) 
      {
        break;
      }
      if (lastName == null)
      {
        // It could be the case that first value has duplicates.
        // So select only the first one.
        Object newKey = readValue (keyFile2);
        if (newKey.equals (lastKey)) 
        {
          lastName = shiftName (fileName, FileCache.STEP_BACK);
        }
      }
      keyFile2.renameTo (new File (keyDir, shiftName (fileName, FileCache.STEP_BACK)));
      (new File (valueDir, fileName)).renameTo (new File (valueDir, shiftName (fileName, FileCache.STEP_BACK))); 
    }
    return (V) value;
  } 
  
}
