package com.velronia.util;

import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public abstract class FileBackedList {

	protected boolean caseSensitive;
	
	/**
	 * The items loaded from the file
	 */
	protected Collection<String> items; 
	
	protected boolean unique;
	
	protected boolean createMissing;
	
	protected long lastLoaded = 0;

	protected abstract File getFile();
	
	protected boolean needsReload() {
		File f = getFile();
		if (!f.exists() || f.lastModified() > lastLoaded){
			// The file is missing or has changed since the last load
			load();
			return true;
		}else{
			return false;
		}
	}
	
	protected  void writeFile(File file) {
		StringBuffer sb = new StringBuffer();
		try {
			LineNumberReader lnr = new LineNumberReader(new StringReader(getHeader()));
			String line = null;
			while( (line = lnr.readLine()) != null ){
				sb.append(unnamed.L.m("")).append(line).append(FileUtils2.NEWLINE); //$NON-NLS-1$
			}
			sb.append(FileUtils2.NEWLINE);
			sb.append(getFooter()).append(FileUtils2.NEWLINE);
			FileUtils2.writeString(file, sb.toString());
		} catch (IOException e1) {
			Logger2.log(40000, this, new StringBuilder(unnamed.L.m("")).append(file).append(unnamed.L.m("")).append(e1.getMessage()).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		} 
	}

	protected String getHeader() {
		return unnamed.L.m(""); //$NON-NLS-1$
	}
	
	protected void onLoaded(){
		// Do nothing
	}
	
	
	protected String getFooter( ) {
		return ""; //$NON-NLS-1$
	}
	
	public List<String> getItems(boolean sort){
		List<String> list = new ArrayList<String>();
		if (items != null){
			list.addAll(items);
		}
		if (sort){
			Collections.sort(list);
		}
		return list;
	}
	
	/**
	 * 
	 * @param unique are the lines unique (ie. a set)
	 * @param caseSensitive should keywords be treated in a case-sensitive manner
	 * @param createMissing should the file be created when not found
	 */
	public FileBackedList(boolean unique, boolean caseSensitive, boolean createMissing){
		this.unique = unique;
		this.caseSensitive = caseSensitive;
		this.createMissing = createMissing;
		load();
	}
	
	
	/**
	 * Adds the line to the items in memory (in lower case when the list is not case-sensitive).
	 */
	public boolean add(String entry){
		if (!this.caseSensitive){
			entry = entry.toLowerCase();
		}
		return items.add(entry);
	}
	
	public boolean contains(String type){
		if (items == null){
			return false;
		}
		if (!this.caseSensitive){
			type = type.toLowerCase();
		}
		return items.contains(type);
	}
	
	
	protected void load(){
		File file = getFile();
		if (!file.exists() && createMissing){
			writeFile(file);
		}
		if (!file.exists()){
			//There is nothing to load
			if (items == null){
				items = new ArrayList<String>();
				onLoaded();
				lastLoaded = 0;
			}
			return;
		}
		Collection<String> myItems;
		if  (unique){
			myItems = new HashSet<String>();
		}else{
			myItems = new ArrayList<String>();
		}
		FileUtils2.readLines(myItems, file, !caseSensitive);
		this.items = myItems;
		onLoaded();
		lastLoaded = System.currentTimeMillis();
	}
}
