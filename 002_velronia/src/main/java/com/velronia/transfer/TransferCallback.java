/*
 * Declares how a transfer reports its size, position, limit, offset, priority and timing, asks
 * whether it is running, and is reset or closed.
 */
package com.velronia.transfer;

public interface TransferCallback {

	public boolean isRunning();
	
	public void setSize(long size);
	
	public void setPriority(int priority);
	
	public void setDeadline(long time);
	
	public void reset();
	
	public void setTimestamp(long time);

	public void setPosition(long bytesRead);

	public void setLimit(long contentLength);

	public void setOffset(long position);

	public void close();
		
}
