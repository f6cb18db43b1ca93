/*
 * Converts between raw bytes and a 64-symbol text form, and runs files through it or through
 * Codec. encode packs each 3-byte group into four 6-bit indices into encodeTable, and decode
 * reverses this with decodeTable, which the static block builds. main takes its file from the last
 * argument and overwrites that file in place with the encoded or decoded result. The other public
 * methods read a whole file into memory, pass it to Codec and write the output with FileUtils2.
 * readBytes and readChars print any error and return whatever they gathered, which may be empty.
 */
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
import java.io.Reader;
import java.io.Writer;

public class ByteEncoder {
	/**
	 * Maps a char code from 0 to 255 to its 6-bit value, or to -1 for any character outside the
	 * alphabet, which decode then skips.
	 */
	private static byte[] decodeTable;
	/**
	 * Indexed by 6-bit values 0 to 63, and by 64 for padding positions, so it must hold at least
	 * 65 characters.
	 */
	private static char[] encodeTable = unnamed.L.m("").toCharArray(); //$NON-NLS-1$


	public static void writeEncodedFile(File file, File encoded){
		
		// The whole file is held in memory, so its size is limited by the heap.
		byte[] bytes = readBytes(file);
		byte[] obfuscated=  com.velronia.core.util.io.codec.Codec.convert(bytes);
		FileUtils2.writeBytes(encoded, obfuscated);
	}
	
	public static String readEncodedFile(File encoded){
		// A missing file gives an empty string rather than an error.
		if (!encoded.exists()){
			return ""; //$NON-NLS-1$
		}
		
		byte[] array = readBytes(encoded);
		char[] chars = encode(array);
		return new String(chars);
	}
	
	
	public static void writeFileEncoded(File file,  File encoded){
		
		byte[] bytes = readBytes(file);
		// Same call that splitFile makes for each block, applied here to the whole file.
		byte[] obfuscated=  com.velronia.core.util.io.codec.Codec.encode(bytes, true );
		FileUtils2.writeBytes(encoded, obfuscated);
	}
	
	
	
	public static void main(String[] args) {
		
		boolean decode = false;
		if (args.length == 0){
			System.out.println(unnamed.L.m(""));  //$NON-NLS-1$
			System.exit(0);
		}
		
		for (int i=0,g=i; i<args.length; i=g++){
			if ( unnamed.L.m("").equalsIgnoreCase(args[i]) //$NON-NLS-1$
					){
				decode = true;
			} else if ( unnamed.L.m("").equalsIgnoreCase(args[i]) //$NON-NLS-1$
					){
				decode = true;
			}
		}
		
		// Options come first; the last argument is always taken as the file, which is then
		// overwritten.
		String fName = args[args.length - 1];
		File file = new File(fName);
		if (!file.exists()){
			System.out.println(new StringBuilder(unnamed.L.m("")).append(fName).append(unnamed.L.m("")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
			System.exit(0);
		}
		
		if (decode){
			char array[] = readChars(file);
			byte decoded[] = decode(array);
			writeBytes(file, decoded);
		}else{
			byte[] array = readBytes(file);
			char encoded[] = encode(array);
			writeChars(file, encoded);
		}
		
		
	}
	
	
	private static char[] readChars(File file){
		CharArrayWriter caw = new CharArrayWriter();
		try{
			Reader r = new BufferedReader(new FileReader(file));
			int read = 0;
			char bytes[] = new char[16*1024];

			while( (read = r.read(bytes)) != -1) {
				if (read > 0){
					caw.write(bytes, 0, read);
				}
			}
			r.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return caw.toCharArray();
	}
	
	private static byte[] readBytes(File file){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try{
			InputStream in  = new BufferedInputStream(new FileInputStream(file));
			int read = 0;
			byte[] bytes = new byte[16*1024];

			while( (read = in.read(bytes)) != -1) {
				if (read > 0){
					baos.write(bytes, 0, read);
				}
			}
			in.close();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return baos.toByteArray();
	}
	

	private static void writeBytes(File file, byte[] bytes) {
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
			os.write(bytes);
			os.close();
		} catch (Exception ex) {ex.printStackTrace();} 
	}
	

	private static void writeChars(File file, char[] chars){
		try {
			Writer os = new BufferedWriter(new FileWriter(file));
			os.write( chars );
			os.close();
		} catch (Exception ex) {ex.printStackTrace();} 
	}
	
	
	public static char[] encode(byte[] arr) {
		// Every started 3-byte group takes four chars, e.g. 4 bytes give ((4+2)/3)*4 = 8 chars.
		char[] li = new char[ ((arr.length + 2 ) / 3) * 4];
		int i = 0;
		int j = 0;
		while (i < arr.length) {
			int bits = 0;

			int b1 = 0xff & arr[i];
			bits |= b1;

			bits <<= 8;

			boolean got2 = false;
			if (i+1 < arr.length) {
				got2 = true;
				bits |= 0xff & arr[i+1];
			}

			bits <<= 8;
			boolean got3 = false;
			if (i+2 < arr.length) {
				got3 = true;
				bits |= 0xff & arr[i+2];
			}

			// Example for a final single byte 0x4D: bits becomes 0x4D0000, j+3 and j+2 get padding
			// index 64, j+1 gets 16 and j+0 gets 19.
			li[j+3] = encodeTable[ got3 ? (bits & 0x3f) : 64 ];
			bits >>= 6;

			li[j+2] = encodeTable[ got2 ? (bits & 0x3f) : 64 ];
			bits >>= 6;

			li[j+1] = encodeTable[ bits & 0x3f];
			bits >>= 6;

			li[j+0] = encodeTable[ bits & 0x3f ];

			i += 3;
			j += 4;
		}
		return li;
	}

	static {
		// Runs once when the class loads, before encode or decode can be called.
		decodeTable = new byte[256];

		int i;
		for (i = 0; i < 256; i++) {
			decodeTable[i] = (byte) -1;
		}

		for (i = 'A'; i <= 'Z'; i++) {
			decodeTable[i] = (byte) (i - 'A');
		}

		for (i = 'a'; i <= 'z'; i++) {
			decodeTable[i] = (byte) (26 + i - 'a');
		}

		for (i = '0'; i <= '9'; i++) {
			decodeTable[i] = (byte) (52 + i - '0');
		}

		decodeTable['+'] = 62;
		decodeTable['/'] = 63;
	}
	
	
	/**
	 * Splits the input into encrypted blocks, each written to a numbered file
	 * derived from the output path. 
	 * @return the number of blocks written
	 */
	public static long splitFile(File input, File output, int blockSize) throws IOException {
		int  extra = 0;
		// Block count is the ceiling of length/blockSize, e.g. 10 bytes with blockSize 4 give 2
		// full blocks plus a 2-byte block, so 3.
		long loops = input.length()/blockSize;
		
		int remainder = (int)(input.length() % blockSize);
		if (remainder > 0){
			loops++;
		}
		InputStream in = new BufferedInputStream(new FileInputStream(input));
		// h is the 1-based block number, used for the last-block check and the output name.
		for( int i = 1, h = i; i<=loops; i=++h ){
			int read = blockSize;
			if (h == loops && remainder > 0){
				read = remainder;
			}
			byte b[] = new byte[read];
			
			in.read(b, extra, read);
			
			byte[] enc =  com.velronia.core.util.io.codec.Codec.encode(b, true );
			
			// Each block file is named from the output's absolute path, a fixed suffix and the
			// block number.
			File newName = new File(new StringBuilder(String.valueOf(output.getAbsolutePath())).append(unnamed.L.m("")).append(h).toString());
			FileUtils2.writeBytes(newName, enc);
			
		}
		in.close();
		return loops;
	}
	

	public static byte[] decode(char[] arr) {
		int size = arr.length;
		// This first pass counts only decodable chars, so padding and other symbols do not affect
		// the output size.
		for (int i=0; i<arr.length; i++) {
			if (arr[i] > 255 || decodeTable[arr[i]] < 0) {
				size -= 1;
			}
		}

		// Four chars give three bytes, with leftovers adding two or one, e.g. 6 valid chars give 3
		// + 1 = 4 bytes.
		int outsize = size / 4;
		outsize *= 3;

		if (size % 4 == 3) {
			outsize += 2;
		}
		if (size % 4 == 2) {
			outsize += 1;
		}

		byte[] out = new byte[outsize];



		int total = 0;
		int bitstotal = 0;

		int outoffset = 0;
		int i;
		for (i=0; i<arr.length; i++) {
			byte b;
			if (arr[i] > 255) {
				b = (byte) -1;
			} else {
				b = decodeTable[arr[i]];
			}
					
			if (b < 0) {
				continue;
			}

			bitstotal += 6;
			total <<= 6;
			total |= b;

			// Each char adds 6 bits, and a byte is emitted once 8 are pending, so the leftover
			// bits of a partial group are dropped.
			if (bitstotal >= 8) {
				byte c = (byte) ((total >> (bitstotal -= 8)) & 0xff);
				out[outoffset++] = c;
			}
		}

		// If the bytes emitted differ from the size computed in the first pass, an Error is thrown
		// instead of returning a short array.
		if (outoffset != out.length) {
			throw new Error(new StringBuilder(
					unnamed.L.m("")).append(outoffset).append(unnamed.L.m("")).append(out.length).append(unnamed.L.m("")).toString() //$NON-NLS-1$ //$NON-NLS-2$
					);
		}

		return out;
	}

}
