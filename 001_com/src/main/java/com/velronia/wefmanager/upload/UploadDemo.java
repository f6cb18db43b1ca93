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
		System.out.println(b.toString());
		
		UploadChecker uc = new UploadChecker();
		int  i =  uc.check(s1, s2, s3, new ArrayList());
		if(i != 0){
			System.out.println(StringDecoder.m(""));
			return;
		}
		if(!s4.contains(s4)){
			System.out.println(StringDecoder.m(""));
			return;
		}
		uc.init(s4);
		i = uc.verify(StringDecoder.m(""), StringDecoder.m(""), false);
		if(i==0) System.out.println(StringDecoder.m(""));
		
		i = uc.lookup("", StringDecoder.m(""), true);
		if(i==0) System.out.println(StringDecoder.m(""));
	}
}
