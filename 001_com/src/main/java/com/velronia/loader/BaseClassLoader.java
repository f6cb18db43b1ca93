/*
 * Class loader that first checks its own cache, then the system class loader, and only then
 * defines a class from bytes supplied by a subclass through readClassBytes. Subclasses locate
 * those bytes with toResourcePath, which converts a dotted class name into a path using a
 * configurable separator. Classes defined here are cached by name so that each one is defined
 * once.
 */
package com.velronia.loader;

import java.util.Hashtable;

/**
 *  Base class for various class loaders
 */

public abstract class BaseClassLoader extends ClassLoader {
	/**
	 * Zero means no separator was set, and toResourcePath then uses '/'.
	 */
	private char separator = 0;
	/**
	 * Holds only classes defined by this loader; system classes are returned without being cached
	 * here.
	 */
	private Hashtable<String,Class<?>> loadedClasses = new Hashtable<String,Class<?>>();
	protected boolean verbose = false;

	protected abstract byte[] readClassBytes(String name);

	public BaseClassLoader() {
		super();
	}

	public BaseClassLoader( ClassLoader parent) {
		super(parent);
	}

	public void setSeparator(char separator) {
		this.separator = separator;
	}

	protected String toResourcePath(String name) {
		if( this.separator == 0) {
			// With the default separator, for example, "a.b.Name" becomes "a/b/Name" followed by
			// the fixed suffix.
			return name.replace( '.', '/') + unnamed.L.m("");
		} else {
			return name.replace( '.', this.separator) + unnamed.L.m("");
		}
	}

	protected void log( String message ) {
		if( this.verbose) {
			print( message );
		}
	}

	protected static void print( String message ) {
		System.out.println( message );
	}

	public Class<?> loadClass(String className) throws ClassNotFoundException {
		return loadClass(className, true);
	}

	/**
	 * Synchronized so the cache check and defineClass happen as one step; defining the same name
	 * twice in one loader would raise a LinkageError.
	 */
	public synchronized Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
		log( unnamed.L.m("") + className + unnamed.L.m("") + resolve + unnamed.L.m("") );
		Class<?> result = loadedClasses.get( className );
		if( result != null) {
			log( unnamed.L.m("") );
			return result;
		}

		try {
			// System classes take precedence, so a class present on the system class path is never
			// read from the subclass source.
			result = super.findSystemClass(className);
			log( unnamed.L.m("") );
			return result;
		} catch (ClassNotFoundException e) {
			log( unnamed.L.m("") );
		}

		byte[] classData = readClassBytes(className);

		if (classData == null) {
			// A null result from readClassBytes is reported with an exception that carries no
			// message.
			throw new ClassNotFoundException();
		}

		// Create the class from the read byte array
		result = defineClass(className, classData, 0, classData.length);
		if (result == null) {
			throw new ClassFormatError();
		}

		// Resolution is done only when requested; the overload without a flag always requests it.
		if (resolve)
			resolveClass(result);

		// Caching happens only after a successful define, so failed loads are retried on the next
		// call.
		loadedClasses.put( className, result );
		log( unnamed.L.m("") );
		return result;
	}
}
