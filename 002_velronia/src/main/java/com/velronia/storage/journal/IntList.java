package com.velronia.storage.journal;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.StringDecoder;

public class IntList {

	/**
	 * The values held by this list.
	 */
	protected List<Integer> values;

	/**
	 * Number of values in a block.
	 */
	public static final int BLOCK_SIZE = 20000;

	/**
	 * Random access file; not used by this class.
	 */
	protected RandomAccessFile file = null;

	/**
	 * Storage file on disk.
	 */
	protected File storageFile;

	/**
	 * Current position in the file.
	 */
	protected int cursor = 0;

	/**
	 * Returns the value at a specified index.
	 */
	public int valueAt(int index) {
		return values.get(index);
	}

	/**
	 * Adds a value to this list.
	 */
	public void addValue(int newInterval) {
		values.add(new Integer(newInterval));
	}

	/**
	 * Clears the contents of this object so it can be reused.
	 */
	public void reset() {
		values = new ArrayList<>(2000);
	}

	/**
	 * Returns the index of the specified value in the list. This method assumes that the application calling the method knows
	 * exactly if the list is sorted or not. If the list is sorted then the sortedList parameter must be set to true else the sortedList parameter
	 * must be set to false.
	 */
	public int find(int search, boolean sortedList) {

		if (sortedList) {

			// Sorted list based on the assumption that the caller actually
			// knows that the list is sorted.
			int index = Arrays.binarySearch(values.toArray(), new Integer(search));

			if (index >= 0) {
				return index;
			}

			// The binary search has failed; log it and fall back to a linear search.
			PerfLog.logAt(30000, this, StringDecoder.decode("") + search + StringDecoder.decode("") + values.size());
		}

		// Linear search
		long start = System.currentTimeMillis();
		int linearIdx = values.indexOf(new Integer(search));

		PerfLog.logAt(10000, this, StringDecoder.decode("") + (System.currentTimeMillis() - start) + StringDecoder.decode(""));
		return linearIdx;
	}

	/**
	 * Returns the index of the specified value, assuming the list is sorted.
	 */
	public int findSorted(int value) {
		return find(value, true);
	}

	/**
	 * Debugging hook; does nothing here.
	 */
	public void dump() {
	}

	public IntList() {
		this.values = new ArrayList<>(2000);
	}

	/**
	 * Sorts the values in ascending order.
	 */
	public void sort() {
		Collections.sort(values);
	}

	/**
	 * Does nothing in this implementation.
	 */
	public void close() {
	}

	/**
	 * Sets the integer at the specified position to the new value.
	 */
	public void setValue(int index, int newValue) {
		values.set(index, new Integer(newValue));
	}

	public static void main(String[] args) {

		int MAXIMUM = 2000000; // 2M

		System.out.println(StringDecoder.decode("") + FileUtils2.memoryUsage());
		IntList ls = new IntList();
		long start = System.currentTimeMillis();
		for (int i = 0, j = 0; i < MAXIMUM; i++) {
			ls.addValue(j++ * 2);
		}

		System.out.println(StringDecoder.decode("") + (System.currentTimeMillis() - start) + StringDecoder.decode(""));
		System.out.println(StringDecoder.decode("") + FileUtils2.memoryUsage());

		System.out.println(StringDecoder.decode("") + ls.valueAt(0));
		System.out.println(StringDecoder.decode("") + ls.valueAt(MAXIMUM - 1));
		System.out.println(StringDecoder.decode("") + ls.findSorted(20));
		System.out.println(StringDecoder.decode("") + ls.findSorted(100));

		System.out.println(StringDecoder.decode("") + ls.findSorted(2000));
		System.out.println(StringDecoder.decode("") + ls.findSorted(BLOCK_SIZE));
		System.out.println(StringDecoder.decode("") + ls.findSorted(90000));
		System.out.println(StringDecoder.decode("") + ls.findSorted(5));

		ls.dump();

	}

	/**
	 * Returns the number of values.
	 */
	public int size() {
		return values.size();
	}

}
