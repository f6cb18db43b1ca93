package com.velronia.wefmanager.cache;

import com.velronia.util.FileUtils2;

/**
 * The Class FileStamp holds the size and time stamp for a given 
 * archive file. 
 */
public class FileStamp {
	long timestamp; 
	long size; 

	/**
	 * Instantiates a new file stamp by parsing the input string that 
	 * holds the size and the timestamp. 
	 *
	 * @param input the input string
	 */
	FileStamp (String input ) {
		if (input == null) 	{ return ; }
    if (input.trim().length() == 0) { return ; }
		
    String [] data = null;
    if ((data = input.split(unnamed.StringDecoder.decode(""))) != null) {
    	this.size      = FileUtils2.parseLongOrDefault(data[0], 1); 
    	if (data.length >= 2 ) {
      	this.timestamp = FileUtils2.parseLongOrDefault(data[1], 0);
    	}
    }
	}
	
	/**
	 * Serialize VALUES into a String
	 * @return the serialized values
	 */
	@Override
	public String toString () {
		return new StringBuilder(Long.toString(this.size)).append(unnamed.StringDecoder.decode("")).append(this.timestamp).toString() ; 
	}
}
