/*
 * Accumulates a count, a byte total and a hit total, with an optional map of child records keyed
 * by File, so records can form a tree. merge adds another record, or a FileStats, into this one.
 * describe turns the totals into a five-column row: path, count, hits, formatted bytes and raw
 * bytes.
 */
package com.velronia.util;

import unnamed.StringDecoder;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

public	class UsageRecord	{
	protected int count ;
	protected long	bytes;
	protected int	hits;
	protected Map<File, UsageRecord> children;		// List of children

	/**
	 * Goes through setBytes rather than addBytes, so a negative starting byte value is kept as
	 * given.
	 */
	public UsageRecord(int count, long bytes) {
		super();
		setBytes(bytes);
		setCount(count);
	}

	/**
	 * Amounts of zero or less are ignored. addCount and addHits accept negative values.
	 */
	public	void	addBytes (long bytes)	{
		if (bytes	>	0)
			this.bytes	+=	bytes;
	}
	
	public	void	addCount (int count)	{
		this.count	+=	count;
	}

	public	void	incCount ()	{
		count++;
	}

	public	void	incHits ()	{
		hits++;
	}
	
	public	void	addHits (int hits)	{
		this.hits	+=	hits;
	}

	/**
	 * FileStats supplies no hits, so the hit total is left unchanged.
	 */
	public void merge (FileStats other)	{
		addBytes(other.getBytes());
		addCount(other.getFiles());
	}

	public long			getSize() {
		return bytes;
	}

	public void merge (UsageRecord other)	{
		addBytes(other.getBytes());
		addCount(other.getCount());
		addHits(other.getHits());
	}
	
	@Override
	public String toString() {
		return new StringBuilder (StringDecoder.decode("")).append(count).append(StringDecoder.decode("")).append(FileUtils.formatSize(bytes)).toString();
	}
		
	/**
	 * The map is created on the first call. Adding the same File again replaces the earlier child.
	 */
	public void addChild (File file, UsageRecord child)	{
		if (children == null)
			// First child
			children = new HashMap<File, UsageRecord>();
		children.put(file, child);
	}
	
	/**
	 * Call only after addChild has run at least once, since children stays null until then. The
	 * lookup matches by File equality, so the parent and name must produce the File used in
	 * addChild.
	 */
	public UsageRecord getChild (File parent, String childName)	{
		File file = new File (parent, childName);
		return children.get(file);
	}
	
	public void 		setBytes(long bytes) {
		this.bytes = bytes;
	}
	public void 		setCount(int count) {
		this.count = count;
	}
	public void 		setHits(int hits) {
		this.hits = hits;
	}
	public int 			getCount() {
		return count;
	}
	public int 			getHits() {
		return hits;
	}

	public long			getBytes() {
		return bytes;
	}
	
	public Map<File, UsageRecord> getChildren() {
		return children;
	}

	public	String[] describe(File file)	{
		String res[]= new String [5];
		res[0]	= file.getAbsolutePath();
		res[1]	= new StringBuilder().append(count).toString();
		res[2]	= new StringBuilder().append(hits).toString();
		res[3]	= FileUtils.formatNumber(bytes);	// Formatted number
		res[4]	= new StringBuilder().append(bytes).toString();
		return res;
	}
}
