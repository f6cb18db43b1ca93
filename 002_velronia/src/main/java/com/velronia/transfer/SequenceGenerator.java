/*
 * Builds a test byte sequence of totalSize bytes cut into chunks of chunkSize, each filled with
 * its one-based chunk number and a separator repeated and ending in an underscore, and can write
 * that sequence to a file.
 */
package com.velronia.transfer;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import unnamed.PUASCompiledAt;

public class SequenceGenerator {

	private int countChunks(short chunkSize, int totalSize) {
		// Rounds up: chunkSize 100 and totalSize 250 give 2 full chunks plus 1 partial, so 3; a
		// chunkSize of 0 throws ArithmeticException.
		int fullChunks = totalSize / chunkSize;
		return fullChunks + (totalSize % chunkSize == 0 ? 0 : 1);
	}

	public byte[] generateSequence(short chunkSize, int totalSize) {

		int chunks = countChunks(chunkSize, totalSize);
		ByteArrayOutputStream composite = new ByteArrayOutputStream();

		for (int chunk = 1; chunk <= chunks; chunk++) {
			StringBuffer buff = new StringBuffer();
			// Appends until the text is longer than chunkSize characters, giving enough content to
			// cut down to the chunk's length.
			do {
				buff.append(chunk).append(PUASCompiledAt.j(""));
			} while (buff.length() <= chunkSize);
			// done with chunk sized content

			int chunkSizeFinal = chunkSize;
			// Only the last chunk shrinks, and only when there is a remainder: with 100 and 250
			// the third chunk is 50 bytes.
			if (chunk == chunks && (totalSize % chunkSize > 0)) {
				chunkSizeFinal = totalSize % chunkSize;
			}

			// create chunkSizeFinal bytes
			byte[] part = Arrays.copyOf(buff.toString().getBytes(), chunkSizeFinal);

			// replace end with _
			part[part.length - 1] = '_';

			try {
				composite.write(part);
			} catch (IOException e) {
				System.out.println(PUASCompiledAt.j("") + e.getMessage());
			}
		}
		return composite.toByteArray();
	}

	public void writeSequence(File destination, short chunk, int totalSize) {
		try {
			BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(destination));
			byte[] sequence = generateSequence(chunk, totalSize);
			os.write(sequence);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

}
