/*
 * Prints or saves a block report for a file: the input path comes from the first argument or
 * FileUtils2.readValue, and an optional second argument names the output file.
 */
package com.velronia.filecopy;

import com.velronia.delta.DeltaFile;
import com.velronia.util.FileUtils2;

import java.io.File;

import unnamed.StringDecoder;

public class ReportMain {

	public static void main(String[] args) {

		String inFile = null;
		String outFile = null;
		if (args.length>=1) inFile = args[0]; else inFile = FileUtils2.readValue(StringDecoder.decode(""), "");
		if (args.length>=2) outFile = args[1];
		
		// Check the input parameters
		if (inFile.trim().length() == 0) {
			System.out.println(StringDecoder.decode(""));
			return;
		}
		File projectFile = new File(inFile);
		if (!projectFile.exists()) {
			System.out.println(StringDecoder.decode("") + projectFile.getAbsolutePath());
			return;
		}

		// Print or save the report
		DeltaFile deltaFile = new DeltaFile();
		// dumpBlocks builds the report text; without a second argument it goes to standard output,
		// otherwise FileUtils2.writeFile stores it.
		String report = deltaFile.dumpBlocks(projectFile, true);
		if (outFile==null) {
			System.out.println(report);
		} else {
			FileUtils2.writeFile(new File(outFile),report);
		}
	}
	
}
