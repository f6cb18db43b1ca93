/*
 * Keeps one process-wide ClassLoader reference that any code can set and read through a lazily
 * created single instance.
 */
package com.velronia.embedded;

public class ClassLoaderHolder {

	private static ClassLoaderHolder instance = null;
    private ClassLoader loader 									= null;

    public static ClassLoaderHolder getInstance() {

    	if ( instance == null) {
    		instance = new ClassLoaderHolder();
    	}

    	return instance;
    }

    private ClassLoaderHolder() {
    }

    public void setLoader ( ClassLoader loader) {
    	this.loader = loader;
    }

   public ClassLoader getLoader() {
    	return loader;
    }
}
