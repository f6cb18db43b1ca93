/*
 * Appends ints into an in-memory buffer of MEMORY_LIMIT slots. Once it fills, the buffer is copied
 * into a temporary RandomAccessFile and further values are appended there at four bytes per int,
 * so index i sits at byte i*4. get, set and findIndex choose memory or file by comparing size with
 * MEMORY_LIMIT. close releases and deletes the temporary file. main adds twenty even values, which
 * stay in memory, and prints lookups.
 */
package com.velronia.store;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Arrays;

import unnamed.StringDecoder;

/**
 * An IntList that swaps to disk when the size exceeds a certain limit.
 * 
 * 
 */
public class SpillIntList {
    protected int[] buffer = null;
    protected RandomAccessFile spillFile = null;
    /**
     * 20,000 ints, an 80,000-byte buffer that the constructor allocates up front.
     */
    public final static int MEMORY_LIMIT = 20000;
    protected File tempFile;
    protected int size = 0;
    
    public int get(int index) {
        // At or below the limit every value is still in buffer. Past it, the file holds all
        // values, including the first MEMORY_LIMIT.
        if (size <= MEMORY_LIMIT) {
            return buffer[index];
        }
        try {
            // Index 20,000 is read from byte 80,000. The pointer is moved back to the end
            // afterwards because add writes at the current position.
            spillFile.seek(index * 4);
            int value = spillFile.readInt();
            spillFile.seek(spillFile.length());
            return value;
        } catch (IOException e) {
            Logger2.write(40000, this, e.getMessage(), e);
        }
        
        return -1;
    }
    
    public void close() {
        if (spillFile != null) {
            try {
                spillFile.close();
                // The temporary file is deleted only after close succeeds; if close throws, the
                // file stays on disk.
                tempFile.delete();
            } catch (IOException e) {
                Logger2.write(40000, this, e.getMessage(), e);
            }
        }
    }
    public SpillIntList() {
        buffer = new int[MEMORY_LIMIT];
    }
    
    public void add(int number) {
        // The value arriving when size equals MEMORY_LIMIT triggers the spill, so the buffer is
        // written first and this value lands at byte 80,000.
        if (size < MEMORY_LIMIT) {
            buffer[size] = number;
        } else {
            try {
                if (spillFile == null) {
                    spillToDisk();
                }
                spillFile.writeInt(number);
            } catch (Exception e) {
                Logger2.write(40000, this, e.getMessage(), e);
            }
        }
        size ++;
    }
    
    
    public int indexOf(int v) {
        return findIndex(v, true);
    }
    
    public static void main(String[] args) {
        int sz = 20;

        System.out.println(StringDecoder.decode("") + FileUtils2.systemInfo());
        SpillIntList sol = new SpillIntList();
        long time = System.currentTimeMillis();
        for (int i = 0; i < sz; i++) {
            sol.add(i *2 );
        }
        System.out.println(StringDecoder.decode("") + (System.currentTimeMillis() - time) + StringDecoder.decode(""));
        System.out.println(StringDecoder.decode("")+ FileUtils2.systemInfo());

        System.out.println(StringDecoder.decode("")+ sol.get(0));
        System.out.println(StringDecoder.decode("") + sol.get(sz-1));
        
        for (int i = 0; i < sz; i++) {
            PrintStream out = System.out;
            out.println(StringDecoder.decode("") + i*2 +StringDecoder.decode("") + sol.indexOf(i * 2));
        }
        System.out.println(StringDecoder.decode("")+ sol.indexOf(5));
        sol.close();
    }

    /**
     * The fast path binary-searches a copy of the buffered part, which Arrays.binarySearch handles
     * reliably only when the values are ascending, like main's i*2 values. A miss, including any
     * value stored past the buffer, falls through to a linear scan through get, which reads from
     * the file once spilled.
     */
    protected int findIndex(int target, boolean fast) {
        if (fast) {
            // only the first MEMORY_LIMIT values are held in the buffer
            int count = Math.min(getSize(), MEMORY_LIMIT);
            int[] array = new int[count];
            
            System.arraycopy(buffer, 0, array, 0, count);
            int index = -1;
            if ((index = Arrays.binarySearch(array, target)) >= 0) {
                return index;
            }
            Logger2.write(30000, this, StringDecoder.decode(""));
        }
        for (int i = 0; i < getSize(); i++) {
            if ((get(i)) == target) return i;
        }
        return -1;
    }

    public void set(int index, int value) {
        if (size <= MEMORY_LIMIT) {
            buffer[index] = value;
        } else {
            try {
                spillFile.seek(index * 4);
                spillFile.writeInt(value);
            } catch (IOException e) {
                Logger2.write(40000, this, e.getMessage(), e);
            }
        }
    }
    public void spillToDisk()  {
        try {
            tempFile = File.createTempFile(StringDecoder.decode(""), null);
            spillFile = new RandomAccessFile(tempFile, StringDecoder.decode(""));
            // The whole buffer is copied in order so that file offsets match list indices before
            // add appends the first spilled value.
            for (int i = 0; i < MEMORY_LIMIT; i++) {
                spillFile.writeInt( buffer[i]);
            }
        } catch (IOException e) {
            Logger2.write(40000, this, e.getMessage(), e);
        }
        
    }

	public int getSize() {
		return size;
	}
}
