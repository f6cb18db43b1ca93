package com.velronia.cache;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Helper class used by {@link FileCache} to enumerate keys or values in the cache.
 */
class FileWalker <E> implements Enumeration<E>
{
    final FileCache cache;
	int mode;
	File [] [] fileStack;
	int [] indexStack;
	
	FileWalker (FileCache cache, int mode)
	{
		this.cache = cache;
		fileStack = new File[FileCache.LEVELS][];
		indexStack = new int[FileCache.LEVELS];
		this.mode = mode;
		for (int i = 0, len = indexStack.length; i < len; i++)
		{
		  indexStack[i] = -1;
		}
		cache.initialize();
	}

	private File nextFile (final File dir, int level, boolean preview) throws IOException 
	{
		// Array of files and directory
		File[] files = null;

		if (indexStack[level] == -1) 
		{
			files = dir.listFiles ();
			fileStack[level] = files;
			indexStack[level] = 0;
		}
		
		if (indexStack[level] == fileStack[level].length)
		{
			indexStack[level] = -1;
			return null;
		}
		File ff = fileStack[level][indexStack[level]]; // Index on top of stack

		if (ff.isDirectory ()) {
			File result = null;
			while (true) 
			{
				result = nextFile (ff, level + 1, preview);
				if (result != null) return result;
				indexStack[level] ++;
				if (indexStack[level] == fileStack[level].length) 
				{
					indexStack[level] = -1;
					return null;
				}
				ff = fileStack[level][indexStack[level]];
			}
		}
		if (! preview) 
	    {
		  (indexStack[level]) ++;
		}
		return ff;
	}
	
	/* (non-Javadoc)
	 * @see java.util.Enumeration#nextElement()
	 */
	public E nextElement() 
	{
	  try
      {
	    File nextFile;
        if ((nextFile = nextFile ((0 == mode) ? cache.keyDir:cache.valueDir, 0, false)) == null) 
        {
          return null;
        }
    	return (E) cache.readValue (nextFile);
      }
      catch (IOException ioe)
      {
        return null;
      }
	}

	/** 
	 * This code is not perfect as it can change iteration results in case 
	 * file enumeration returned after this call is made.
	 * 
	 * However, the logic is reasonably right for sequential enumeration invocations.
	 *    @see java.util.Enumeration#hasMoreElements()
	 */
	public boolean hasMoreElements() 
	{
	  try
      {
        File nextFile;
        if ((nextFile = nextFile ((0 == mode) ? cache.keyDir:cache.valueDir, 0, true)) == null)
        {
          return false;
        }
        return true;
      }
      catch (IOException ioe)
      {
        return false;
      }
	}

}
