package com.velronia.delta;

import com.velronia.errors.ConfigException;

import unnamed.StringDecoder;

	/**
	 * <p>This class implements a circular buffer. Once the buffer is full, data is added to the
	 * beginning (overwriting what ever was there, which gets dropped).</p>
	 */
	public class CircularBuffer {
		private byte[] buffer;
		private int capacity, position; // position is where data will be put next, old data will be replaced
		private boolean full = false;
		public void writeAt (byte b, int index) {
			index = physicalIndex (index);
			buffer[index] = b;
		}
		
		public CircularBuffer (int size) throws ConfigException {
			if (size < 1) {
				throw new ConfigException (StringDecoder.decode(""));
			}
			this.capacity = size;
			this.buffer = new byte[size];
			this.position = 0;
		}
		
		public void resize (int newSize) {
			if (newSize < 1) {
				throw new IndexOutOfBoundsException (StringDecoder.decode(""));
			}
			
			// Create new buffer
			byte[] temp = new byte[newSize];

			// Chop extra elements or makeup for missing ones.
			byte[] xx = toArray();
			int i = 0;
			make_decision:
			while (i < temp.length) {
				if (xx.length <= i) {
					break make_decision; // Insufficient number of elements in buffer
				} else {
					if (newSize < xx.length) {
						temp[i] = xx[i + (xx.length-temp.length)]; // Extra elements in buffer must be chopped from beginning
					} else {
						temp[i] = xx[i]; // Insufficient number of elements in buffer
					}
					i++;
				}
			}
			
			this.full = i >= newSize; // The kept elements fill the new buffer, the next one goes to its start
			this.position = full ? 0 : i;
			this.capacity = newSize;
			buffer = temp;
		}
		
		/**
		 * <p>This method clears out the buffer, this causes it to loose its actual size.</p>
		 */
		public void clear () {
			buffer = new byte[this.capacity];
			full = false;
			position = 0;
		}

		public void append (byte b) {
			buffer[position++] = b;
			if (position >= capacity) {
				position = 0;
				full = true;
			}
		}
		
		public CircularBuffer (int bufferSize, byte[] initData) throws ConfigException {
			this (bufferSize);
			int len = initData.length;
			if (len > bufferSize) throw new ConfigException (StringDecoder.decode(""));
			System.arraycopy(initData, 0, buffer, 0, len);
			if (len == bufferSize) {
				position = 0;
				full = true;
			} else {
				position = len;
			}
		}

		/**
		 * <p>It returns the number of items added so far, this is NOT necessarily the</p>
		 * <p>size of the buffer, it is the actual number of items</p>
		 */
		public int size() {
			return full ? capacity : position;
		}
		
		/**
		 * <p>This method return an array that holds the data from the CircularBuffer into</p>
		 * <p>a regualr array. The size of the array is the number of items, <b>NOT</b> the capacity</p>
		 * @return byte array containing the items of the CircularBuffer (by value copy)
		 */
		public byte[] toArray() {
			byte[] temp = new byte[size()];
			for (int i = 0, j = 0; j < temp.length; j++) {
				temp[j] = getAt(i++);
			}
			return temp;
		}

		private int physicalIndex(int index) {
			int i = 0;
			if (!full) {
				i = index;
			} else {
				if (position+index<capacity) {
					i = position+index;
				} else {
					i = (position + index)-capacity;
				}
			}
			return i;
		}
		
		public byte getAt(int index) {
			if (index >= capacity) {
				throw new ArrayIndexOutOfBoundsException (StringDecoder.decode(""));
			}
			return buffer[physicalIndex (index)];
		}
	}
