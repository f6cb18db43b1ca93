/*
 * Loads every non-directory entry of a ZIP file into memory at construction, in two passes over
 * the file. The first pass opens it as a ZipFile, logs a description of each entry and records the
 * size the central directory gives. The second pass streams it through ZipInputStream and reads
 * each entry's bytes, using the recorded size when the stream reports none. Callers then look up
 * contents by entry name through getEntry, and main does one such lookup from the command line.
 */
package com.velronia.util;

import com.velronia.core.log.Logger2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import unnamed.StringDecoder;

/**
 * Reads the entries of a ZIP file into memory.
 */
public final class ZipArchive {

	private Hashtable<String, byte[]>	entryBytes; // String(entry.name), byte[](entry.contents)
	/**
	 * Central-directory sizes keyed by entry name. The first pass fills them and the second reads
	 * them, and each size is narrowed to int when stored.
	 */
	private Hashtable<String, Integer>	entrySizes = new Hashtable<String, Integer>();

	private String zipPath = null;

	public ZipArchive(String zipPath) {
		entryBytes = new Hashtable<String, byte[]>();
		this.zipPath = zipPath;
		// Loading happens eagerly here, so a file that cannot be opened leaves entryBytes empty
		// and getEntry finds nothing for any name.
		loadEntries();
	}

	private String describeEntry(ZipEntry ze) {

		StringBuffer s = new StringBuffer();

		if (ze.isDirectory()) {
			s.append(StringDecoder.decode(""));
		} else {
			s.append(StringDecoder.decode(""));
		}

		if (ze.getMethod() == ZipEntry.STORED) {
			s.append(StringDecoder.decode(""));
		} else {
			s.append(StringDecoder.decode(""));
		}

		s.append(ze.getName());
		s.append(StringDecoder.decode(""));
		s.append(ze.getSize());

		// The compressed size is appended only for DEFLATED entries.
		if (ze.getMethod() == ZipEntry.DEFLATED) {
			s.append("" + ze.getCompressedSize());
		}
		return s.toString();
	}

	public static void main(String[] args) throws IOException {

		// Expects exactly two arguments, the ZIP path and the entry name, and any other count
		// exits with status 1.
		if (args.length != 2) {
			System.err.println(StringDecoder.decode(""));
			System.exit(1);
		}

		ZipArchive ze = new ZipArchive(args[0]);
		byte[] content;

		if ((content = ze.getEntry(args[1])) == null) {
			System.out.println(StringDecoder.decode("") + args[1] + StringDecoder.decode(""));
		} else {
			System.out.println(StringDecoder.decode("") + args[1] + StringDecoder.decode("") + content.length + StringDecoder.decode(""));
		}
	}

	public byte[] getEntry(String entryName) {
		return entryBytes.get(entryName);
	}

	private void loadEntries() {

		try {

			ZipFile zf = new ZipFile(zipPath);
			// The central directory is read first so the second pass can recover sizes that the
			// local stream does not report.
			for (Enumeration<?> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry ze = (ZipEntry) entries.nextElement();
				Logger2.log(10000, this, describeEntry(ze));
				entrySizes.put(ze.getName(), new Integer((int) ze.getSize()));
			}
			zf.close();

		} catch (NullPointerException npe) {
			System.out.println(StringDecoder.decode(""));
			// Returning here skips the second pass, so no entry contents are loaded.
			return;
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
			return;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		}
		FileInputStream fis;
		try {
			fis = new FileInputStream(zipPath);
			BufferedInputStream bis = new BufferedInputStream(fis);
			ZipInputStream zis = new ZipInputStream(bis);
			ZipEntry ze = null;

			while ((ze = zis.getNextEntry()) != null) {

				// Directory entries are never stored, so getEntry returns null for their names.
				if (ze.isDirectory()) {
					continue;
				}

				// An unknown stream size (-1) falls back to the size read from the central directory
				Logger2.log(10000, this, StringDecoder.decode("") + ze.getName() + StringDecoder.decode("") + StringDecoder.decode("") + ze.getSize());
				long lSize = ze.getSize(); // expected size of this entry in bytes
				if (lSize == -1) {
					Integer cdSize = entrySizes.get(ze.getName());
					if (cdSize != null) {
						lSize = cdSize.intValue();
					}
				}

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				long bytesRead = 0;
				// With a known size the loop stops after that many bytes or at the end of the
				// entry, whichever comes first. With the size still -1 it reads until read returns
				// -1. Example: lSize 20000 reads chunks of 8192, 8192 and then 3616, which is
				// min(8192, 20000 - 16384).
				while (lSize < 0 || bytesRead < lSize) {
					int want = lSize < 0 ? buf.length : (int) Math.min(buf.length, lSize - bytesRead);
					int n = zis.read(buf, 0, want);
					if (n == -1) {
						break;
					}
					out.write(buf, 0, n);
					bytesRead += n;
				}
				byte[] b = out.toByteArray();
				// If an entry name occurs twice, the later contents replace the earlier ones in
				// the table.
				entryBytes.put(ze.getName(), b);
				Logger2.log(10000, this, ze.getName() + StringDecoder.decode("") + bytesRead + StringDecoder.decode("") + lSize + StringDecoder.decode("")
						+ ze.getCompressedSize());
			}
			zis.close();

		} catch (NullPointerException npe) {
			System.out.println(StringDecoder.decode(""));
		} catch (FileNotFoundException fnf) {
			fnf.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
