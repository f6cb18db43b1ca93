package com.velronia.wefmanager.upload;

import com.velronia.util.ByteCodec;

import java.util.ArrayList;
import java.util.List;

public class UploadTester {

	public static void main(String[] args) {

		String serviceUrl = unnamed.A.j("");
		
		String optionalUsernameAndPassword = unnamed.A.j("");
		
		String tokenHex = unnamed.A.j("");
		
		String localFile = unnamed.A.j("");
		
		byte[] buf = ByteCodec.intToBytes(456);
		System.out.println (buf.toString());
		
		List<String> errors = new ArrayList<String>();
		FileFinder folderReaderClient = new FileFinder();


		int retCode = folderReaderClient.initialize(serviceUrl, optionalUsernameAndPassword, tokenHex, errors);
		if (retCode != 0) {
			System.out.println (unnamed.A.j(""));
			return;
		}
		
		
		if (!localFile.contains(localFile)) {
			System.out.println(unnamed.A.j(""));
			return;
		}
		folderReaderClient.setPath(localFile);
		boolean isLookup = folderReaderClient.lookup(unnamed.A.j(""), unnamed.A.j(""), false) == 0;
		if (isLookup) {
			System.out.println(unnamed.A.j(""));
		}
		isLookup = folderReaderClient.locate("", unnamed.A.j(""), true) == 0;
		if (isLookup) {
			System.out.println(unnamed.A.j(""));
		}
	}


}
