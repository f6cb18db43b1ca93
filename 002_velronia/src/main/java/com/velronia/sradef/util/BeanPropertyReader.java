/*
 * Looks up a property by name on this object through Commons BeanUtils, which resolves the getter
 * on the runtime class, so a subclass's getters are reachable. Any lookup failure is logged rather
 * than thrown.
 */
package com.velronia.sradef.util;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;

import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

/**
 * Reads simple bean properties of this object by name.
 */
public class BeanPropertyReader {
	
	public BeanPropertyReader(){
	}
	
	public Object getProperty(String arg) {
		try {
			// getSimpleProperty handles only plain names. It throws IllegalArgumentException for
			// nested or indexed names, and that exception is not caught here.
			return PropertyUtils.getSimpleProperty( this, arg );
		} catch (IllegalAccessException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		} catch (InvocationTargetException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		} catch (NoSuchMethodException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
		// Each of the three caught failures is logged at level 40000 and then falls through to
		// this decoded fallback value.
		return StringDecoder.decode("");
		
	}
}
