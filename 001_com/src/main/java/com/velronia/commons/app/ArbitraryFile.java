package com.velronia.commons.app;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

/**
 * Makes files of a given size (in megabytes) to test copying and transfers with.
 */
public class ArbitraryFile {

	private static final int MEGABYTE = 1024 * 1024;

	/** a file of the size filled with random bytes */
	public static void createFileFast(File file, double megabytes) throws IOException {
		write(file, megabytes, true);
	}

	/** a file of the size with random bytes, or with a repeated line of text when random is not set */
	public static void createFile(String path, double megabytes, boolean random) throws IOException {
		write(new File(path), megabytes, random);
	}

	private static void write(File file, double megabytes, boolean random) throws IOException {
		long size = (long) (megabytes * MEGABYTE);
		byte[] block = new byte[64 * 1024];
		Random rnd = new Random();
		if (!random) {
			byte[] line = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ\n".getBytes("US-ASCII");
			for (int i = 0; i < block.length; i++) block[i] = line[i % line.length];
		}
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) parent.mkdirs();
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			for (long written = 0; written < size; written += block.length) {
				if (random) rnd.nextBytes(block);
				out.write(block, 0, (int) Math.min(block.length, size - written));
			}
		}
	}
}
