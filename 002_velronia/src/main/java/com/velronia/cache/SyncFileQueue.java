/*
 * Synchronizes on the queue instance the calls that use the shared last-located entry or shift its
 * file sequence, so put, get, lastValue, removeFirst and remove run one at a time per queue.
 */
package com.velronia.cache;

import java.io.File;
import java.io.IOException;

public class SyncFileQueue <K, V> extends FileQueue<K, V>
{

  /**
   * {@inheritDoc}
   */
  public synchronized V put(K key, V value) throws IOException
  {
    return super.put(key, value);
  }
  /**
   * {@inheritDoc}
   * @see com.velronia.cache.FileQueue#removeFirst()
   */
  public synchronized V removeFirst() throws IOException
  {
    // Holding the lock across the read of lastName and the renames keeps other locked calls from
    // seeing a half-shifted sequence.
    return (V) super.removeFirst();
  } /**
     * {@inheritDoc}
     */
  public SyncFileQueue(File dir)
  {
    super(dir);
  }  /**
   * {@inheritDoc}
   */
  public synchronized  V get(K key) throws IOException
  {
    return super.get(key);
  }
  /**
   * {@inheritDoc}
   * @see com.velronia.cache.FileQueue#lastValue()
   */
  public synchronized V lastValue() throws IOException
  {
    return (V) super.lastValue();
  }
  /**
       * {@inheritDoc}
       */
  public synchronized V remove(K key) throws IOException
  {
    return super.remove(key);
  }

}
