package com.velronia.cache.store;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

/**
 * Enumerates all the keys or values of a FileCache.
 */
class FileEnumerator<E> implements Enumeration<E> {
	
	final FileCache cache;
	
	/**
	 * Stores a stack with directories currently recursed into
	 */
	File[][] stacks;

	/**
	 * The index of the current element in the stack
	 */
	int[] indices;
	
	/** File cache return only Objects--the following "mode" property indicates if the getter intended to return either 
	 * a key or a value.
	 */
	int mode ;

	FileEnumerator(FileCache cch, int mode) {
		cache = cch;
		stacks = new File[FileCache.FANOUT][];
		indices = new int[FileCache.FANOUT];
		this.mode = mode;
		for (int i = 0, n = indices.length; i < n; i++){
			indices[i] = -1;
		}
		cache.initDirs() ;
	}
	
	/**
	 * To be used within the object, returns the next file; the position is only advanced when peek is false
	 */
	private File nextFile(File dir, int depth, boolean peek) throws IOException {
		if (indices[depth] == -1) {
			stacks[depth] = dir.listFiles();
			indices[depth] = 0;
		}
		if (indices[depth] == stacks[depth].length) {
			indices[depth] = -1;
			return null;
		}
		File f = stacks[depth][indices[depth]];
		if (f.isDirectory()) {
			for (File file = null;;) {
				if ((file = nextFile(f, depth + 1, peek)) != null) {
					return file;
				}
				if (++indices[depth] == stacks[depth].length) {
					indices[depth] = -1;
					return null;
				}
				f = stacks[depth][indices[depth]];
			}
		}
		if (peek == false) indices[depth]++;
		return f;
	}

	@Override
	public boolean hasMoreElements() {
		try {
			File file = nextFile( (mode == FileCache.MODE_KEYS) ? cache.keysDir : cache.valuesDir , 0 ,true);
			return file != null ? true : false ;
		} catch (IOException e) {
			return false ;
		}
	}

	@Override
	public E nextElement() {
		try {
			File f = nextFile( (mode == FileCache.MODE_KEYS) ? cache.keysDir : cache.valuesDir , 0 ,false);
			if (f == null) {
				return null ;
			}
			return (E) cache.readObject(f);
		} catch (IOException e) {
			return null ;
		}
	}
}
