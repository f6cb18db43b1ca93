/*
 * Splits a file into numbered part files of a fixed size, joins such parts back into one file, and
 * copies a byte range of a file to another file or the console. split reads the source in 4 KB
 * blocks and starts a new part every partSize/4096 blocks, naming each part from the source path,
 * a prefix, its number and the part count. joinParts and deleteParts find parts again with a
 * wildcard filter in the same directory that buildPartName writes to, so setOutputDir must hold
 * the same value while splitting and joining. main offers these three operations from the command
 * line.
 */
package com.velronia.delta;

import com.velronia.util.FileUtils2;
import com.velronia.util.WildcardFileFilter;
import com.velronia.w.callbacks.ErrorListener2;
import com.velronia.w.callbacks.RangeListener;
import com.velronia.perflog.PerfLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class FileSplitter {
	public static boolean DEBUG = false;
	/**
	 * Running total of bytes already joined; joinParts resets it and its range wrapper adds it to
	 * each per-part offset.
	 */
	private long bytesWritten = 0;
	private ErrorListener2 listener = null;
	private String outputDir;
	public FileSplitter(ErrorListener2 listener) {
		this.listener = listener;
		outputDir = null;
	}

	/**
	 * Ceiling division, for example 20000 bytes in 8192-byte parts is 2 whole parts plus 3616
	 * bytes, so 3; a partSize of 0 throws ArithmeticException.
	 */
	public int countParts(long sourceFileLength, long partSize) {
		int parts = (int)(sourceFileLength/partSize);
		if (sourceFileLength % partSize > 0) {
			parts++;
		}
		return parts;
	}
	
	public String getOutputDir() {
		return outputDir;
	}
	
	/**
	 * Returns null when the source is missing, breakIntoMaximum is 0, or the rounded part size
	 * exceeds the file length, so an empty file is never split. A negative breakIntoMaximum means
	 * no cap on the part count.
	 */
	public List<File> split(String inputFileAbsolutePath, long partSize, String partFilePrefix, int progressCode, int breakIntoMaximum) throws IOException {
		int blockSize = 4 * 1024;
		
		// Part sizes are rounded down to a whole number of blocks, never below one block: 10000
		// becomes 8192 and 1000 becomes 4096.
		long diff = partSize % blockSize;
		if (diff > 0) {
			partSize = Math.max(partSize - diff, blockSize);
			if (DEBUG) {
				System.out.println(unnamed.A.j("")+partSize);
			}
		}
		
		File sourceFile = new File(inputFileAbsolutePath);
		if (!sourceFile.exists()) {
			if (DEBUG) {
				System.out.println(unnamed.A.j(""));
			}
			return null;
		}
		
		if (breakIntoMaximum == 0) {
			PerfLog.logAt(30000, this, unnamed.A.j(""));
			return null;
		}
		
		long length = sourceFile.length();
		if (partSize > length) {
			if (DEBUG) {
				System.out.println(unnamed.A.j(""));
			}
			PerfLog.logAt(30000, this, unnamed.A.j(""));
			return null;
		}
		
		// Example: a 20000-byte file with 8192-byte parts gives 3 parts of 2 blocks each, with
		// 3616 bytes in the last part.
		int numberParts = countParts(length, partSize);
		int blocksCount = (int)(partSize/blockSize);
		long lastBlock = length % partSize;
		
		List<File> files = new ArrayList<File>();
		if (DEBUG) {
			System.out.println(unnamed.A.j("")+length);
			System.out.println(unnamed.A.j("")+numberParts);
			System.out.println(unnamed.A.j("")+blocksCount);
			System.out.println(unnamed.A.j("")+lastBlock);
			System.out.println(unnamed.A.j(""));
		}
		
		RandomAccessFile inputFile = new RandomAccessFile(sourceFile, "");
		byte[] b = new byte[blockSize];
		boolean done = false;

		// A fixed maximum number of parts overrides the computed part count
		if (breakIntoMaximum > 0) {
			// Part names are built from this count, so with a cap every name carries the cap even
			// if fewer parts get written.
			numberParts = breakIntoMaximum;
		}
		
		// Loop until the input file is completely read, or specified maximum number of parts are made
		
		long totalBytesRead = 0;
		int partNumber = 1;
		int blockNumber = 1;
		BufferedOutputStream bos = null;
		while (true) {
			// The first block of each part closes the previous part's stream and opens a new file,
			// recording it in the returned list.
			if (blockNumber == 1) {
				String name = buildPartName(inputFileAbsolutePath, partFilePrefix, partNumber, numberParts);
				if (DEBUG) {
					System.out.println(unnamed.A.j("")+name);
				}
				if (bos != null) {
					bos.close();
				}
				File f = new File(name);
				files.add(f);
				bos = new BufferedOutputStream(new FileOutputStream(f));
			}
			
			// Change the block size for reading for the last block
			int currentBlockSize = blockSize;
			// Fewer than 4096 bytes left marks the final read; when the file ends exactly on a
			// block boundary inside a part this read is 0 bytes and only ends the loop.
			if ((length - totalBytesRead) < blockSize) {
				currentBlockSize = (int)(length - totalBytesRead);
				inputFile.readFully(b, 0, currentBlockSize);
				done = true;
				totalBytesRead += currentBlockSize;
				bos.write(b, 0, currentBlockSize);
			} else {
				inputFile.readFully(b, 0, currentBlockSize);
				totalBytesRead += currentBlockSize;
				bos.write(b);
			}
			

			
			// After the last block of a part the loop either stops or moves to the next part; with
			// a positive cap it stops once that many parts are full, even if bytes remain unread.
			if (blockNumber == blocksCount) {
				
				// Break out if the maximum number of parts have been reached
				if (breakIntoMaximum > 0 && partNumber >= breakIntoMaximum) {
					break;
				}

				// Break out if the reading of the input file is completed
				if (totalBytesRead == length) { // Last part made, so exit
					break;
				}

				partNumber++;
				blockNumber = 1;
			} else {
				blockNumber++;
			}
			
			// notify the listener every 50 blocks
			if (listener != null && totalBytesRead % (blockSize*50) == 0) {
				// Fires only when the total read is a multiple of 50 blocks, that is every 204800
				// bytes.
				listener.onCode(progressCode, (int)((totalBytesRead/(double)length)*100));
			}
			
			if (done) { // Last part made, so exit
				break;
			}
		}
		// A final 100 is always reported, whatever the intermediate reports were.
		if (listener != null) {
			listener.onCode(progressCode, 100);
		}

		if (bos != null) {
			bos.close();
		}
		if (DEBUG) {
			System.out.println(unnamed.A.j("")+partNumber);
			if (totalBytesRead == length) {
				System.out.println(unnamed.A.j(""));
			} else {
				System.out.println(unnamed.A.j(""));
			}
		}
		// A shortfall of parts is only logged, with a stack trace, when no cap was given; a
		// surplus is always logged.
		if (files.size() != numberParts) {
			// Unless a break into MAX is asked, the file chunks must never reduce.
			if (breakIntoMaximum < 0 || files.size() > numberParts) { 
				PerfLog.logAt(30000, this, unnamed.A.j("")+numberParts+unnamed.A.j("")+files.size()+unnamed.A.j("")+sourceFile.getAbsolutePath()+unnamed.A.j("")+sourceFile.length()+unnamed.A.j("")+partSize+unnamed.A.j("")+breakIntoMaximum, new Throwable());
			}
		}
		
		inputFile.close();
		return files;
	}

	/**
	 * Deletes every file matching the part pattern; a null listing, such as when the directory
	 * cannot be read, deletes nothing.
	 */
	public void deleteParts(String filePartPath, String filePartName) {
		File[] files = listParts(filePartPath, filePartName);
		if (files == null) {
			return;
		}
		for (int i=0; i<files.length;i++) {
			files[i].delete();
		}
	}
	/**
	 * Searches the output directory when one is set, otherwise the directory holding filePartPath,
	 * and may return null as File.listFiles does.
	 */
	private File[] listParts(String filePartPath, String filePartName) {

		WildcardFileFilter wf = new WildcardFileFilter(true);
		wf.addInclude(unnamed.A.j("")+filePartName+unnamed.A.j(""));

		// Check to see if the parts have been written to the output directory
		if (outputDir == null || outputDir.length()==0) {
			File parent = new File(filePartPath);
			File[] profilerFiles = parent.getParentFile().listFiles(wf);
			return profilerFiles;
		} else {
			File[] profilerFiles = (new File(outputDir)).listFiles(wf);
			return profilerFiles;
		}
	}
	
	/**
	 * The suffix is the prefix, the part number, a separator and the part count.
	 */
	private String buildPartName(String fileAbsolutePath, String filePartName, int partNo, int partCount) {
		String part = filePartName + ""+partNo+ unnamed.A.j("")+partCount;
		
		// Check to see if the parts need to be written to the output directory
		if (outputDir == null || outputDir.length()==0) {
			// Without an output directory the suffix is appended to the full input path, so parts
			// sit beside the source.
			return fileAbsolutePath+part;
		} else {
			// A path with no parent directory ignores the output directory; otherwise the input's
			// bare file name and suffix are placed in that directory.
			File parent = new File(fileAbsolutePath);
			if (parent.getParentFile() == null) {
				return fileAbsolutePath+part; 
			}
			if (outputDir.endsWith(unnamed.A.j(""))) {
				return outputDir+(new File(fileAbsolutePath)).getName()+part;
			} else if (outputDir.endsWith("")) {
				return outputDir+(new File(fileAbsolutePath)).getName()+part;
			} else {
				return outputDir+FileUtils2.FILE_SEPARATOR+(new File(fileAbsolutePath)).getName()+part;
			}
		}
	
	}
	


	private static void printUsage() {
		System.out.println(unnamed.A.j(""));
	}

	/**
	 * Options that need a value are ignored when they are the last argument, because each checks
	 * i+1 against args.length.
	 */
	public static void main(String[] args) {
		if (args.length == 0) {
			printUsage();
			return;
		}

		long startOffset = -1;
		long endOffset = -1;
		long fileSize = 0;
		String outputFile = null;
		String outputDir = null;

		String filePartName = unnamed.A.j("");
		String inputFile = null;
		boolean join = false;
		
		for (int i = 0;i<args.length;i++) {
			if (args[i].equals(unnamed.A.j("")) && i+1 < args.length) {
				inputFile = args[++i];
			} else if (args[i].equals(unnamed.A.j("")) && i+1 < args.length) {
				startOffset = Long.parseLong(args[++i]);
			} else if (args[i].equals(unnamed.A.j("")) && i+1 < args.length) {
				endOffset = Long.parseLong(args[++i]);
			} else if (args[i].equals(unnamed.A.j("")) && i+1 < args.length) {
				outputFile = args[++i];
			} else if (args[i].equals(unnamed.A.j("")) && i+1 < args.length) {
				fileSize = Long.parseLong(args[++i]);
			} else if (args[i].equals(unnamed.A.j("")) && i+1 < args.length) {
				filePartName = args[++i];
			} else if (args[i].equals(unnamed.A.j("")) && i+1 < args.length) {
				outputDir = args[++i];
			} else if (args[i].equals(unnamed.A.j(""))) {
				join = true;
			}
		}
		
		// The listener discards all callbacks, and DEBUG is switched on so progress goes to
		// standard output.
		FileSplitter fs = new FileSplitter(new ErrorListener2() {
			public void onCode(int code, int progress) {
			}

			public void onMessage(int code, String message) {
			}});
		DEBUG=true;
		
		fs.setOutputDir(outputDir);
		
		// Joining takes priority over splitting, and splitting over copying a range; splitting
		// uses progress code 1 and no part cap.
		if (join) {
			try {
				File outFile = new File(inputFile+unnamed.A.j(""));
				fs.joinParts(inputFile, filePartName, outFile, true, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (fileSize > 0 && inputFile != null) {
			try {
				fs.split(inputFile, fileSize, filePartName, 1, -1);
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		} else if (startOffset != -1 && endOffset != -1 && inputFile != null) {
			fs.copyRange(startOffset, endOffset, inputFile, outputFile);
		} else {
			printUsage();
			return;
		}
	}
	
	
	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}
	/**
	 * With a null target the joined file replaces filePartPath itself, which is deleted first.
	 * Part names are rebuilt from the number of listed parts, so the count inside each name must
	 * equal the number of matching files.
	 */
	public void joinParts(String filePartPath, String filePartName, File targetFile, boolean deleteParts, final RangeListener rangeListener) throws IOException {
		if (targetFile == null) {
			targetFile = new File(filePartPath);
			if (targetFile.exists()) {
				targetFile.delete();
			}
		}
		
		String absolutePath = (new File(filePartPath)).getAbsolutePath();
		
		// Note that the list of parts may be null
		File[] parts = listParts(absolutePath, filePartName);
		if (parts == null) {
			return;
		}
		BufferedOutputStream bos = null;
		bytesWritten = 0;
		for (int i=0;i<parts.length;i++) {
			RangeListener rl = new RangeListener() {
				public void onRange(long a, long b) {
					if (rangeListener != null) {
						rangeListener.onRange(bytesWritten+a, b);
					}
				}};
			
			// Parts are opened by number, 1 to n, not in listing order.
			String filename = buildPartName(absolutePath, filePartName, i+1, parts.length);
			File f = new File(filename);
			if (DEBUG) {
				System.out.println(unnamed.A.j("")+filename+unnamed.A.j("")+targetFile.getName());
			}
			// Renaming the first part avoids copying it; on success the target is opened in append
			// mode, and the first part is gone whatever deleteParts says.
			if (i == 0 && f.renameTo(targetFile)) {
				bytesWritten += targetFile.length();
				bos = new BufferedOutputStream(new FileOutputStream(targetFile, true));
			} else {
				if (i == 0) {
					// When the rename fails the target is opened truncated, so no earlier content
					// stays.
					bos = new BufferedOutputStream(new FileOutputStream(targetFile));
				}
				FileUtils2.copyTo(f, bos, rl);
				if (deleteParts) {
					bytesWritten += f.length();
					f.delete();
				}
			}
		}
		if (bos != null) {
			bos.close();
		}
	}
	/**
	 * Copies the bytes from startOffset up to but not including endOffset, writing to outputFile
	 * or printing them as characters when it is null; IO errors are printed and swallowed.
	 */
	public void copyRange(long startOffset, long endOffset, String rangeFile, String outputFile) {
		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(rangeFile)));
			BufferedOutputStream bos = null;
			if (outputFile != null) {
				bos = new BufferedOutputStream(new FileOutputStream(new File(outputFile)));
			}
			// Bytes before the start offset are skipped one read at a time.
			for (int i=0;i<startOffset;i++) {
				bis.read();
			}
			
			long n = 0;
			for (long i=startOffset;i<endOffset;i++) {
				if (bos != null) {
					bos.write(bis.read());
				} else {
					System.out.print((char)bis.read());
				}
				n++;
			}
			if (DEBUG) {
				System.out.println(unnamed.A.j("")+n);
			}
			bis.close();
			if (bos != null) {
				bos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
	}
	
}
