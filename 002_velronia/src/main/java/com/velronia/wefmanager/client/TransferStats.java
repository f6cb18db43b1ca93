/*
 * Counts bytes since construction and, separately, over a measurement interval that reset restarts
 * along with the current file's kind, name and size. Rate and remaining time use the time since
 * construction and leave marked bytes out of the count.
 */
package com.velronia.wefmanager.client;

import com.velronia.util.FileUtils2;

import unnamed.I18n;

/**
 * Represents statistics for a transfer: bytes transferred, timing and the current file.
 */
public class TransferStats {

	private String name;      
	private int state;
	private int kind;
	private long size, transferred, total;
	private long startTime;
	private long intervalStart = System.currentTimeMillis(); 
	private long intervalBytes;
	private long markedBytes;

	
	//--------------------------------------------------------------- Property Values

	
	public String getName(){ return name; }
	public void setMarkedBytes(long mbytes) { markedBytes = mbytes; }
	public long getSize(){ return size; }
	public int getState(){ return state; }
	public void setTotal(long total) { this.total = total; }
	
	/**
	 * Returns the length of the current measurement interval.
	 *
	 * @return long - milliseconds
	 */
	
	public long getIntervalElapsed(){ 
	    return System.currentTimeMillis() - intervalStart; 
	}
	
	/**
	 * Both counters grow, but reset zeroes only the interval count, so transferred keeps
	 * accumulating across files.
	 */
	public void addTransferred(long nbytes){ 
	    intervalBytes += nbytes; 
	    transferred += nbytes; 
	}	
		
	public long getTransferred(){ return transferred; }	
	public int getKind() { return kind; }	
	
	public int getPercent() { 
	    // For example, 250 of 1000 bytes gives 25, and a total of 0 gives 0.
	    return (total > 0)? (int)(transferred*100.0/total) : 0; 	    
	}
	
	public long getTotal() { return total; }
	
	public long getRemainingEstimate() {
	    
	    if (transferred == 0) 
	        return 0;
	    
	    long elapsed = getElapsed();
	    // Scales elapsed time by total over counted bytes, then subtracts time already spent:
	    // 10000 ms elapsed, total 1000, transferred 300 and marked 100 give 10000*1000/200 - 10000
	    // = 40000 ms.
	    return (long)(elapsed*total*1.0/(transferred-markedBytes)) - elapsed;	    
	}
	
	public long getIntervalBytes() { return intervalBytes; }
	
	public void setState(int s) { state = s; }
	
	//--------------------------------------------------------------- Methods
	

	public String getRateText() {
	   
	    long elapsed = getElapsed();
	    // For example, 200 counted bytes in 2000 ms gives 100 bytes per second before formatting.
	    double bytesPerSecond = (transferred-markedBytes)*1000.0/elapsed; 

	    return FileUtils2.formatSize((long)bytesPerSecond)+I18n.get(""); 
	}

	public long getElapsed() {
	    return System.currentTimeMillis() - startTime;
	}
	
	
	public void reset(int type, String name, long size) {
	    
	    this.kind = type;
	    this.name = name;
	    this.size = size;
	    
	    // Only interval figures and marked bytes are cleared; transferred, total and start time
	    // carry over.
	    intervalStart = System.currentTimeMillis();
	    intervalBytes = 0;
	    markedBytes = 0;
	}
	
	public TransferStats() {
	    this.startTime = System.currentTimeMillis();
	    intervalBytes = 0;
	    transferred = 0;
	}
}
