/*
 * Runs FileFinder with fixed strings: initializes it, sets a path, then does a lookup and a
 * locate, printing a message when each returns 0.
 */
package com.velronia.wefmanager.upload;

import com.velronia.util.ByteUtils;

import java.util.ArrayList;

import unnamed.StringDecoder;

public class UploadDemo {

	
	public static void main(String[] args) {
		String s1 = StringDecoder.m("");
		String s2 = StringDecoder.m("");
		String s3 = StringDecoder.m("");
		String s4 = StringDecoder.m("");
		
		byte[] b = ByteUtils.emptyBytesForInt(456);
		// Prints the array's type and identity hash, not its bytes.
		System.out.println(b.toString());
		
		FileFinder uc = new FileFinder();
		int  i =  uc.initialize(s1, s2, s3, new ArrayList<String>());
		// Any nonzero result from initialize ends the demo before a path is set.
		if(i != 0){
			System.out.println(StringDecoder.m(""));
			return;
		}
		if(!s4.contains(s4)){
			System.out.println(StringDecoder.m(""));
			return;
		}
		uc.setPath(s4);
		i = uc.lookup(StringDecoder.m(""), StringDecoder.m(""), false);
		if(i==0) System.out.println(StringDecoder.m(""));
		
		i = uc.locate("", StringDecoder.m(""), true);
		if(i==0) System.out.println(StringDecoder.m(""));
	}
}
