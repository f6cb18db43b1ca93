package com.velronia.util;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

/**
 * Thread safe implementation of CircularBuffer data structure. Does not require
 * locks, using synchronized blocks instead. Reads are attempted against the
 * physical array without waiting on locks
 * 
 */
public class CircularBuffer<T> {

	private boolean full = false;

	private Object[] buffer;
	private int capacity;
	private int position;

	private int toPhysicalIndex(int index) {
		if (!full) {
			// We are not even rolled over yet. So position is the index
			return index;
		} else {

			// We rolled over. Must take the specified index relative to the
			// current (i.e. head) position.
			if ((position + index) < capacity) {
				// Specified index is within range when added at current
				// position
				return (position + index);
			} else {
				// Specified index will cross the boundary so adjusting it
				return (position + index - capacity);
			}
		}
	}

	public static void main(String[] args) {
		int capacity = 10;
		try {
			CircularBuffer<String> buf = new CircularBuffer<String>(10);

			int index = 1;
			for (int i = 1; i <= 12; i++) {
				buf.add(new StringBuilder().append(index++).toString());
			}

			Object[] arr = buf.toArray();
			for (int i = 0; i < arr.length; i++) {
				System.out.println(new StringBuilder(StringDecoder.decode("")).append(i).append(StringDecoder.decode("")).append(buf.get(i)).toString());
			}

			System.out.println(StringDecoder.decode(""));

			capacity = 12;
			buf.resize(capacity);

			index = 13;
			for (int i = 13; i < 15; i++) {
				buf.add(new StringBuilder().append(index++).toString());
			}

			arr = buf.toArray();
			for (int i = 0; i < arr.length; i++) {
				System.out.println(new StringBuilder(StringDecoder.decode("")).append(i).append(StringDecoder.decode("")).append(buf.get(i)).toString());
			}

			System.out.println(StringDecoder.decode(""));

			capacity = 5;
			buf.resize(capacity);
			buf.set(StringDecoder.decode(""), 1);

			arr = buf.toArray();
			for (int i = 0; i < arr.length; i++) {
				System.out.println(new StringBuilder(StringDecoder.decode("")).append(i).append(StringDecoder.decode("")).append(buf.get(i)).toString());
			}

		} catch (CheckedWrapperException e) {
			System.out.println(e.getMessage());
		}

	}

	public T get(int index) {
		if (index >= capacity) {
			throw new ArrayIndexOutOfBoundsException(StringDecoder.decode(""));
		}

		@SuppressWarnings("unchecked")
		T t = (T) (this.buffer[this.toPhysicalIndex(index)]);
		return t;
	}

	/**
	 * Constructs a Circular Buffer bounded by the specified capacity
	 * 
	 * @param capacity
	 *            How much data the buffers stores before overwriting oldest
	 *            elements
	 * @throws CheckedWrapperException
	 */
	public CircularBuffer(int capacity) throws CheckedWrapperException {
		if (capacity < 1) {
			throw new CheckedWrapperException(StringDecoder.decode(""));
		}

		this.capacity = capacity;
		buffer = new Object[capacity];
		position = 0;
	}

	public int size() {
		if (full) {
			return capacity;
		} else {
			return position;
		}
	}

	public synchronized Object[] toArray() {
		Object[] result = new Object[this.size()];

		for (int i = 0; i < result.length; i++) {
			result[i] = get(i);
		}
		return result;
	}

	public synchronized void set(T obj, int position) {

		position = toPhysicalIndex(position); // TODO: Is this correct?
		this.buffer[position] = obj;
	}

	public synchronized void resize(int newCapacity) {

		if (newCapacity < 1) {
			throw new IndexOutOfBoundsException(StringDecoder.decode(""));
		}

		Object[] newBuf = new Object[newCapacity];

		// We need the old array as well but we will get everything in "correct"
		// i.e. relative order
		Object[] oldBuf = this.toArray();

		int index = 0;
		for (int i = 0; ((i < newBuf.length) && (oldBuf.length > index)); i++, index++) {
			if (newCapacity < oldBuf.length) {
				newBuf[i] = oldBuf[index + (oldBuf.length - newBuf.length)];
			} else {
				newBuf[i] = oldBuf[i];
			}
		}

		// Now we set the position to index, wrapping around when the new array is full
		if (index >= newCapacity) {
			this.position = 0;
			this.full = true;
		} else {
			this.position = index;
			this.full = false;
		}

		// Set the new capacity and the array
		this.capacity = newCapacity;
		this.buffer = newBuf;
	}

	/**
	 * Returns the element at the slot before the current position,
	 * or null if the position is at the start.
	 * 
	 * @return
	 */
	public T last() {
		try {
			// Not synchronized, the result is best effort
	
			if (position == 0) {
				return null;
			} else {
	
				@SuppressWarnings("unchecked")
				T t = (T) buffer[position - 1];
	
				return t;
			}

		} catch (Throwable t) {
			PerfLog.logAt(30000, this, new StringBuilder(StringDecoder.decode("")).append(position).append(StringDecoder.decode("")).append(buffer.length).toString());
		}
		return null;
	}

	public synchronized void add(T text) {
		buffer[position] = text;

		position++;
		if (position >= capacity) {
			// Reset
			position = 0;
			full = true;
		}
	}
}
