package com.velronia.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.velronia.core.util.io.codec.Codec;

import unnamed.Strings;

public class Base64Files {
	private static char[] ENCODE_CHARS = Strings.decode("").toCharArray();

	private static byte[] DECODE_TABLE = new byte[256];
	static {
		for (int x = 0; x < 256; x++)
			DECODE_TABLE[x] = -1;
		for (int x = 'A'; x <= 'Z'; x++)
			DECODE_TABLE[x] = (byte) (0 + (x - 'A'));
		for (int x = 'a'; x <= 'z'; x++)
			DECODE_TABLE[x] = (byte) (26 + (x - 'a'));
		for (int x = '0'; x <= '9'; x++)
			DECODE_TABLE[x] = (byte) (52 + (x - '0'));
		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;
	}

	/**
	 * Decodes a Base 64 token into it's mapped original value
	 */
	public static byte[] decode(char data[]) {
		int len = data.length;
		for (int x = 0; x < data.length; x++)
			if (data[x] > 0xFF || DECODE_TABLE[data[x]] < 0)
				len--;

		int len2 = (len / 4) * 3;
		if (len % 4 == 3)
			len2 += 2;
		if (len % 4 == 2)
			len2 += 1;

		byte out[] = new byte[len2];

		int shift = 0;
		int accum = 0;
		int index = 0;

		for (int i = 0; i < data.length; i++) {
			byte value = (data[i] <= 0xFF) ? DECODE_TABLE[data[i]] : -1;
			if (value >= 0) {
				accum <<= 6;
				shift += 6;
				accum |= value;
				if (shift >= 8) {
					shift -= 8;
					out[index++] = (byte) ((accum >> shift) & 0xff);
				}
			}
		}
		if (index != out.length)
			throw new Error(Strings.decode("") + index + Strings.decode("") + out.length + Strings.decode(""));
		return out;
	}

	/**
	 * Encodes an array of initial content to Base 64 supplied
	 */
	public static char[] encode(byte data[]) {
		char[] out = new char[((data.length + 2) / 3) * 4];
		for (int index = 0, i = 0; index < data.length; index += 3, i += 4) {
			boolean quad = false;
			boolean trip = false;
			int val = (0xFF & (int) data[index]);
			val <<= 8;
			if ((index + 1) < data.length) {
				val |= (0xFF & (int) data[index + 1]);
				trip = true;
			}
			val <<= 8;
			if ((index + 2) < data.length) {
				val |= (0xFF & (int) data[index + 2]);
				quad = true;
			}
			out[i + 3] = ENCODE_CHARS[(quad ? (val & 0x3F) : 64)];
			val >>= 6;
			out[i + 2] = ENCODE_CHARS[(trip ? (val & 0x3F) : 64)];
			val >>= 6;
			out[i + 1] = ENCODE_CHARS[val & 0x3F];
			val >>= 6;
			out[i + 0] = ENCODE_CHARS[val & 0x3F];
		}
		return out;
	}

	/**
	 * Reads the contents of the file into an array of chars
	 */
	private static char[] readChars(File f) {
		CharArrayWriter baos = new CharArrayWriter();
		try {
			FileReader fis = new FileReader(f);
			BufferedReader bis = new BufferedReader(fis);
			int read = 0;
			char[] cbuf = new char[16384];

			while ((read = bis.read(cbuf)) != -1) {
				if (read > 0)
					baos.write(cbuf, 0, read);
			}
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baos.toCharArray();
	}

	/**
	 * Reads the contents of the file into an array of bytes
	 */
	private static byte[] readBytes(File f) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			FileInputStream fis = new FileInputStream(f);
			InputStream bis = new BufferedInputStream(fis);
			int read = 0;
			byte[] cbuf = new byte[16384];

			while ((read = bis.read(cbuf)) != -1) {
				if (read > 0)
					baos.write(cbuf, 0, read);
			}
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baos.toByteArray();
	}

	/**
	 * Splits file into multiple part files
	 * 
	 * @param f File object
	 * @param chunk base path of the part files; the part number is appended to it
	 * @param chunksize maximum number of bytes read for each part
	 * @return number of parts written
	 * @throws IOException
	 */
	public static long splitFile(File f, File chunk, int chunksize) throws IOException {
		long part; // Tracks chunk number
		int readLen; // length of data read from file
		long numChunks = f.length() / chunksize;
		int remainingBytes = (int) (f.length() % chunksize);
		if (remainingBytes > 0) {
			numChunks++;
		}

		InputStream in = new BufferedInputStream(new FileInputStream(f));
		byte[] bytebuf = null;
		int startLoc = 0;

		for (part = 1; part <= numChunks; part++) {

			readLen = chunksize;

			if (part == numChunks && remainingBytes > 0) { // last, shorter part
				readLen = remainingBytes;
			}
			bytebuf = new byte[readLen]; // create buffer to hold raw data

			// read raw data into buffer
			in.read(bytebuf, startLoc, readLen);
			byte[] bytes = Codec.encode(bytebuf, true);

			// write chunk part
			FileUtils2.writeFile(new File(chunk.getAbsolutePath() + Strings.decode("") + part), bytes);
		}
		in.close();

		return numChunks;
	}

	/**
	 * Encodes file
	 */
	public static void encodeFile(File inputFile, File outputFile) {
		byte[] data = Base64Files.readBytes(inputFile);
		data = Codec.encode(data, true);
		FileUtils2.writeFile(outputFile, data);
	}

	/**
	 * Writes contents to the file
	 */
	private static void writeBytes(File f, byte contents[]) {
		try {
			FileOutputStream fos = new FileOutputStream(f);
			OutputStream bos = new BufferedOutputStream(fos);
			bos.write(contents);
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes contents to the file
	 */
	private static void writeChars(File f, char contents[]) {
		try {
			FileWriter fw = new FileWriter(f);
			BufferedWriter bw = new BufferedWriter(fw);
			bw.write(contents);
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gets the contents of the file as a BASE64 representation
	 * 
	 * @param f File that needs to be encoded
	 * @return Base 64 encoded representation of the incoming file
	 */
	public static String readText(File f) {
		if (f.exists() == false) {
			return "";
		}
		char[] buf = encode(readBytes(f));
		String s = new String(buf);
		return s;
	}

	public static void convertFile(File inputFile, File outputFile) {
		byte[] buf = readBytes(inputFile);
		buf = Codec.convert(buf);
		FileUtils2.writeFile(outputFile, buf);
	}

	public static void main(String[] args) {

		if (args.length == 0) {
			System.out.println(Strings.decode(""));
			System.exit(0);
		}

		boolean toText = false;
		for (int i = 0; i < args.length; i++) {
			if (Strings.decode("").equalsIgnoreCase(args[i])) {
				toText = true;
			} else if (Strings.decode("").equalsIgnoreCase(args[i])) {
				toText = true;
			}
		}
		String fileName = args[args.length - 1];

		File f = new File(fileName);
		if (f.exists() == false) {
			System.out.println(Strings.decode("") + fileName + Strings.decode(""));
			System.exit(0);
		}

		if (toText) {
			// read 64 encoded byte stream and
			// convert it back to text
			char[] data = Base64Files.readChars(new File(fileName));
			byte[] bytes = Base64Files.decode(data);
			Base64Files.writeBytes(new File(fileName), bytes);
		} else {
			// read text and convert it to 64
			// Base 64 presentation.
			byte[] bytes = Base64Files.readBytes(new File(fileName));
			char[] chars = Base64Files.encode(bytes);
			Base64Files.writeChars(new File(fileName), chars);
		}
		return;
	}
}
