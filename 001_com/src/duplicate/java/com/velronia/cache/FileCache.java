package com.velronia.cache;

import com.velronia.app.callbacks.FileCacheCallback;
import com.velronia.app.error.AppException;
import com.velronia.util.Base64;
import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

/**
 * Stores files behind a header block, optionally gzip-compressed, and restores them from such cache files.
 */
public class FileCache implements FileCacheCallback
{
	protected long timestamp													= System.currentTimeMillis();
	protected static Set<String>excludedNames									= new HashSet<String>();
	protected static String magic = "";

	static {
		// Preset
		String s = System.getProperty("");
		if (s != null) {
			excludedNames.addAll(FileUtils2.split(s));
		}
		else {
			excludedNames.add("");
			excludedNames.add("");
			excludedNames.add("");
			excludedNames.add("");
			excludedNames.add("");
			excludedNames.add("");
			excludedNames.add("");
			excludedNames.add("");
			excludedNames.add("");
			excludedNames.add("");
		}
	}

	/**
	 * Returns true if the content associated with the file name should be compressed, or else false.
	 */
	protected boolean shouldCompress(String fileName) {
		if (!isFilterEnabled()) {
			return true;
		}
		fileName = FileUtils2.getExtension(fileName, true);
		if (fileName == null || fileName.length() < 2) {
			return true;
		}
		if (excludedNames.contains(fileName)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns magic, the extension that identifies cache files.
	 */
	public static String getMagic() {
		return magic;
	}

	@Override
	public long store(File inFile, Map<String, String> entries, File cacheFile, boolean compress) throws AppException
	{	
		if (inFile == null) {
			throw new AppException("", 104);
		}
		if (inFile.exists() == false) {
			throw new AppException("" + inFile.getAbsolutePath(), 104);
		}

		// If the filter has been enabled, then apply it. If the filter is
		// disabled, then that means everything gets compressed.
		if (compress && shouldCompress(inFile.getName()) == false) {
			compress = false;
		}
		
		String header			= buildHeaders(inFile, entries, compress);
		OutputStream out		= null;
		try
		{			
			out = new BufferedOutputStream(new FileOutputStream(cacheFile));
			out.write(header.getBytes());
			
			if (compress) {
				out = new GZIPOutputStream(out);
			}
			FileUtils2.copyTo(inFile, out);
		}
		catch (IOException e) {				
			throw new AppException("" + e.getMessage(), 103);
		}
		finally
		{
			try
			{
				if (out != null) {
					out.close();
				}
			}
			catch (IOException e) {
				Logger2.log(40000, this, "" + e.getMessage());
			}
		}
		
		return 0;
	}

	/**
	 * Reads the metadata from the specified source file.
	 * @param sourceFile Source file to be read
	 * @return Metadata
	 * @throws AppException
	 */
	@Override
	public Map<String, String> readMetadata(File sourceFile) throws AppException
	{
		Map<String, String>map		= null;
		InputStream in				= null;
		try
		{
			in = new BufferedInputStream(new FileInputStream(sourceFile));
			map	= readStreamHeaders(in);

			// Parse the timestamp from the file name
			loadTimestamp(sourceFile.getName());
		}
		catch (FileNotFoundException e) {			
			throw new AppException("" + sourceFile.getAbsolutePath() + "", 101);
		}
		finally {						
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger2.log(40000, this, "" + sourceFile.getAbsolutePath());
				}
			}
		}
		
		return map;
	}
	
	/**
	 * Returns TRUE if files with an excluded extension are to be stored uncompressed.
	 * 
	 * Subclasses may override this method. The default implementation returns TRUE.
	 */
	protected boolean isFilterEnabled() {
		return true;
	}
	
	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
	}	

	/**
	 * Parses the timestamp from the specified file name and keeps it.
	 * 
	 * @param name File name that holds the timestamp
	 * @return TRUE if the parsing is successful or else FALSE (the timestamp is then -1).
	 */
	protected boolean loadTimestamp(String name)
	{
		try {
			timestamp = FileUtils2.parseTimestamp(name);
			return true;
		} 
		catch (AppException e) {
			Logger2.log(40000, this, "" + name);
		}
		timestamp = -1;
		return false;
	}

	/**
	 * Returns the cache file name, built from the timestamp, a random token and the magic extension.
	 */
	@Override
	public String getMimeType(File f)
	{
		return timestamp + "" + FileUtils2.randomToken(5) + magic;
	}

	/**
	 * Returns timestamp associated with the current cache entry.
	 */
	public long getTimestamp()
	{
		return timestamp;
	}
	
	/**
	 * Extracts the original file from the cache file and restores it at the path stored in the headers.
	 * @param cacheFile Cache file (headers followed by the possibly compressed content)
	 * @return Extracted metadata from the file (from headers)
	 * @throws AppException
	 */
	@Override
	public Map<String, String> readFileHeaders(File cacheFile) throws AppException
	{
		if (cacheFile == null) {
			throw new AppException("", 104);
		}
		if (cacheFile.exists() == false) {
			throw new AppException("" + cacheFile.getAbsolutePath(), 104);
		}

		String extension = FileUtils2.getExtension(cacheFile.getName(), true);
		if (extension.equals(magic) == false) {
			throw new AppException("" + cacheFile.getName() + "", 105);
		}
				
		InputStream in	= null;
		try
		{
			loadTimestamp(cacheFile.getName());
			
			in				= new BufferedInputStream(new FileInputStream(cacheFile));
			Map<String, String>map = readStreamHeaders(in);
			
			String random	= (String)map.get("");
			String time		= (String)map.get("");
			String size		= (String)map.get("");
			boolean compressed = map.get("") != null && ((String)map.get("")).equalsIgnoreCase(""); 

			if (random == null || time == null || size == null)
			{
				throw new AppException("", 105);
			}
			
			long sz	 = FileUtils2.toLong(size, -1);
			long tm	 = FileUtils2.toLong(time, -1);
			if (sz == -1) {
				throw new AppException("", 105);
			}
			random = new String(Base64.decode(random.toCharArray()), StandardCharsets.UTF_8);
						
			// Restore the original file at the path stored in the header; an existing file is not overwritten
			File destFile = new File(random);
			if (destFile.exists()) {
				throw new AppException("" + random, 100);
			}

			if (compressed) {
				in = new GZIPInputStream(in);
			}
			if (FileUtils2.copyFrom(destFile, in) == false) {
				throw new AppException("", 103);
			}
			if (destFile.exists() == false) {
				throw new AppException("", 103);
			}
			
			// Verify the size of the file
			if (destFile.length() != sz) {
				Logger2.log(30000, this, "" + destFile.getAbsolutePath() + "" + "" + sz + "" + destFile.length());
			}			
						
			if (tm > 0) {
				destFile.setLastModified(tm);
			}
			else {
				Logger2.log(30000, this, "" + destFile.getAbsolutePath() + "" + time + "");
			}
		
			return map;
		}
		catch (IOException e) {
			throw new AppException("", 103);
		}
		finally
		{
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Logger2.log(40000, this, "" + cacheFile.getAbsolutePath() + "" + e.getMessage());
				}
			}
		}		
	}
	
	@Override
	public Map<String, String> readStreamHeaders(InputStream stream) throws AppException
	{
		try
		{ 
			InternetHeaders headers		= new InternetHeaders(stream);
			Enumeration<?>e				= headers.getAllHeaders();
			Map<String, String>map		= new HashMap<String, String>();			
			while (e.hasMoreElements()) {
				Header header = (Header)e.nextElement();
							
				map.put(header.getName(), header.getValue());
			}
			return map;
		}
		catch (MessagingException me) {			
			throw new AppException("", 105);
		}
	}

	/**
	 * Creates and returns the header block written in front of the cached content. Besides the given
	 * entries, it holds:
	 * 
	 * 1. Compression flag
	 * 2. Target file path (Base64 encoded)
	 * 3. Last modified timestamp of the target file
	 * 4. Size of the target file
	 * 
	 * @param destFile File whose path, length and timestamp will be written to the headers
	 * @param mailHeaders On input, contains headers that will be written to the generated headers
	 * @param gzip TRUE if the content will be compressed
	 * @return Headers, each line ended by CR+LF, followed by an empty line
	 */
	String buildHeaders(File destFile, Map<String, String>mailHeaders, boolean gzip)
	{
		StringBuffer sb				= new StringBuffer();			
		String b64File 				= new String(Base64.encode(destFile.getAbsolutePath().getBytes(StandardCharsets.UTF_8)));
		
		if (mailHeaders == null) {
			mailHeaders = new HashMap<String, String>();
		}
		
		mailHeaders.put("", gzip ? "" : "");
		mailHeaders.put("", b64File);
		mailHeaders.put("", destFile.lastModified() + "");
		mailHeaders.put("", destFile.length() + "");
		InternetHeaders headers		= new InternetHeaders();
		
		// Store the content into an internet-headers object
		for (String key : mailHeaders.keySet()) {
			String value	= (String)mailHeaders.get(key);						
			headers.addHeader(key, value);
		}
		
		// Proceed to output all the headers that were added above
		for (Enumeration<?>e = headers.getAllHeaderLines(); e.hasMoreElements(); ) {
			String s = (String)e.nextElement();
			sb.append(s).append("\r\n");
		}
		
		// Append CR+LF
		sb.append("\r\n");
		
		return sb.toString();
	}
			
	public FileCache()
	{
	}	
}
