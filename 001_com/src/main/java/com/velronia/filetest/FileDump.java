package com.velronia.filetest;

import com.velronia.delta.DeltaCodec;
import com.velronia.util.FileUtils2;

import java.io.File;

import unnamed.StringDecoder;

/**
 * Dumps the block information of a file, either to the console or into an
 * output file.
 */
public class FileDump {

	/**
	 * 
	 * 1. Path to the file to dump (prompted for when missing)
	 * 2. Path to the output file [Optional]
	 * 
	 * @param args Command line arguments
	 */
	public static void main(String[] args) {

		String path = null;
		if ( args.length >= 1){
			path = args[0];
		} else {
			path = FileUtils2.prompt(StringDecoder.decode(""), "");
		}
		
		String out = null;
		if ( args.length >= 2){
			out = args[1];
		}
		
		if ( path.trim().length() == 0){
			System.out.println(StringDecoder.decode(""));
			return;
		}
		
		File f = new File( path);
		if ( ! f.exists()){
			System.out.println(StringDecoder.decode("") + f.getAbsolutePath());
			return;
		}
		
		DeltaCodec dc = new DeltaCodec();
		String s = dc.dumpBlocks( f , true);
		if ( out == null){
			System.out.println( s);
		} else {
			FileUtils2.writeText( new File( out), s);
		}

	}
}
