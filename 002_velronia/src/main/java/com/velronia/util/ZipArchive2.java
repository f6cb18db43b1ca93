package com.velronia.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import com.velronia.perflog.PerfLog;

import unnamed.StringDecoder;

/**
 * Loads all entries of a ZIP archive into memory.
 * Currently it only support reading. It does not support writing. 
 */
public final class ZipArchive2{

	private Hashtable<String, Integer> entrySizes = new Hashtable<String, Integer>();
	private Hashtable<String, byte[]> entryData = new Hashtable<String, byte[]>();
	private String archivePath = null;
	
	/**
	 * Gets the bytes for the entry. 
	 */
	public byte[] getEntry(String entry) {
		return entryData.get(entry);
	}

	/*
	 * Builds a one-line description of the entry for logging.
	 */
	private String describeEntry(ZipEntry ze){
		StringBuffer description = new StringBuffer();

		if (ze.isDirectory())
			description.append(StringDecoder.decode(""));
		else
			description.append(StringDecoder.decode(""));

		if (ze.getMethod() == ZipEntry.STORED)
			description.append(StringDecoder.decode(""));
		else
			description.append(StringDecoder.decode(""));
		description.append(ze.getName());
		description.append(StringDecoder.decode(""));
		description.append(ze.getSize());
		if (ze.getMethod() == ZipEntry.DEFLATED)		
			description.append("" + ze.getCompressedSize());
		return description.toString();
	}

	/*
	 * Loads the zip archive.
	 */ 
	private void loadArchive(){
		// first try the ZipFile interface
		try {
			ZipFile zipFile = new ZipFile(archivePath);
			Enumeration<?> enumeration =zipFile.entries();
			while(enumeration.hasMoreElements()){
				ZipEntry zipEntry = (ZipEntry)enumeration.nextElement();
				PerfLog.logAt(10000, this, describeEntry(zipEntry));
				entrySizes.put(zipEntry.getName(), new Integer((int)zipEntry.getSize()));
			}
			zipFile.close();
		
			// open the streams to read data
			FileInputStream fis = new FileInputStream(archivePath);
		    BufferedInputStream bis = new BufferedInputStream(fis);
		    ZipInputStream zis = new ZipInputStream(bis);
		    int runningCount = 0, so_far = 0, delta = 0;
		    ZipEntry ze;		    
		    while((ze = zis.getNextEntry()) != null){
		    	if (ze.isDirectory()){
		    		// if we care about directories inside the zip file, here is the place to intercept these events
		    		continue;
		    	}
		    	
		    	PerfLog.logAt(10000, this, new StringBuilder(StringDecoder.decode("")).append(ze.getName()).append(StringDecoder.decode("")).append(StringDecoder.decode("")).append(ze.getSize()).toString());
		    	runningCount = (int)ze.getSize();

		    	// size unknown in the stream; use the one read from the ZipFile entries
		    	if (runningCount == -1)
		    		runningCount = entrySizes.get(ze.getName()).intValue();
		    	byte[] realFileData = new byte[runningCount]; 
		    	while (true){
		    		if (runningCount - so_far <= 0)
		    			break;
			    	
		    		if ((delta = zis.read(realFileData, so_far, realFileData.length-so_far)) == -1)
			    		break;
			    	so_far = so_far + delta;
		    		
		    	}
		    	entryData.put(ze.getName(), realFileData);
		    	PerfLog.logAt(10000, this, new StringBuilder(String.valueOf(ze.getName())).append(StringDecoder.decode("")).append(so_far).append(StringDecoder.decode("")).append(realFileData.length).append(StringDecoder.decode("")).append(ze.getCompressedSize()).toString());
		    	runningCount = 0;
		    	so_far = 0;
		    }

		    // close the stream since we opened it
		    zis.close();
		}
		catch (NullPointerException iob){
			System.out.println(StringDecoder.decode(""));
		}
		catch(FileNotFoundException ex){
			ex.printStackTrace(); 
		}
		catch(IOException ex){
			ex.printStackTrace(); 
		}
		
	}
	
	/**
	 * This is for test purposes. It prints the size of the specified entry
	 * @throws IOException
	 */
	public static void main(String[] args) throws IOException {
		if (args.length != 2){
			System.err.println(StringDecoder.decode(""));
			System.exit(1);
		}
		ZipArchive2 zipFile = new ZipArchive2(args[0]);
		byte[] content = zipFile.getEntry(args[1]);
		if (content == null)
			System.out.println(new StringBuilder(StringDecoder.decode("")).append(args[1]).append(StringDecoder.decode("")).toString());
		else
			System.out.println(new StringBuilder(StringDecoder.decode("")).append(args[1]).append(StringDecoder.decode("")).append(content.length).append(StringDecoder.decode("")).toString());
	}
	
	/**
	 * Constructor. Pass the name of the ZIP archive to be opened.
	 */
	public ZipArchive2(String path) {
		this.archivePath = path;
		loadArchive();
	}

}
