package com.velronia.util;

import com.velronia.core.log.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Vector;

import unnamed.StringDecoder;

/**
 * This benchmark utility measures how quickly files can be written to the disk
 * for ranges of file sizes, number of threads, and disk on which the activity
 * is performed. <br>
 * <br>
 * It repeatedly attempts to write and verify small amount of data to disk. It
 * measures how long each threads takes and calculations averages across all of
 * the writes.
 */
public class DiskSpeedTester {

	public int maxSizeMb = 8; // maximum file size in MBs
	public int filesPerThread = 5; // how many files to write per threads

	/**
	 * Predefined buffer to write out to a file
	 */
	private byte[] buffer;

	/**
	 * Building and Displaying Benchmark output
	 */
	private StringBuffer output;

	private List<WriteResult> results = new Vector();
	private List<Thread> threads = new Vector();

	
	private String lineSeparator = "\r\n";
	public void setLineSeparator(String lineSeparator) {
		this.lineSeparator = lineSeparator;
	}

	/**
	 * Constructor
	 * 
	 * @param maxSizeMb     maximum size of files to write
	 * @param filePerThread number of files to write per thread
	 */
	public DiskSpeedTester(int maxSizeMb, int filePerThread) {
		super();
		this.maxSizeMb = maxSizeMb;
		this.filesPerThread = filePerThread;
	}

	/**
	 * Holds metrics regarding a single file write
	 *
	 */
	public static class WriteResult {
		public int index;
		public long elapsedMs; // how long the process took in milliseconds
		public int sequence;
		public long sizeBytes; // size of the file being written for this particular thread
		public boolean complete; // whether all bytes were written and read back
		public long writtenBytes; // amount of bytes returned by writing the test file

		public long getSpeed() { // returns the average number of bytes written per millisecond
			if (elapsedMs == 0)
				return sizeBytes;
			else
				return sizeBytes / elapsedMs;
		}
	}

	/**
	 * Stores average and total measurements for a particular pass
	 *
	 */
	public static class BenchmarkSummary {
		public int threads;
		public int runs;
		public int incomplete;
		public long avgSpeed;
		public long maxSpeed;
		public long minSpeed;
		public long totalBytes; // total size of all files written

		@Override
		public String toString() {
			return StringDecoder.decode("") + threads + StringDecoder.decode("") + runs + StringDecoder.decode("")
					+ incomplete + StringDecoder.decode("") + avgSpeed + StringDecoder.decode("") + maxSpeed
					+ StringDecoder.decode("") + minSpeed + StringDecoder.decode("")
					+ FileUtils2.formatBytes(totalBytes);
		}
	}

	public static void main(String[] args) {

		// create default instance
		DiskSpeedTester tester = new DiskSpeedTester(25, 5);

		File dir = new File(StringDecoder.decode(""));
		dir.mkdirs();

		long s1;
		s1 = System.currentTimeMillis();

		System.out.println(StringDecoder.decode("") + FileUtils2.getTimestamp());

		 BenchmarkSummary o = tester.runBenchmark(dir, 4, null);
		 System.out.println(StringDecoder.decode("") + FileUtils2.formatDuration(System.currentTimeMillis() - s1));
		System.out.println(o.toString());

	}

	public BenchmarkSummary runBenchmark(final File dir, int numThreads, StringBuffer output) {

		this.output = output;

		fillBuffer();

		for (int t = 0, threadNo = 1; t < numThreads; t++) {

			final int threadNoCopy = threadNo;

			Runnable r = new Runnable() {
				@Override
				public void run() {
					for (int i = 1; i <= filesPerThread; i++) {
						results.add(measureWrite(dir, threadNoCopy, i));
					}
				}
			};

			Thread t2 = new Thread(r);
			threads.add(t2);
			t2.start();

			threadNo++;
		}

		// wait for all threads to be done
		waitForThreads();

		// build summary
		return buildSummary(numThreads);
	}

	/**
	 * Write a sample file to measure its speed
	 * 
	 * @param dir
	 * @param index to guarantee unique file name
	 * @return WriteResult
	 */
	private WriteResult measureWrite(File dir, int index, int sequence) {

		long l = FileUtils2.randomInt(1, maxSizeMb) * 1024L * 1024; // random whole number of MBs
		long s1 = System.currentTimeMillis();

		long s = writeAndVerify(dir, l, index);
		WriteResult wr = new WriteResult();
		wr.elapsedMs = System.currentTimeMillis() - s1;
		wr.sizeBytes = l;
		wr.complete = (l == s);
		wr.writtenBytes = s;

		return wr;
	}

	/**
	 * Write number of bytes to produce a file of certain length.
	 * 
	 * @param dir   the directory where the file be created. The file name is
	 *              randomly generated to prevent collision
	 * @param bytes determines the size of the file
	 * @param i     is used as the index of the file
	 * @return long number of bytes just written and verified, or a negative
	 *         value on error
	 */
	private long writeAndVerify(File dir, long bytes, int i) {

		OutputStream out = null;
		InputStream in = null;
		String name = FileUtils2.randomString(20) + "" + i + StringDecoder.decode("");
		long written = 0;
		int index = FileUtils2.randomInt(0, buffer.length - 1);

		File f = new File(dir, name);

		try {
			// write out
			out = new BufferedOutputStream(new FileOutputStream(f));
			for (long x = 0; x < bytes; x++) {
				if (index >= buffer.length)
					index = 0;
				out.write(buffer[index++]);
				written++;
			}

		} catch (FileNotFoundException e) {
			log(e.getMessage());
			return -1; // error occurred. Return neg value

		} catch (IOException e) {
			log(StringDecoder.decode("") + name + StringDecoder.decode("") + written + StringDecoder.decode("")
					+ e.getMessage());
			return -1; // error occurred. Return neg value

		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					log(StringDecoder.decode("") + name + StringDecoder.decode("") + e.getMessage());
				}
		}

		// verify that the correct number of bytes were written
		long counter = 0;
		try {

			in = new BufferedInputStream(new FileInputStream(f));
			while (true) {
				int r = in.read();
				if (r == -1)
					break;
				counter++;
			}
		} catch (FileNotFoundException e) {
			log(StringDecoder.decode("") + e.getMessage());
			return -2; // error occurred. Return neg value

		} catch (IOException e) {
			log(StringDecoder.decode("") + e.getMessage());
			return -3; // error occurred. Return neg value

		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					log(StringDecoder.decode("") + name + StringDecoder.decode("") + e.getMessage());
				}
		}

		// a successful write
		if (!f.delete())
			log(StringDecoder.decode("") + f.getAbsolutePath());
		return counter;
	}

	/**
	 * Construct summary based on the information produce by all of the threads
	 */
	private BenchmarkSummary buildSummary(int numThreads) {

		BenchmarkSummary o = new BenchmarkSummary();
		o.threads = numThreads;
		o.runs = results.size();
		o.incomplete = 0;
		long total = 0;
		long max = 0;
		long min = Long.MAX_VALUE;

		for (int i = 0; i < results.size(); i++) {
			if (!results.get(i).complete)
				o.incomplete++;
			long s = results.get(i).getSpeed();
			total += s;
			if (max < s)
				max = s;
			if (min > s)
				min = s;

			o.totalBytes += results.get(i).sizeBytes;
		}

		o.maxSpeed = max;
		o.minSpeed = min;
		if (results.size() > 0)
			o.avgSpeed = total / results.size();

		return o;
	}

	private void waitForThreads() {
		boolean finished = false;
		while (!finished) {
			int count = 0;
			for (int i = 0; i < threads.size(); i++)
				if (threads.get(i).isAlive())
					count++;
			if (count == 0)
				break; // done
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Fill the buffer
	 */
	private void fillBuffer() {
		int maxLength = 1024 * 1024;
		buffer = new byte[maxLength];
		for (int x = 0; x < buffer.length; x++) {
			buffer[x] = (byte) FileUtils2.randomInt(1, 254);
		}
	}

	/**
	 * Log output
	 * 
	 * @param s
	 */
	private synchronized void log(String s) {
		if (output != null)
			output.append(s).append(lineSeparator);
		Logger2.log(10000, "", s);
	}

}
