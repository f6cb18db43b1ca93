package com.velronia.cache;

import java.io.File;
import java.io.IOException;

/**
 * This class wraps certain public methods of the super-class with synchronized versions. The
 * idea is to make the cache multi-thread safe.
 * 
 * <p>The following methods are given the synchronized versions:<br>
 * <ul>
 * <li>{@link #containsKey(Object)}</li>
 * <li>{@link #get(Object)}</li>
 * <li>{@link #put(Object, Object)}</li>
 * <li>{@link #remove(Object)}</li>
 * </ul>
 */
public class SyncFileCache <K, V> extends FileCache <K, V>
{
  /**
   * {@inheritDoc}
   */
  public SyncFileCache (File dir) 
  {
    super (dir);
  }

  /**
   * {@inheritDoc}
   */
  public synchronized boolean containsKey (K key) throws IOException
  {
    return super.containsKey (key);
  }
  
  /**
   * {@inheritDoc}
   */
  public synchronized V get(K key) throws IOException
  {
      return super.get (key);
  }

  /**
   * {@inheritDoc}
   */
  public synchronized V put (K key, V value) throws IOException 
  {
    return super.put (key, value);
  }

  /**
   * {@inheritDoc}
   */
  public synchronized V remove(K key) throws IOException
  {
      return super.remove (key);
  }

}
