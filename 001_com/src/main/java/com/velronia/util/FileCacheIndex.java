package com.velronia.util;

import unnamed.StringDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class FileCacheIndex {

	List<Entry> entries;
	Hashtable<File, UsageRecord> cacheMap = new Hashtable<File, UsageRecord>();

	private static class Entry {
		String key;
		File file;

		Entry(String key, File file) {
			this.key = key;
			this.file = file;
		}
	}

	public FileCacheIndex() {
		this.entries = new ArrayList<Entry>();
	}

	public void add(String key, File file) {
		this.entries.add(new Entry(key, file));
	}

	public UsageRecord findEntry( File file) {
		for (Iterator<Entry> iterator = entries.iterator(); iterator.hasNext();) {
			Entry entry =  iterator.next();
			
			if (( entry.file.equals(file)) || ( file.getAbsolutePath().startsWith(entry.file.getAbsolutePath()) == true )) {
				// Found the root folder. Get details from the cached map.
				UsageRecord record = cacheMap.get(entry.file);
				return record;
			}
		}
		
		return null;
	}
	
	public int getCount( File file) {
		
		UsageRecord record = findEntry(file);
		if ( record == null ) {
			return 0;
		}
		else {
			return record.count;
		}
		
	}
	
	
	public int getSize( File file) {
		
		UsageRecord record = findEntry(file);
		if ( record == null ) {
			return 0;
		}
		else {
			return record.hits;
		}
		
	}
	
	
	public String getContent( File file) {
		
		UsageRecord record = findEntry(file);
		if ( record == null) {
			return StringDecoder.decode("");
		}
		else {
			return FileUtils.formatSize(record.getBytes());
		}

	}
	
	public List<String[]> listRecords( int index, String layout) {
		
		Entry entry = entries.get(index);
		
		UsageRecord record = cacheMap.get(entry.file);
		
		List<String[]> list = new ArrayList<String[]>();
		
		if ( record.children == null ) {
			return list;
		}
		
		for ( Iterator<File> iterator = record.children.keySet().iterator(); iterator.hasNext(); ) {
			File file = iterator.next();
			UsageRecord eachRecord = record.children.get(file);
			list.add( eachRecord.describe(file));
		}
		
		
		Collections.sort( list, new Comparator<String[]>() {
			@Override
			public int compare(String[] o1, String[] o2) {
				long d = Long.parseLong(o1[4]);
				long dd = Long.parseLong(o2[4]);
				return Long.compare(dd, d);
			}
		});
		
		return list;
	}
	
	private List<String> listNames(UsageRecord record) {
		
		List<String> list = new ArrayList<String>();
		
		for ( Iterator<File> iterator = record.children.keySet().iterator(); iterator.hasNext(); ) {
			File file = iterator.next();
			list.add(file.getName());
		}
		Collections.sort(list);
		return list;
	}

	public List<String> listFileNames(int index) {

		Entry entry = entries.get(index);
		
		UsageRecord record = cacheMap.get(entry.file);
	
		return listNames(record);
	}

	public String getKey(int index) {
		Entry entry = entries.get(index);
		return entry.key;
	}
	public File getFile(int index) {
		Entry entry = entries.get(index);
		return entry.file;
	}

	public int size() {
		return this.entries.size();
	}
	
	protected void loadEntry( File file) {
		UsageRecord record = UsageScanner.summarize(file, null, true);
		this.cacheMap.put(file, record);
	}
	
	public void preloadAll() {
		
		Runnable r = new Runnable() {
			
			@Override
			public void run() {
				for ( Iterator<Entry> iterator = entries.iterator(); iterator.hasNext(); ) {
					Entry entry = iterator.next();
					
					loadEntry(entry.file);
				}
			}
		};
		
		Thread t = new Thread(r);
		t.start();
		
	}
	
	

}
