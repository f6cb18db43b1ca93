/*
 * Holds at most one exclusive NIO file lock at a time, along with the read-write channel it was
 * taken on. acquire opens the channel and calls tryLock, and release frees the lock and closes the
 * channel. The tryLock helpers run acquire and then release only to test whether a lock can be
 * obtained. The last failure message is kept for getErrorMessage.
 */
package com.velronia.util;

import com.velronia.errors.AppException;
import com.velronia.core.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import unnamed.StringDecoder;

public class FileLocker {

	private FileChannel channel = null;
	private FileLock lock = null;
	private String errorMessage;
	
	private static final String EMPTY = "";

	/**
	 * Lock the given file. 
	 */
	public boolean acquire(final Path target) throws AppException {

		// A second acquire without a release is refused. This also happens after acquire returns
		// false because tryLock gave null, since the channel stays open in that case.
		if (lock != null || channel!= null) {
				throw new AppException(StringDecoder.decode(""));
		}
			
		
		try {

			if (PlatformInfo.isSolaris()) {
				channel = FileChannel.open(target, StandardOpenOption.READ, StandardOpenOption.WRITE);
			} else {
				channel = FileChannel.open(target, StandardOpenOption.READ, StandardOpenOption.WRITE);
			}

			// FileChannel.tryLock returns null when another program holds the lock; an overlapping
			// lock already held in this JVM throws instead and ends in the catch below.
			lock = channel.tryLock();

			/* lock will be null if we failed to acquire a lock. */
			if (lock == null) {
				return false;
			} else {
				return true;
			}
			
		} catch (Exception e) {
			
			// On failure the channel is closed and cleared so that a later acquire is not refused.
			if (channel != null) {
				try {
					channel.close();
				} catch (IOException e1) {
					// ignore
				}
				channel = null;
			}
			
			Logger2.log(10000, EMPTY, (new StringBuilder(StringDecoder.decode(""))).append(target.toFile().getAbsolutePath()).append(StringDecoder.decode("")).append(e.getMessage()).toString());
			
			errorMessage = e.getMessage();
			return false;
		}
	}

	public FileChannel getChannel() {
		return channel;
	}
	
	/**
	 * Try to obtain a lock on the given file. We will then release the lock.
	 * This is merely done to see if we can acquire lock. 
	 */
	public boolean tryLock(final Path target) {

		try {
			boolean b = acquire(target);
			release();
			return b;
		} catch (AppException ex) {
			// We will ignore this
		}
		
		return false;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void release() {
		
		try {
			if (lock != null) {
				lock.release();
			}
			if (channel != null) {
				channel.close();
			}
		} catch (IOException e) {
			Logger2.log(40000, this, (new StringBuilder(StringDecoder.decode(""))).append(e.getMessage()).toString());
			errorMessage = e.getMessage();
			
		}
		// Both fields are cleared even when closing throws, so acquire can be called again
		// afterwards.
		lock = null;
		channel = null;
	}
	
	public boolean tryLock(final File target) {
		if (target == null) {
			return true;
		}

		return tryLock(target.toPath());		
	}

	public static void main(String[] args) {

		FileLocker locker = new FileLocker();
		File f = new File(StringDecoder.decode(""));

		try {
			boolean b = locker.acquire(f.toPath());
			if (!b) {
				System.out.println(StringDecoder.decode(""));
			} else {
				System.out.println(StringDecoder.decode(""));
			}

			try {
				// The lock, if taken, stays held through the four-second pause and the write that
				// follows, and is released only after them.
				Thread.sleep(4000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			FileUtils2.writeFile(StringDecoder.decode(""), "");

			
			if (b) {
				locker.release();
				System.out.println(StringDecoder.decode(""));
			} else {
				System.out.println(StringDecoder.decode(""));
			}

		} catch (AppException ex) {
			ex.printStackTrace();

		}
		FileUtils2.writeFile(StringDecoder.decode(""), "");
	}
}
