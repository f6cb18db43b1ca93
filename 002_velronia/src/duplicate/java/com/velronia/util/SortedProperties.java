/*
 * Properties whose keys() returns a sorted snapshot of the current keys. Every key must be a
 * String, since the cast in the copy loop throws ClassCastException otherwise.
 */
package com.velronia.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class SortedProperties extends Properties{
	/**
      * Returns the keys in sorted order.
      */
     @Override
     @SuppressWarnings({ "rawtypes", "unchecked" })
	public Enumeration keys() {
         Enumeration keysEnum = super.keys();
         Vector keyList = new Vector();
         while(keysEnum.hasMoreElements()){
             keyList.add((String) keysEnum.nextElement());
         }
         Collections.sort(keyList);
         return keyList.elements();
     }
 }
