/*
 * First-in, first-out queue backed by a LinkedList. add appends at the tail and returns the new
 * size. getFirst peeks at the head and removeFirst takes it; both throw EmptyQueueException on an
 * empty queue instead of returning null. Only add, clear and removeFirst are synchronized.
 */
package com.velronia.util;

import com.velronia.core.error.EmptyQueueException;

import java.util.LinkedList;
import java.util.ListIterator;

import unnamed.StringDecoder;

public class LinkedQueue<E> {

	private LinkedList<E> items = new LinkedList<E>();
	

	/**
	 * A null argument always gives false without looking at the list.
	 */
	public boolean contains(E o) {
		if (o == null) {
			return false;
		}
		return items.contains(o);
	}

	public int size() {
		return items.size();
	}
	
	public boolean isEmpty() {
		if(size() == 0) {
            return true;
        }else {
            return false;
        }
	}
	

	public E getFirst() {
		if(items.size() == 0)  throw new EmptyQueueException(StringDecoder.m(""));
        return items.getFirst();
	}
	
	
	synchronized public int add(E o) {
		items.add(o);
		return items.size();
	}
	
	synchronized public void clear() {
		items.clear();
	}

	
	public ListIterator<E> listIterator() {
		return items.listIterator();
	}
	
	synchronized public E removeFirst() {
		if(items.size() == 0){
			throw new EmptyQueueException(StringDecoder.m(""));
		}
        return items.removeFirst();
	}

}
