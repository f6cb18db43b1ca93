package com.velronia.cache;

import com.velronia.util.FileUtils2;
import unnamed.StringDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.Enumeration;

/**
 * Implements a cache by storing keys and values as serialized files.
 * <p>The {@link Object#hashCode()} of a key determines the path of the file in which the key
 * is stored. The mapped value is stored in a file with the same relative name but in a
 * different directory.
 * 
 * <p>If several keys lead to the same path, they are stored in consecutive files whose
 * numbers are one step apart, so that the entries of one hash value form a sequence.
 * 
 * <p>When an entry is removed, all entries following it in its sequence are moved one
 * step back, so that the sequence has no holes.
 * 
 * <p>The directory specified to contain the file cache contains the following sub-dirs:
 * <code>Key</code> will have files representing map entry keys. 
 * The second sub-directory will have files representing map entry paired values. 
 */
public class FileCache <K,V>
{
   protected K lastKey;

   private static final DecimalFormat hashFormat =  	
	      new DecimalFormat(StringDecoder.decode(""));
   private boolean initialized;
   static final int STEP_FORWARD = 1;
   static final int STEP_BACK = -1;
   
  /**
   * This determines the numeric range within which hashcodes will be generated 
   */
  private static final int HASH_RANGE = 1000000001;

  private static final int MODE_CLEAR_FILES = 0, MODE_DELETE_TREE = 1;
  protected File valueDir;
  protected File rootDir;

  /**
   * Defines the number of levels of the path used to store hash files
   */
  static final int LEVELS = 4;

  static final int ZERO = 0;

  /**
   * Used to determine number of files
   */
  private static final int MODE_COUNT = 2;

  protected File keyDir;
  private static final String KEY_DIR_NAME = "Key";

  /**
   * Last used hashed name for a mapping. 
   * Used to quickly locate next mapping with the same key
   */
  protected String lastName;
  
  /**
   * Returns an {@link Enumeration} of all values stored in the cache
   * @return an {@link Enumeration} of all values stored in the cache
   */
  public Enumeration<V> values ()
  {
    return new FileWalker <V> (this, 1);
  }

  protected void initialize ()
  {
    if (initialized) return;
    ensureDirectory (rootDir);

    keyDir = new File (rootDir, KEY_DIR_NAME);
    ensureDirectory (keyDir);
    valueDir = new File (rootDir, "");
    ensureDirectory (valueDir);
    initialized = true;
  }

  /**
   * Removes the entry stored under the given key. If <code>returnReference</code> is true,
   * the first matching entry is removed and its value returned; otherwise all entries with
   * the key are removed and <code>null</code> is returned.
   * @param key
   * @param returnReference
   * @throws IOException 
   */
  protected V removeEntry (K key, boolean returnReference) throws IOException
  {
    initialize();
    String fileName;
    if (ensureDirs (fileName = keyToPath (key), false))
    {
      return null;
    }

    File keyFile, keyFile2;
    scan:
    while ((keyFile = new File (keyDir, fileName)).exists ())
    {
      Object newKey = readValue (keyFile);
      if (key.equals (newKey))
      {
        // This means the key matches.
        // Remove it and move all following entries one step back.
        File valueFile = new File (valueDir, fileName);
        Object removedValue = readValue (valueFile);
        keyFile.delete ();
        valueFile.delete ();
        String nextName = fileName;
        while (true) 
        { 
          nextName = shiftName (nextName, STEP_FORWARD);
          keyFile2 = new File (keyDir, nextName);
          if (! keyFile2.exists ()) 
          {
            if (returnReference) return (V) removedValue;
            continue scan;
          }
          keyFile2.renameTo (new File (keyDir, shiftName (nextName, STEP_BACK)));
          (new File (valueDir, nextName)).renameTo (new File (valueDir, shiftName (nextName, STEP_BACK)));
        }
      }
      fileName = shiftName (fileName, 1);
    }
    return null;
  }

  /**
   * This method retrieves the value associated with a given key in the cache map.
   * 
   * @param key
   * @return a reference to the {@link Object} to which the specified key is mapped, or {@code null} if this map contains no mapping for the key
   * @exception NullPointerException if the specified key is null
   * @see java.util.Hashtable#get(Object)
   * @see #find(Object, boolean)
   */
  public V get (K key) throws IOException
  {
	  return find (key, false);
  }
   
  /**
     * This utility function reads a serialized object. It takes care of closing 
     * the relevant streams. 
     * @param file
     * @return
     * @throws IOException
     */
    protected Object readValue (File file) throws IOException
    {
      ObjectInputStream inputStream =	new ObjectInputStream (new FileInputStream (file));
      Object value = null;
      try
      {
        value = inputStream.readObject();
        return value;
      }
      catch (ClassNotFoundException c)
      {
        throw new IOException (StringDecoder.decode(""));
      }
      finally 
      {
        inputStream.close();
      }
    }
  /**
   * Creates the directory if it does not exist.
   * @return true if the directory already existed
   */
  private static boolean ensureDirectory (File dir)
  {
    if (!dir.exists ())
    {
      dir.mkdir ();
      return false;
    }
    return true;
  }

  /**
  The size() method returns the number of entries in the cache.
   */
  public int size ()
  {
    if (! initialized) return 0;
    return walk (keyDir, MODE_COUNT);
  }

  /** 
   * Tests if the specified object is a key in this cache.
   * For specific details please refer the javadocs for 
   * {@link java.util.Hashtable#containsKey(Object)}
   * @param key
   * @return
   */
  public boolean containsKey (K key) throws IOException
  {
    return (get (key) == null) ? false:true;
  }
  /**
   * Returns an {@link Enumeration} of the keys in this cache
   * @see java.util.Hashtable#keys()
   * @return an {@link Enumeration} of the keys in this cache
   */	  
  public Enumeration<K> keys ()
  {
    return new FileWalker <K> (this, 0);
  }

    protected String keyToPath (K key)
	{
	     int hSelf = (key.hashCode () & 0x7FFFFFFF) % HASH_RANGE;
	     String formatted = hashFormat.format (hSelf);
	
	     StringBuffer buf = new StringBuffer (13);
	     buf.append (formatted.substring (7));	buf.append (File.separator);
	     buf.append (formatted.substring (5, 7));	buf.append (File.separator);
	     buf.append (formatted.substring (3, 5));	buf.append (File.separator);
	     buf.append (ZERO);		    buf.append (formatted.substring (0, 3));
	
	     return buf.toString ();
	}

    protected String shiftName (String base, int direction)
    {
      int fileStart = base.lastIndexOf (File.separatorChar) + 1;
      int len = base.length ();
      int number = Integer.parseInt (base.substring (fileStart, len - 3)) + direction;
      String newFileName = base.substring (0, fileStart) + number+ base.substring (len - 3);
      return newFileName;
    }
	
    /**
     * @param path
     * @param makeIfNecessary If false, then we are looking for a value and will stop the process when we find 
     * the first directory that does not exist.
     * @return true if a directory of the path is missing and was not created
     */
    private boolean ensureDirs (String path, boolean makeIfNecessary)
    {
      for (int i = 2; i < 9; i = i + 3)
      {
        String dirPath = path.substring (0, i);
        File keyDirFile = new File (keyDir, dirPath);
        if (! keyDirFile.exists ())
        {
          if (! makeIfNecessary) return true;

          keyDirFile.mkdir ();

          File hashDirFile = new File (valueDir, dirPath);
          hashDirFile.mkdir ();
        }
      } 
      return false;
    }

    /**
     * This is the core method used to locate keys or mappings in the cache.
     * <p>If <code>useLastEntry</code> is false, the search starts at the path determined by the
     * hash code of the key. Otherwise it starts after the last located entry and searches for
     * the last used key.
     * <p>In case a key/value pair is found with this path, then the key is compared with the given key.
     * If they match, then the corresponding value for the key is returned.
     * <p>NOTE: It may be possible to have multiple mappings/keys for a specific hashcode. So the operation is
     * repeated till a file is not matched or some key that is equal to the given key is found.
     * 
     * @param key
     * @return
     * @throws IOException 
     */
    protected V find (K key, boolean useLastEntry) throws IOException
    {
      initialize();
      String fileName;
      if (! useLastEntry)
      {
        if (ensureDirs (fileName = keyToPath (key), false)) 
        {
          return null;
        }
      }
      else 
      {
        if (lastName == null)
        {
          return null;
        }
        fileName = shiftName (lastName, STEP_FORWARD);
        key = lastKey;
      }

      Object newKey = null;
      File keyFile;
      while (   (keyFile = new File (keyDir, fileName)).exists() )
      {
        newKey = readValue (keyFile);
        if (key.equals (newKey))
        {
          lastName = fileName;
          lastKey = key;
          return (V) readValue (new File (valueDir, fileName));
        }
        fileName = shiftName (fileName, STEP_FORWARD);
      }
      lastName = null;
      lastKey = null;
      return null;
    }

    /**
     * This method clears the contents of the cache. It does not remove the cache storage.
     * Invoking this method on an un-initialized cache has no effect. 
     * <code>destroy</code> should be used to delete the cache storage.
     * @see #destroy() 
     */
    public synchronized void clear() 
    {
      if (! initialized) return;

      walk (keyDir, MODE_CLEAR_FILES);
      walk (valueDir, MODE_CLEAR_FILES);
    }

    /**
      * Removes the key (and its corresponding value) from this cache.
      * This method does nothing if the key is not present in the cache.
      * @param key the key that needs to be removed
      * @return the value of the key removed, or null if not found.
      * @exception NullPointerException if the key is null
      */
    public V remove (K key) throws IOException
    {
    	return removeEntry (key, true);
    }

    /**
     * Removes this cache storage. Invoking this method on an un-initialized cache has no effect. 
     * In addition to removing all the contents including the file representation of the keys, the 
     * directories are also removed.
     * @see #clear() 
     */
    public synchronized void destroy()
    {
      if (! initialized) return;

      walk (keyDir, MODE_DELETE_TREE);
      walk (valueDir, MODE_DELETE_TREE);
      rootDir.delete();

      initialized = false;
    }

    /**
     * Walks the directory tree. Depending upon the mode in which it is called it counts 
     * the files, deletes the files or deletes the whole tree.
     * @param dir
     * @param mode
     * @return the number of files counted
     */
    private int walk (File dir, int mode)
    {
      File files[];

      int count = 0;
      for (int i = 0, len = (files = dir.listFiles()).length; i < len; i++)
      {
        File f = files[i];
        if (f.isDirectory())
        {
          count += walk (f, mode);
        }
        else
        {
          if (MODE_COUNT == mode)
          {
            count++;
          }
          else
          {
            f.delete();
          }
        }
      }
      if (mode == MODE_DELETE_TREE)
      {
        dir.delete();
      }
      return count;
    }	/**
     * Returns true if this cache maps no keys to values.
     * @return
     */
    public boolean isEmpty()
    {
      if (! initialized) return true;
      if (keys().hasMoreElements()) return false;
      else return true;
    }

    public static void main (String[] args)
	{
			
		FileCache<String, File> h1 = new FileCache <String, File> (new File (StringDecoder.decode("")));
		File files [] = (new File (StringDecoder.decode("")))
				.listFiles();
		try
	    {
		  for (int i = 0; i < files.length; i++)
		  {
		    h1.put (files[i].getAbsolutePath(), files[i]);
		  }
		  
		  boolean allOK = true;
		  for (int i = 0; i < files.length; i++)
		  {
		    if (! h1.get (files[i].getAbsolutePath ()).equals (files[i]))
		    {
		      System.out.println (StringDecoder.decode(""));
		      allOK = false;
		     } 
		  }
		  if (allOK) System.out.println (StringDecoder.decode(""));
	    }
	    catch (IOException ioe)
	    {
	      ioe.printStackTrace ();
	    } 
        FileUtils2.process (
		   StringDecoder.decode(""), ""
				);
		h1.destroy();
    } 

    /**
     * <p>Analog to {@link java.util.Hashtable#put(Object, Object)}. If <code>overwrite</code> is
     * false, a new entry is added even if the key is already present.
     * @throws IOException 
     */
    protected V store (K key, V value, boolean overwrite) throws IOException
    {
      initialize ();
      if (value == null) 
      {
        throw new NullPointerException();
      }
      String fileName;
      ensureDirs (fileName = keyToPath (key), true);

      File keyFile;
      while ((keyFile = new File (keyDir, fileName)).exists ())
      {
        if (overwrite && key.equals (readValue (keyFile)))
        {
          // Update the current value
          File valueFile = new File (valueDir, fileName);
          // Read old value
          Object oldValue = readValue (valueFile);
          // Write new one
          writeValue (valueFile, value);
          lastName = fileName;
          lastKey = key;
          return (V) oldValue;
        }
        fileName = shiftName (fileName, STEP_FORWARD);
      }
      writeValue (keyFile, key);

      File valueFile = new File (valueDir, fileName);
      writeValue (valueFile, value);
      lastName = fileName;
      lastKey = key;
      return null;
   }

    /**
     * Utility function to write the given value in a serialized format to the file.
     * @param file
     * @param value
     * @throws IOException
     */
    protected void writeValue (File file, Object value) throws IOException
    {
      ObjectOutputStream objectOutputStream = new ObjectOutputStream (new FileOutputStream (file));
      objectOutputStream.writeObject (value);
      objectOutputStream.close ();
    }

    public V put (K key, V value) throws IOException 
    {
      return store (key, value, true);
    }

    /**
     * The convenience contructor, loads the cache from the directory specified.
     * @param dir file represents the cache store.
     */
    public FileCache (File dir) 
    {
      rootDir = dir;
      initialized = false;
      initialize ();
    }
}
