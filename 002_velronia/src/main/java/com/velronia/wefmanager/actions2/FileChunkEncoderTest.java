package com.velronia.wefmanager.actions2;

import com.velronia.sradef.Launcher;
import com.velronia.util.Base64Files;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import com.velronia.http.HttpFetcher;
import com.velronia.util.FileUtils2;

import unnamed.StringDecoder;

public class FileChunkEncoderTest {

	static boolean initialized = false;
	
    @After
	public void tearDown() throws Exception {
	
	}

	@Before
	public void setUp() throws Exception 
	{
		if( ! initialized ){
			Launcher.main(new String[]{});
			initialized = true;
		}
    }


	@Test
	public void testEncodeTextFile() {

		try{
			
			// Split the file into 5MB chunks
			
			File source = new File( StringDecoder.decode("") );            // File source that needs to be uploaded to the server
			File unbase64ed = new File( StringDecoder.decode("") );                             // Temp file that will hold the unbase64ed file
			
			int chunkSize = 5 * 1024 * 1024;                                // Individual chunk size
			
			BufferedReader reader  = new BufferedReader(new FileReader(source));  // Reads the source file in chunks
	        char chunk[] = new char[chunkSize];
	        
			int charsRead;
			int totalChunks = (int) (source.length() / chunkSize );                // Determines the Total number of chunks after the file is split
			if( source.length() % chunkSize > 0 ){
				totalChunks ++;
			}
			
			String uploadId = FileUtils2.randomString(20);                    // Session ID for this upload
	        int part = 1;                                                          // Chunk ID counter
	        
	        while( (charsRead=reader.read(chunk))!=-1 ){
	        	
	        	if( part < totalChunks ){
	        		Assert.assertEquals((int)charsRead, (int)chunkSize);  // Ensure everything other than the last chunk is full.
	        	}
	        	String unbase64ed2 = encodeTextChunk( chunk, totalChunks, part, uploadId );
	        	
	        	if( part == totalChunks ){
	        		FileUtils2.writeText(unbase64ed, unbase64ed2);
	        	}
	        	
	        	part ++;
	        }
	        reader.close();
		}
		catch (IOException e) {
			Assert.fail( e.getMessage() );
		}
	}
	
	private String encodeTextChunk( char chunk[], int totalChunks, int part, String uploadId ){
		
        HttpFetcher helper = new HttpFetcher();
        String url = "";
        
        Map<String,String> map = new HashMap<String,String>();
        map.put("uid", StringDecoder.decode( ""));
        map.put("", "");
        map.put(StringDecoder.decode(""), StringDecoder.decode("") );
        map.put(StringDecoder.decode(""), new String(chunk) );
        map.put(StringDecoder.decode(""), uploadId );
        
        map.put(StringDecoder.decode(""), part+"");
        map.put(StringDecoder.decode(""), totalChunks+"");

        try {
			String data = helper.fetchText(url, map);
			return data;
		} catch (IOException e) {
			return null;
		}
	}
	
	
	@Test
	public void testEncodeBinaryFile() {

		try{
			
			// Split the file into 5MB chunks
			
			File source = new File( StringDecoder.decode("") );            // File source that needs to be uploaded to the server
			File unbase64ed = new File( StringDecoder.decode("") );         // Temp file that will hold the unbase64ed file
			
			int chunkSize = 5 * 1024 * 1024;                                // Individual chunk size
			
			FileInputStream inStream = new FileInputStream( source );       // Reads the source file in chunks
	        byte byteChunk[] = new byte[chunkSize];
	        
			int readBytes;
			int totalChunks = (int) (source.length() / chunkSize );                // Determines the Total number of chunks after the file is split
			if( source.length() % chunkSize > 0 ){
				totalChunks ++;
			}
			
			String uploadId = FileUtils2.randomString(20);                    // Session ID for this upload
	        int part = 1;                                                          // Chunk ID counter
	        
	        while( (readBytes=inStream.read(byteChunk))!=-1 ){
	        	
	        	if( part < totalChunks ){
	        		Assert.assertEquals((int)readBytes, (int)chunkSize);  // Ensure everything other than the last chunk is full.
	        	}
	        	String unbase64ed2 = encodeBinaryChunk( byteChunk, totalChunks, part, uploadId, source.getName(), "" );
	        	Assert.assertNotNull( unbase64ed2 );
	        	
	        	if( part == totalChunks ){
	        		FileUtils2.writeText(unbase64ed, unbase64ed2);
	        		Assert.assertTrue( unbase64ed2.indexOf( StringDecoder.decode("")) > 0 );
	        	}
	        	else{
	        		Assert.assertTrue( unbase64ed2.startsWith( StringDecoder.decode("")));
	        	}
	        	
	        	part ++;
	        }
	        inStream.close();
		}
		catch (IOException e) {
			Assert.fail( e.getMessage() );
		}
	}
	
	
	private String encodeBinaryChunk( byte[] buffer, int totalChunks, int part, String uploadId, String fileName, String folder ){
		
        HttpFetcher helper = new HttpFetcher();
        String url = "";
        
        Map<String,String> map = new HashMap<String,String>();
        map.put("uid", StringDecoder.decode( ""));
        map.put("", folder);
        map.put(StringDecoder.decode(""), StringDecoder.decode("") );
        map.put(StringDecoder.decode(""), new String(Base64Files.encode(buffer)) );
        map.put(StringDecoder.decode(""), uploadId );
        
        map.put(StringDecoder.decode(""), part+"");
        map.put(StringDecoder.decode(""), totalChunks+"");
        map.put(StringDecoder.decode(""), "" );
        map.put(StringDecoder.decode(""), "" );

        map.put(StringDecoder.decode(""), StringDecoder.decode("") );
        map.put(StringDecoder.decode(""), fileName );
        
        try {
			String data = helper.fetchText(url, map);
			return data;
		} catch (IOException e) {
			return null;
		}
	}

}
