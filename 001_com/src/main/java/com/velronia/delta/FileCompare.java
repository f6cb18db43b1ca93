/*
 * Compares two files byte by byte from the start and prints how many leading bytes are equal. If a
 * third argument is given, those matching leading bytes are also copied to that file.
 */
package com.velronia.delta;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCompare {
	
	private static void printUsage() {
		System.out.println(unnamed.L.m(""));
	}
	
	public static void main(String[] args) {
		if (args.length < 2) {
			printUsage();
			return;
		}
		BufferedInputStream  in1 = null, 
						  	 in2 = null;
		BufferedOutputStream out = null;
		String   			 srcFile = null,
		 					 dstFile = null,
		 					 cmnFile = null;
		long     position = 0;
  	try {
  		srcFile = args[0];
  		dstFile = args[1];
  		if (args.length >= 3) {
  			cmnFile = args[2];
  		}
			in1 = new BufferedInputStream(new FileInputStream(new File(srcFile)));
			in2 = new BufferedInputStream(new FileInputStream(new File(dstFile)));
			if (cmnFile != null) {
				out = new BufferedOutputStream(new FileOutputStream(cmnFile));				
			}
			int b1, b2;
			// The loop stops at the first differing byte or when either file ends; comparing
			// "abcX" with "abcY" prints 3.
			while((b1 = in1.read()) != -1 && (b2 = in2.read()) != -1) {
				if (b1 != b2) {
					break;
				} else {
					if (out != null) out.write(b1);
				}
				position++;
			}
			System.out.println(unnamed.L.m("") + position);
			
			in1.close();
			in2.close();
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
			// An I/O error, such as a missing input file, prints the stack trace instead of the
			// count.
			e.printStackTrace();
		}

	}

}
