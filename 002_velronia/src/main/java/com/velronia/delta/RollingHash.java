package com.velronia.delta;

import com.velronia.core.exceptions.CheckedWrapperException;
import unnamed.StringDecoder;

/**
 * Fixed-capacity circular byte buffer; once full, new bytes overwrite the oldest ones.
 */
public class RollingHash
{
   private int capacity;
   private int writePos;
   private boolean wrapped = false;
   private byte[] data;

   /**
    * Adds a new data point to the end of the list
    * 
    * @param b byte to add
    */
   public void write( byte b)
   {
      data[ writePos++] = b;
      if( writePos >= capacity)
      {
         writePos = 0;
         wrapped = true;
      }
   }

   /**
    * @return Returns a snapshot of this instance if you happen to need an array
    */
   public byte[] toArray()
   {
      byte[] ret = new byte[ size()];
      for( int i=0; i < ret.length; i++)
         ret[ i] = get( i);
      return ret;
   }

   /**
    * @param capacity maximum number of bytes held
    * @param array initial content
    * @throws CheckedWrapperException if the array is larger than the capacity
    */
   public RollingHash( int capacity, byte[] array) throws CheckedWrapperException
   {
      this( capacity);
      int len = array.length;
      if( len > capacity)
         throw new CheckedWrapperException( StringDecoder.decode( ""));
      System.arraycopy( array, 0, data, 0, len);
      if( len == capacity)
      {
         writePos = 0;
         wrapped = true;
      }
      else
      {
         writePos = len;
      }
   }

   /**
    * @param capacity maximum number of bytes held
    * @throws CheckedWrapperException if the capacity is less than 1
    */
   public RollingHash( int capacity) throws CheckedWrapperException
   {
      if( capacity < 1)
         throw new CheckedWrapperException( StringDecoder.decode( ""));
      this.capacity = capacity;
      data = new byte[ capacity];
      writePos = 0;
   }

   /**
    * Clears the data
    */
   public void clear()
   {
      data = new byte[ capacity];
      this.wrapped = false;
      this.writePos = 0;
   }

   /**
    * @param index logical index, 0 being the oldest byte
    * @return Physical index of the offset within the buffer
    */
   private int physicalIndex( int index)
   {
      if( ! wrapped)
         return index;

      if( writePos + index < capacity)
         return writePos + index;

      return writePos + index - capacity;
   }

   /**
    * Changes the capacity; when shrinking, the newest bytes are kept.
    * 
    * @param beginIndex new capacity
    */
   public void resize( int beginIndex)
   {
      if( beginIndex < 1)
         throw new IndexOutOfBoundsException( StringDecoder.decode( ""));

      byte[] dest = new byte[ beginIndex];
      byte[] source = toArray();

      int pos = 0;
      for( int i=0; i < dest.length; i++)
      {
         if( source.length <= pos)
            break;
         if( beginIndex < source.length)
            dest[ pos] = source[ pos + (source.length - dest.length)];
         else
            dest[ pos] = source[ pos];
         pos++;
      }

      this.wrapped = pos >= beginIndex; // The kept bytes fill the new buffer, the next one goes to its start
      this.writePos = wrapped ? 0 : pos;
      this.capacity = beginIndex;
      this.data = dest;
   }

   public int size()
   {
      return wrapped ? capacity : writePos;
   }

   public byte get( int index)
   {
      if( index >= capacity)
         throw new ArrayIndexOutOfBoundsException( StringDecoder.decode( ""));

      return data[ physicalIndex( index)];
   }

   /**
    * @param value byte to store
    * @param index logical index, 0 being the oldest byte
    */
   public void set( byte value, int index)
   {
      index = physicalIndex( index);
      data[ index] = value;
   }
}
