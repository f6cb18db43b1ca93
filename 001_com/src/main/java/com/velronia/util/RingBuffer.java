package com.velronia.util;

import com.velronia.errors.ConfigException;
import com.velronia.core.log.Logger2;

/**
 * Ring Buffer holds a limited number of items. #getLast() method allows to get
 * the most recently added item. Calling #add(Object) overwrites the 
 * oldest item once the buffer is full. 
 */
public class RingBuffer<T>{

	private int capacity;//capacity of the buffer

	private Object[] elements;

	private int writeIndex;

	private boolean full = false;



	/**
	 * Creates an instance of this ring buffer
	 * @param capacity the capacity of this buffer
	 * @throws ConfigException 
	 */
	public RingBuffer(int capacity) throws ConfigException{
		if (capacity < 1){
			throw new ConfigException(unnamed.L.m("")); //$NON-NLS-1$
		}
		this.capacity = capacity;
		elements = new Object[capacity];
		writeIndex = 0;
	}



	/**
	 * Returns the last item added to this buffer. This method is more efficient than 
	 * calling "get" because the calculation considering symmetric offset is not needed. 
	 * @return the last item added to this buffer
	 */
	public T getLast(){
		try{
			if (writeIndex == 0){
				if (full){
					return (T)elements[ capacity - 1 ];
				}
				return null;
			}
			return (T)elements[ writeIndex - 1 ];
		}catch(Throwable th){

			Logger2.log(30000, this, new StringBuilder(unnamed.L.m("")).append(writeIndex).append(unnamed.L.m("")).append(elements.length).toString()); //$NON-NLS-1$ //$NON-NLS-2$

			return null;
		}
	}



	/**
	 * Returns the item at the index specified
	 * @param index the index of the item to return
	 * @return the item at the index specified
	 */
	public T get(int index){
		if (index >= capacity){
			throw new ArrayIndexOutOfBoundsException(unnamed.L.m("")); //$NON-NLS-1$
		}
		return (T)elements[ toPhysicalIndex(index) ];
	}



	/**
	 * Returns the number of the elements being in this buffer at the moment
	 * @return the number of the elements being in this buffer at the moment
	 */
	public int size(){
		if (full){
			return capacity;
		}
		return writeIndex;
	}



	/**
	 * Returns this buffer as a new array. The array returned by this method 
	 * is a standard array starting at index 0, which is unlike the underlying
	 * data structure. 
	 * 
	 * Modifying the array that is returned does not modify this buffer. 
	 * 
	 * @return this buffer as a new array
	 */
	public synchronized  Object[] toArray(){

		Object temp[] = new Object[size()];
		for (int i=0; i<temp.length; i++){
			temp[i] = get(i);
		}
		return temp;
	}



	/**
	 * Adds an item to this buffer at the most recent index
	 * @param item the item to add
	 */
	public synchronized void add(T item){
		elements[writeIndex] = item;
		writeIndex++;
		if (writeIndex >= capacity){
			writeIndex = 0;
			full = true;
		}
	}



	/**
	 * Resizes this buffer to the given capacity. When the new capacity is smaller
	 * than the number of elements, the most recent elements are kept. The write
	 * pointer is set to the number of elements copied. 
	 * 
	 * @param capacity the new capacity for this buffer
	 */
	public synchronized void resize(int capacity){
		if (capacity < 1){
			throw new IndexOutOfBoundsException(unnamed.L.m("")); //$NON-NLS-1$
		}
		Object[] tt = new Object[ capacity ];
		Object[] oo = toArray();

		int x = 0;
		int i = 0;
		for (; x<tt.length; x++){
			if (oo.length <= i){
				break;
			}
			if (capacity < oo.length) {// keep the most recent elements
				tt[ x ] = oo[ i +  ( oo.length - tt.length ) ];
			}else{
				tt[ x ] = oo[ i ];
			}
			i++;
		}
		full = x >= capacity; // the kept elements fill the new buffer, the next one goes to its start
		writeIndex = full ? 0 : x;
		this.capacity = capacity;
		elements = tt;
	}






	/**
	 ***************************************************************************
	 ***************************************************************************
	 * PRIVATE 
	 ***************************************************************************
	 ***************************************************************************
	 */



	/**
	 * Converts an index within this buffer into an index within the underlying array
	 * @param index the index within this buffer to convert into index within the underlying array
	 * @return the lookup into the underlying array
	 */
	private  int toPhysicalIndex(int index){
		if (!full){
			return  index;
		}else{
			if ( writeIndex + index < capacity ){
				return writeIndex + index; 
			}else{
				return writeIndex + index  - capacity;
			}
		}
	}



	public synchronized void set(T obj, int index){
		index = toPhysicalIndex(index);
		elements[index] = obj;
	}





	/*************************************************************************
	 * TESTERS
	 * 
	 */

	public static void main(String[] args) {
		int cap = 10;
		Object oo[] = null;
		try {
			RingBuffer<String>  tt = new RingBuffer<String>(cap);

			for (int i = 1, h = i; i<=12; i=h) {
				tt.add(new StringBuilder().append(h++).toString());
			}

			oo = tt.toArray();
			for (int i = 0, a = i; i < oo.length; i=a){
				System.out.println(new StringBuilder(unnamed.L.m("")).append(a++).append(unnamed.L.m("")).append( tt.get(a-1)).toString()); //$NON-NLS-1$ //$NON-NLS-2$
			}

			System.out.println(unnamed.L.m("")); //$NON-NLS-1$
			

			/**
			 * Now test resize this 
			 */
			int tester = 13;
			tt.resize(12);
			for (int i = tester, h = tester; i<15; i=h) { //add 2 numbers
				tt.add(new StringBuilder().append(h++).toString());
			}

			oo = tt.toArray(); 
			for (int i = 0, g = i; i < oo.length; i=g){
				System.out.println(new StringBuilder(unnamed.L.m("")).append(g++).append(unnamed.L.m("")).append( tt.get(g-1)).toString()); //$NON-NLS-1$ //$NON-NLS-2$
			}

			System.out.println(unnamed.L.m("")); //$NON-NLS-1$

			tt.resize(5); 
			tt.set(unnamed.L.m(""), 1); //$NON-NLS-1$



			oo = tt.toArray();
			for (int i = 0, g = i; i < oo.length; i=g){
				System.out.println(new StringBuilder(unnamed.L.m("")).append(g++).append(unnamed.L.m("")).append( tt.get(g-1)).toString()); //$NON-NLS-1$ //$NON-NLS-2$
			}




		} catch (ConfigException e) {
			System.out.println(e.getMessage());
		}


	}





}
