/*
 * Wraps a FileChannel and a FileLock to take an exclusive lock on an existing file. lockPath opens
 * the file read-write and calls tryLock, and the result stays held until release closes both.
 * checkLock locks and releases at once, which only reports whether locking is possible. An object
 * holds at most one lock at a time, and errorMessage keeps the last failure text.
 */
package com.velronia.util;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.perflog.PerfLog;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class SingleInstanceLock {
	
	private FileChannel channel = null;
	private FileLock lock = null;
	private String errorMessage;
	
	private static final String EMPTY = "";
	
	public boolean tryLockFile(File file) {
		// A null file counts as lockable.
		if (file == null) {
			// If you pass null, assume ok.
			return true;
		} else {
			return checkLock(file.toPath());
		}
	}
	
	/**
	 * Checks whether the file can be locked, releasing the lock afterwards.
	 * 
	 * @param lockFile
	 * @return
	 */
	public boolean checkLock(Path lockFile) {
		

		try {
			boolean canLock = lockPath(lockFile);
			// release runs even when tryLock returned null, so the channel opened for the attempt
			// is closed.
			release();
			
			return canLock;
		} catch (ErrorCodeException e) {			
			// This exception means the object already holds a lock or channel; that existing lock
			// is left in place.
			return false;
		}
			
	}

	public String getErrorMessage() {
		return errorMessage;
	}



	/**
	 * Manual check: takes the lock, holds it four seconds so another process can try the same
	 * file, writes text, then releases.
	 */
	public static void main( String[] args ) {
	
		SingleInstanceLock lock1 = new SingleInstanceLock();
		File f = new File(unnamed.A.j(""));

		try {
			boolean flag;
			
			if ( !(flag=lock1.lockPath(f.toPath())) ) {
				System.out.println( unnamed.A.j("") );	
			} else {
				System.out.println( unnamed.A.j("") );
			}
			
			try {
				Thread.sleep(4000);
			} catch (InterruptedException e) {

				e.printStackTrace();
			}
			
			FileUtils2.writeText( unnamed.A.j(""), "" );
			
			if ( flag ) {
				lock1.release();
				System.out.println( unnamed.A.j("") );
			} else {
				System.out.println( unnamed.A.j("") );
			}

			
			
		} catch (ErrorCodeException e) {
			e.printStackTrace();
		}
		
		FileUtils2.writeText( unnamed.A.j(""), "" );
		
	}



	/**
	 * Releases the lock and closes the associated
	 * java.nio.channels.FileChannel.
	 */
	public void release() {
		
		try {
			if ( lock != null )  {
				// The lock is released before its channel is closed.
				lock.release();
			}
			if ( channel != null ) {
				channel.close();
			}
		} catch (IOException e1) {
			PerfLog.logAt( 40000, this, unnamed.A.j("") + e1.getMessage() );
			this.errorMessage = e1.getMessage();				
		}
		
		// Both fields are cleared even if closing failed, so a later lockPath call is not refused.
		lock = null;
		channel = null;		
	}



	/**
	 * @return the channel
	 */
	public FileChannel getChannel() {
		return channel;
	}



	/**
	 * @param lockFile
	 * 
	 * @return true if we can lock the file, false otherwise.
	 * 
	 * @throws ErrorCodeException
	 */
	public boolean lockPath(Path lockFile) throws ErrorCodeException {

		// Precondition: a lock or channel that is still held must be released first.
		if ( lock != null || channel != null ) {
			
			throw new ErrorCodeException( unnamed.A.j("") );
		}
		
		try {
			
			if ( PlatformInfo.isSolaris() ) {

				channel =  FileChannel.open(lockFile, StandardOpenOption.READ, StandardOpenOption.WRITE);
				
			} else {
				

				channel =  FileChannel.open(lockFile, StandardOpenOption.READ, StandardOpenOption.WRITE);
				
			} 
			

			// tryLock returns null when another program holds an overlapping lock; lockPath then
			// returns false and the channel stays open until release.
			lock = channel.tryLock( );
			
			return ( lock !=  null );
						
		} catch (Exception e) {

			// Any failure, such as a missing file (the open has no CREATE option) or a lock
			// already held in this JVM, closes and clears the channel so it does not block the
			// next attempt.
			if ( channel != null ) {
				try {
					channel.close();
				} catch (IOException e1) {
				}
				channel = null;
			}

			PerfLog.logAt( 10000, EMPTY, unnamed.A.j("") + lockFile.toFile().getAbsolutePath() + unnamed.A.j("") + e.getMessage() );
			this.errorMessage = e.getMessage();
			return false;
		}

		
	}


}
