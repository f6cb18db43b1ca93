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
import com.velronia.errors.AppException;
import com.velronia.util.ByteEncoder;
import com.velronia.core.log.Logger2;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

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
public class FileCache <K,V> implements com.velronia.callbacks.FileCache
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

	// Header cache: stores files behind a header block, optionally gzip-compressed, and restores them from such cache files.

	protected long timestamp													= System.currentTimeMillis();
	protected static Set<String>excludedNames									= new HashSet<String>();
	protected static String magic = "";

	static {
		// Preset
		String s = System.getProperty("");
		if (s != null) {
			excludedNames.addAll(FileUtils2.split(s));
		}
		else {
			excludedNames.add("");
			excludedNames.add("");
			excludedNames.add("");
			excludedNames.add("");
			excludedNames.add("");
			excludedNames.add("");
			excludedNames.add("");
			excludedNames.add("");
			excludedNames.add("");
			excludedNames.add("");
		}
	}

	/**
	 * Returns true if the content associated with the file name should be compressed, or else false.
	 */
	protected boolean shouldCompress(String fileName) {
		if (!isFilterEnabled()) {
			return true;
		}
		fileName = FileUtils2.getExtension(fileName, true);
		if (fileName == null || fileName.length() < 2) {
			return true;
		}
		if (excludedNames.contains(fileName)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns magic, the extension that identifies cache files.
	 */
	public static String getMagic() {
		return magic;
	}

	@Override
	public long store(File inFile, Map<String, String> entries, File cacheFile, boolean compress) throws AppException
	{	
		if (inFile == null) {
			throw new AppException("", 104);
		}
		if (inFile.exists() == false) {
			throw new AppException("" + inFile.getAbsolutePath(), 104);
		}

		// If the filter has been enabled, then apply it. If the filter is
		// disabled, then that means everything gets compressed.
		if (compress && shouldCompress(inFile.getName()) == false) {
			compress = false;
		}
		
		String header			= buildHeaders(inFile, entries, compress);
		OutputStream out		= null;
		try
		{			
			out = new BufferedOutputStream(new FileOutputStream(cacheFile));
			out.write(header.getBytes());
			
			if (compress) {
				out = new GZIPOutputStream(out);
			}
			FileUtils2.copyTo(inFile, out);
		}
		catch (IOException e) {				
			throw new AppException("" + e.getMessage(), 103);
		}
		finally
		{
			try
			{
				if (out != null) {
					out.close();
				}
			}
			catch (IOException e) {
				Logger2.log(40000, this, "" + e.getMessage());
			}
		}
		
		return 0;
	}

	/**
	 * Reads the metadata from the specified source file.
	 * @param sourceFile Source file to be read
	 * @return Metadata
	 * @throws AppException
	 */
	@Override
	public Map<String, String> readMetadata(File sourceFile) throws AppException
	{
		Map<String, String>map		= null;
		InputStream in				= null;
		try
		{
			in = new BufferedInputStream(new FileInputStream(sourceFile));
			map	= readStreamHeaders(in);

			// Parse the timestamp from the file name
			loadTimestamp(sourceFile.getName());
		}
		catch (FileNotFoundException e) {			
			throw new AppException("" + sourceFile.getAbsolutePath() + "", 101);
		}
		finally {						
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger2.log(40000, this, "" + sourceFile.getAbsolutePath());
				}
			}
		}
		
		return map;
	}
	
	/**
	 * Returns TRUE if files with an excluded extension are to be stored uncompressed.
	 * 
	 * Subclasses may override this method. The default implementation returns TRUE.
	 */
	protected boolean isFilterEnabled() {
		return true;
	}
	
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}	

	/**
	 * Parses the timestamp from the specified file name and keeps it.
	 * 
	 * @param name File name that holds the timestamp
	 * @return TRUE if the parsing is successful or else FALSE (the timestamp is then -1).
	 */
	protected boolean loadTimestamp(String name)
	{
		try {
			timestamp = FileUtils2.parseTimestamp(name);
			return true;
		} 
		catch (AppException e) {
			Logger2.log(40000, this, "" + name);
		}
		timestamp = -1;
		return false;
	}

	/**
	 * Returns the cache file name, built from the timestamp, a random token and the magic extension.
	 */
	@Override
	public String getMimeType(File f)
	{
		return timestamp + "" + FileUtils2.randomToken(5) + magic;
	}

	/**
	 * Returns timestamp associated with the current cache entry.
	 */
	public long getTimestamp()
	{
		return timestamp;
	}
	
	/**
	 * Extracts the original file from the cache file and restores it at the path stored in the headers.
	 * @param cacheFile Cache file (headers followed by the possibly compressed content)
	 * @return Extracted metadata from the file (from headers)
	 * @throws AppException
	 */
	@Override
	public Map<String, String> readFileHeaders(File cacheFile) throws AppException
	{
		if (cacheFile == null) {
			throw new AppException("", 104);
		}
		if (cacheFile.exists() == false) {
			throw new AppException("" + cacheFile.getAbsolutePath(), 104);
		}

		String extension = FileUtils2.getExtension(cacheFile.getName(), true);
		if (extension.equals(magic) == false) {
			throw new AppException("" + cacheFile.getName() + "", 105);
		}
				
		InputStream in	= null;
		try
		{
			loadTimestamp(cacheFile.getName());
			
			in				= new BufferedInputStream(new FileInputStream(cacheFile));
			Map<String, String>map = readStreamHeaders(in);
			
			String random	= (String)map.get("");
			String time		= (String)map.get("");
			String size		= (String)map.get("");
			boolean compressed = map.get("") != null && ((String)map.get("")).equalsIgnoreCase(""); 

			if (random == null || time == null || size == null)
			{
				throw new AppException("", 105);
			}
			
			long sz	 = FileUtils2.toLong(size, -1);
			long tm	 = FileUtils2.toLong(time, -1);
			if (sz == -1) {
				throw new AppException("", 105);
			}
			random = new String(ByteEncoder.decode(random.toCharArray()), StandardCharsets.UTF_8);
						
			// Restore the original file at the path stored in the header; an existing file is not overwritten
			File destFile = new File(random);
			if (destFile.exists()) {
				throw new AppException("" + random, 100);
			}

			if (compressed) {
				in = new GZIPInputStream(in);
			}
			if (FileUtils2.copyFrom(destFile, in) == false) {
				throw new AppException("", 103);
			}
			if (destFile.exists() == false) {
				throw new AppException("", 103);
			}
			
			// Verify the size of the file
			if (destFile.length() != sz) {
				Logger2.log(30000, this, "" + destFile.getAbsolutePath() + "" + "" + sz + "" + destFile.length());
			}			
						
			if (tm > 0) {
				destFile.setLastModified(tm);
			}
			else {
				Logger2.log(30000, this, "" + destFile.getAbsolutePath() + "" + time + "");
			}
		
			return map;
		}
		catch (IOException e) {
			throw new AppException("", 103);
		}
		finally
		{
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger2.log(40000, this, "" + cacheFile.getAbsolutePath() + "" + e.getMessage());
				}
			}
		}		
	}
	
	@Override
	public Map<String, String> readStreamHeaders(InputStream stream) throws AppException
	{
		try
		{ 
			InternetHeaders headers		= new InternetHeaders(stream);
			Enumeration<?>e				= headers.getAllHeaders();
			Map<String, String>map		= new HashMap<String, String>();			
			while (e.hasMoreElements()) {
				Header header = (Header)e.nextElement();
							
				map.put(header.getName(), header.getValue());
			}
			return map;
		}
		catch (MessagingException me) {			
			throw new AppException("", 105);
		}
	}

	/**
	 * Creates and returns the header block written in front of the cached content. Besides the given
	 * entries, it holds:
	 * 
	 * 1. Compression flag
	 * 2. Target file path (Base64 encoded)
	 * 3. Last modified timestamp of the target file
	 * 4. Size of the target file
	 * 
	 * @param destFile File whose path, length and timestamp will be written to the headers
	 * @param mailHeaders On input, contains headers that will be written to the generated headers
	 * @param gzip TRUE if the content will be compressed
	 * @return Headers, each line ended by CR+LF, followed by an empty line
	 */
	String buildHeaders(File destFile, Map<String, String>mailHeaders, boolean gzip)
	{
		StringBuffer sb				= new StringBuffer();			
		String b64File 				= new String(ByteEncoder.encode(destFile.getAbsolutePath().getBytes(StandardCharsets.UTF_8)));
		
		if (mailHeaders == null) {
			mailHeaders = new HashMap<String, String>();
		}
		
		mailHeaders.put("", gzip ? "" : "");
		mailHeaders.put("", b64File);
		mailHeaders.put("", destFile.lastModified() + "");
		mailHeaders.put("", destFile.length() + "");
		InternetHeaders headers		= new InternetHeaders();
		
		// Store the content into an internet-headers object
		for (String key : mailHeaders.keySet()) {
			String value	= (String)mailHeaders.get(key);						
			headers.addHeader(key, value);
		}
		
		// Proceed to output all the headers that were added above
		for (Enumeration<?>e = headers.getAllHeaderLines(); e.hasMoreElements(); ) {
			String s = (String)e.nextElement();
			sb.append(s).append("\r\n");
		}
		
		// Append CR+LF
		sb.append("\r\n");
		
		return sb.toString();
	}
			
	public FileCache()
	{
	}	
}
