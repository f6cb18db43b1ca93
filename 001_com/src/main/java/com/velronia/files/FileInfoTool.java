/*
 * Prints a report of one file's properties, taking the file name from the first command-line
 * argument. main checks the arguments, prints the folder named by a system property and warns if
 * the file is missing, but still carries on. It then gets a FileOperations from createOperations,
 * runs every query before printing anything, and prints one line per flag and three timestamps as
 * Dates. createOperations returns the java.nio implementation when ZipStreams reports an alternate
 * runtime and the default implementation otherwise.
 */
package com.velronia.files;

import unnamed.StringDecoder;

import com.velronia.zip.ZipStreams;

import java.io.File;
import java.util.Date;

public class FileInfoTool {

	public static void main(String[] args) {

		if (args.length == 0) {
			System.out.println(StringDecoder.decode(""));
			return;
		}
		String folderName = System.getProperty(StringDecoder.decode(""));
		System.out.println(StringDecoder.decode("") + folderName);
		String filename = args[0];
		File file = new File(filename);
		// A missing file only prints a notice and does not return, so the queries below still run
		// and report their fallback values.
		if (!file.exists()) {
			System.out.println(StringDecoder.decode("") + filename + StringDecoder.decode(""));
		}

		FileOperations fOps = createOperations();
		boolean linked = fOps.isLinked(file);
		boolean symLink = fOps.isSymbolicLink(file);
		boolean filesOk = fOps.isFile(file);
		boolean dirOk = fOps.isDirectory(file);
		boolean writeOk = fOps.canWrite(file);
		boolean readOk = fOps.canRead(file);
		boolean deleteOk = fOps.canDelete(file);
		// With NioFileOperations these three calls return, in order, the creation time, the last
		// access time and the last modified time, each in milliseconds.
		long mTime = fOps.getModificationTime(file);
		long lastModified = fOps.getLastModified(file);
		long ts = fOps.getTimestamp(file);

		if (linked) {
			System.out.println(filename + StringDecoder.decode(""));
		} else {
			System.out.println(filename + StringDecoder.decode(""));
		}

		if (symLink) {
			System.out.println(filename + StringDecoder.decode(""));
		} else {
			System.out.println(filename + StringDecoder.decode(""));
		}

		if (filesOk) {
			System.out.println(filename + StringDecoder.decode(""));
		} else {
			System.out.println(filename + StringDecoder.decode(""));
		}

		if (dirOk) {
			System.out.println(filename + StringDecoder.decode(""));
		} else {
			System.out.println(filename + StringDecoder.decode(""));
		}

		if (writeOk) {
			System.out.println(filename + StringDecoder.decode(""));
		} else {
			System.out.println(filename + StringDecoder.decode(""));
		}

		if (readOk) {
			System.out.println(filename + StringDecoder.decode(""));
		} else {
			System.out.println(filename + StringDecoder.decode(""));
		}

		if (deleteOk) {
			System.out.println(filename + StringDecoder.decode(""));
		} else {
			System.out.println(filename + StringDecoder.decode(""));
		}

		// new Date takes milliseconds since the epoch, so a fallback of 0 from File.lastModified,
		// as for a missing file, prints the epoch.
		System.out.println(StringDecoder.decode("") + new Date(mTime).toString());
		System.out.println(StringDecoder.decode("") + new Date(lastModified).toString());
		System.out.println(StringDecoder.decode("") + new Date(ts).toString());
	}

	public static FileOperations createOperations() {
		FileOperations fileOperations = null;
		// A new instance is built on each call, so state that an implementation keeps between
		// calls is not shared across calls to createOperations.
		if (ZipStreams.isAlternateRuntime()) {
			fileOperations = new NioFileOperations();
		} else {
			fileOperations = new DefaultFileOperations();
		}
		return fileOperations;
	}

}
