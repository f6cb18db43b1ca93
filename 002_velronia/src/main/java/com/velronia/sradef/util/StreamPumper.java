package com.velronia.sradef.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Reads lines from an input stream, prints them to the console with a prefix
 * and copies them to the supplied OutputStream, if any
 */
class StreamPumper extends Thread {
	
	OutputStream output;
	
	String prefix;
	
	InputStream input;

	/**
	 * Setup the StreamPumper 
	 */
	StreamPumper(InputStream input, String prefix, OutputStream os) {
		this.input = input;
		this.prefix = prefix;
		this.output = os;
	}
	
	/**
	 * Entry run for the thread.
	 */
	@Override
	public void run() {
    	try {
    		PrintWriter pwOS = null;
    		if (output != null) {
    			pwOS = new PrintWriter(output);
    		}
            InputStreamReader isr = new InputStreamReader(input);
            BufferedReader br = new BufferedReader(isr);
            String line = null;
            while ( (line = br.readLine()) != null) {
            	if (pwOS != null) {
            		pwOS.println(line);
            	}
                System.out.println(prefix + line);    
            }
            if (pwOS != null) {
            	pwOS.flush();
            }            
    	} catch (IOException ioe) {
    		ioe.printStackTrace();  
    	}
	}
	
	StreamPumper(InputStream is, String prefix) {
		this(is, prefix, null);
	}
}
