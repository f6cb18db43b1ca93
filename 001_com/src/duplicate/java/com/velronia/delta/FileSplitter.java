package com.velronia.delta;

import com.velronia.callbacks.RangeListener;
import com.velronia.callbacks.StatusListener;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.util.PatternFilenameFilter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import unnamed.StringDecoder;

	public class FileSplitter {

		public static boolean verbose = false;
		private long bytesWritten; // Keeps track of bytes written to the merge target file
		private StatusListener listener = null;
		private String outputDir ;
		public static void main (String args[]) {
			
			long start = -1, end = -1;
			String inputFile = null;
			if (args.length == 0) {
				printUsage();
				return;
			}
			
			long partSize = 0;
			boolean merge = false;
			String outputDir = null, pattern = StringDecoder.decode("");
			String outputFile = null;
			for (int i = 0; i < args.length; i++) {
				if (args[i].equals(StringDecoder.decode("")) && i+1 < args.length) { // Input file
					inputFile = args[++i];
				} else if (args[i].equals(StringDecoder.decode("")) && i+1 < args.length) { // Start location in the file
					start = Long.parseLong(args[++i]);
				} else if (args[i].equals(StringDecoder.decode("")) && i+1 < args.length) { // End location in the file
					end = Long.parseLong(args[++i]);
				} else if (args[i].equals(StringDecoder.decode("")) && i+1 < args.length) { // Name of the optional output file
					outputFile = args[++i];
				} else if (args[i].equals(StringDecoder.decode("")) && i+1 < args.length) { // Size of the parts
					partSize = Long.parseLong(args[++i]);
				} else if (args[i].equals(StringDecoder.decode("")) && i+1 < args.length) { // Pattern used for parts file name
					pattern = args[++i];
				} else if (args[i].equals(StringDecoder.decode("")) && i+1 < args.length) { // Name of the optional output directory
					outputDir = args[++i];
				} else if (args[i].equals(StringDecoder.decode(""))) { // Indicates a merge operation
					merge = true;
				}
			}

			FileSplitter.verbose = true;
			FileSplitter splitter = new FileSplitter (new StatusListener() {
				@Override
				public void notifyMessage(int callerCode, String message) {
				}
				@Override
				public void notifyCode (int code, int pc) {
				}
			});
			splitter.setOutputDir(outputDir);
			if (merge) {
				try {
					splitter.mergeParts(inputFile, pattern, new File(inputFile+StringDecoder.decode("")), true, null);
				} catch (IOException ioe) {ioe.printStackTrace();}
				
			} else if (partSize > 0 && inputFile != null) {
				try {
					splitter.splitFile(inputFile, partSize, pattern, 1, -1);
				} catch (IOException ioe) {ioe.printStackTrace();}
			} else if (start != -1 && end != -1 && inputFile != null) {
				splitter.copyRange(start, end, inputFile, outputFile);
			} else {
				printUsage();
			}
		}

		private static void printUsage() {
			System.out.println(StringDecoder.decode(""));
		}

		/**
		 * <p>This method deletes all of the parts generated from splitting a file.</p>
		 * @param baseFile the original file from which the parts were generated
		 * @param pattern a regular expression for the parts, use the same pattern used to generate them
		 */
		public void deleteParts (String baseFile, String pattern) {
			File[] f = listParts (baseFile, pattern);
			for (int i = 0; i < f.length; i++) {
				f[i].delete();
			}
		}
		
		/**
		 * <p>This method builds the name of the part based on the original file name along the pattern.</p>
		 * @param file the base file the parts belong to
		 * @param pattern the pattern to use when naming the parts
		 * @param p the part number to be followed by the total number of parts
		 * @param len total number of parts to be generated
		 * @return the name of the part file
		 */
		private String buildPartName(String file, String pattern, int p, int len) {
			String fileName = pattern + "" + p + StringDecoder.decode("") + len;
			if (outputDir != null && outputDir.length() != 0) {
				File f = new File (file);
				if (f.getParentFile() == null) {
					fileName =  (file+fileName);
				} else {
					if (outputDir.endsWith(StringDecoder.decode("")) || outputDir.endsWith("")) {
						fileName = outputDir+ new File(file).getName()+fileName;
					} else {
						fileName = outputDir+FileUtils2.SEPARATOR+ new File(file).getName()+fileName;
					}
				}
			} else {
				fileName =  (file+fileName);
			}
			return fileName;
		}
		
		/**
		 * <p>This method lists the part files matching the pattern, in the output directory
		 * if one is set, otherwise next to the base file.</p>
		 */
		private File[] listParts (final String baseFile, final String pattern) {
			PatternFilenameFilter ff = new PatternFilenameFilter (true); 
			ff.addInclude(StringDecoder.decode("")+pattern+StringDecoder.decode(""));
			File [] f=null;
			if (outputDir != null && outputDir.length() != 0) {
				f = new File (outputDir).listFiles(ff);
			} else {
				f = new File (baseFile).getParentFile().listFiles(ff);
			}
			return f;
		}

		/**
		 * <p>This method combines multiple part files into a single file.</p>
		 * @param inputFile the base file (the input file for a split operation)
		 * @param pattern the pattern used for part file names
		 * @param f target file, the base file is used when it is null
		 * @param deleteParts whether the merged parts are deleted
		 * @param rl optional listener that gets the merge progress
		 */
		public void mergeParts (final String inputFile, final String pattern, File f, boolean deleteParts, final RangeListener rl) throws IOException {
			if (f == null) {
				f = new File(inputFile); 
				if (f.exists()) {
					f.delete();
				}
			}
			
			String file = new File(inputFile).getAbsolutePath();
			
			// Retrieve the list of parts
			File [] parts = null;
			if ((parts = listParts (file, pattern)) == null) {
				return;  // Parts are not available, merge is not possible
			}
			bytesWritten = 0;
			
			// Merge the parts into output
			BufferedOutputStream target=null;
			for (int p = 0; p < parts.length; p++) {	
				RangeListener myrl = new RangeListener () {
					@Override
					public void reportRange (long from, long to) {
						if (rl != null) {
							rl.reportRange(bytesWritten+from, to); // Absolute and accumulative range
						}
					}
				};
				String partFile = buildPartName (file, pattern, p+1, parts.length);
				File partF = new File (partFile);
				if (verbose) System.out.println(StringDecoder.decode("")+partFile+StringDecoder.decode("")+f.getName());
				if (p == 0) { // The first part becomes the start of the merged data
					if (partF.renameTo(f)) { // The first part becomes the target file, nothing left to copy from it
						bytesWritten += f.length();
						target = new BufferedOutputStream(new FileOutputStream(f, true));
						continue;
					}
					target = new BufferedOutputStream(new FileOutputStream(f));
				}
				FileUtils2.appendFile (partF, target, myrl);
				if (deleteParts) {
					bytesWritten += partF.length();
					partF.delete();
				}
			}
			if (target != null) {
				target.close();
			}
		}
		
		
		/**
		 * <p>Instantiates the part slitter. The status listener allows the client to get status of split or combine opeartion.</p>
		 * @param sl status listener that gets the progress of the operations
		 */
		public FileSplitter(StatusListener sl) {
			bytesWritten = 0;
			listener = sl;
			outputDir = null; // When splitting, input file's dir is used
		}
		
		/**
		 * <p>This method sets the path where the parts are created or consumed.</p>
		 */
		public void setOutputDir(String out) {
			outputDir = out;
		}

		/**
		 * <p>This method reurns the path where the parts are created or consumed.</p>
		 */
		public String getOutputDir() {
			return  outputDir;
		}

		/**
		 * <p>This method returns the number of parts needed to hold <code>size</code> bytes in parts of <code>partSize</code> bytes.</p>
		 */
		public int countParts(long size, long partSize) {
			int len = (int)(size / partSize);
			if (size%partSize > 0) {
				len++;
			}
			return len;
		}
		
		/**
		 * <p>This method just copies a range of a file to another. The output file is optional.
		 * When it is not specified, output will be placed into System.out.</p>
		 * @param startLoc start location in the file
		 * @param endLoc end location in the file
		 * @param inputFile the input file
		 * @param outputFile name of output file (optional)
		 */
		public void copyRange (long startLoc, long endLoc, String inputFile, String outputFile) {
			try {
				FileInputStream is = new FileInputStream(new File(inputFile));
				BufferedInputStream bis = new BufferedInputStream(is);
				
				BufferedOutputStream bos = null;
				if (outputFile != null) {
					FileOutputStream fos = new FileOutputStream(new File(outputFile));
					bos = new BufferedOutputStream(fos);
				}
				
				// Skip over the <startLoc> number of bytes
				for (int i = 0; i < startLoc; i++) {
					bis.read();
				}
				
				long ac = 0;
				// Copy the bytes up to <endLoc>
				while (startLoc < endLoc) {
					if (bos != null) {
						bos.write(bis.read());
					} else {
						System.out.print ((char)bis.read());
					}
					ac++;
					startLoc++;
				}
				if (verbose) System.out.println(StringDecoder.decode("")+ac);
				bis.close();
				if (bos != null) {
					bos.close();
				}
			} catch (IOException ioe) {ioe.printStackTrace();}
		}
		
		/**
		 * <p>This method splits a file into multiple parts.</p>
		 * @param file the file to split
		 * @param partSize the size in bytes of the chunks, rounded down to a multiple of 4096 (at least 4096); if the file size is not an
		 * integral multiple of the chunk size, the last chunk will be the remainder bytes
		 * @param pattern name of the file, the parts are generated based on this name
		 * @param progressCode if a StatusListener is registered, the progress code to be used
		 * @param parts number of parts to be created
		 * @return Returns an list of the files created
		 * @throws IOException when file access fails
		 * @see #countParts(long, long)
		 */
		@SuppressWarnings("resource")
		public List<File> splitFile (String file, long partSize, String pattern, int progressCode, int parts) throws IOException {

			// Handle situations where the part size is not a multiple of the 4096 buffer size
			int bufSize = 4096;
			long remainder = 0;
			if ((remainder = (partSize%bufSize)) > 0) {
				partSize = Math.max(partSize - remainder, bufSize); // Remove the remaining bytes from the part size, keeping at least one buffer
				if (verbose) System.out.println(StringDecoder.decode("")+partSize);
			}

			File f = new File (file);
			if (!f.exists()) {
				if (verbose) System.out.println(StringDecoder.decode(""));
				return null;
			}
			
			if (parts == 0) {
				Logger2.logger.log(30000, this, StringDecoder.decode(""));
				return null;
			}
			
			long fl = f.length();
			if (partSize > fl) {
				if (verbose) System.out.println(StringDecoder.decode(""));
				Logger2.logger.log(30000, this, StringDecoder.decode(""));
				return null;
			}
			
			int len = countParts (fl, partSize);
			int nblocks = (int)(partSize/bufSize); // Number of buffer blocks in a part
			long remainderBlocks = fl%partSize; // Remainder bytes
			List<File> list = new ArrayList<File>(); // List of part files created along the way
			if (verbose) {
				System.out.println(StringDecoder.decode("")+fl);
				System.out.println(StringDecoder.decode("")+len);
				System.out.println(StringDecoder.decode("")+nblocks);
				System.out.println(StringDecoder.decode("")+remainderBlocks);
				System.out.println(StringDecoder.decode(""));
			}
			
			// Start the spinning
			RandomAccessFile raf = new RandomAccessFile(f, "");
			byte[] b = new byte[bufSize];
			long ac=0;
			OutputStream target=null;
			boolean last = false;

			int nParts = (parts > 0) ? parts : len;
			int partNo = 1;
			for (int i = 1; true; i++) {
				if (i == 1) {
					String partFile = buildPartName (file, pattern, partNo, nParts);
					if (verbose) System.out.println(StringDecoder.decode("")+partFile);
					if (target != null) {
						target.close();
					}
					File partF = new File (partFile);
					list.add (partF);
					target = new BufferedOutputStream(new FileOutputStream(partF));
				}
				
				/*
				 * We reach this point if we are about to write the last block of the
				 * input file, a block that could be less than the buffer size. In this
				 * case only the remaining bytes are written out.
				 */
				if (fl-ac < bufSize) {
					int rest = (int)(fl-ac);
					raf.readFully(b, 0, rest);
					last = true;
					ac += rest; // <ac> is increased by the remainder bytes
					target.write(b, 0, rest);  // Remainder bytes written to the file
				} else {
					raf.readFully(b, 0, bufSize);
					ac += bufSize;
					target.write(b);
				}

				// When we are at the end of the part, reset <i> and force the creation of a new part (through the check in the head of the loop)
				if (i == nblocks) {
					if (parts > 0 && partNo >= parts) { // When explicit number of parts is specified
						if (listener != null) listener.notifyCode(progressCode, 100);
						break;
					}
					if (ac == fl) { // In the absence of part number, break when end of file is reached
						if (listener != null) listener.notifyCode(progressCode, 100);
						break;
					}
					partNo++;
					i = 0;
				}
				
				if (listener != null && ac%(bufSize*50) == 0) {
					listener.notifyCode(progressCode, (int)(((double)ac)/fl*100));
				}
				
				if (last) {
					if (listener != null) listener.notifyCode(progressCode, 100);
					break;
				}
			}
			if (target != null) {
				target.close();
			}
			if (verbose) {
				System.out.println(StringDecoder.decode("")+partNo);
				if (ac == fl) {
					System.out.println(StringDecoder.decode(""));
				} else {
					System.out.println(StringDecoder.decode(""));
				}
			}
			if (list.size() != nParts) {
				if (parts < 0 || list.size() > nParts) { // if specified number of parts is used, then actual count cannot be greater
					Logger2.logger.log(30000, this, StringDecoder.decode("")+nParts+StringDecoder.decode("")+list.size()+StringDecoder.decode("")+f.getAbsolutePath()+StringDecoder.decode("")+f.length()+StringDecoder.decode("")+partSize+StringDecoder.decode("")+parts, new Throwable());
				}
			}
			raf.close();
			return list;
		}
}
