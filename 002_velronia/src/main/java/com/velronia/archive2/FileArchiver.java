package com.velronia.archive2;

import com.velronia.w.callbacks.FileMetadataHandler;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.util.Base64Files;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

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

import unnamed.StringDecoder;

/**
 * Archives a file by writing a header block followed by the contents of the file to a new file.
 * The original file is NOT deleted.
 *
 * The header block holds the Base64 encoded path of the original file, its last modified time,
 * its size and a flag telling whether the contents are GZIP compressed. The headers are written
 * one per line in RFC 822 form using InternetHeaders and are followed by an empty line. The data
 * following the header block is the contents of the original file, compressed if requested.
 *
 * readHeaders() parses the header block and restores the original file from the data following it.
*/
public class FileArchiver implements FileMetadataHandler {
	
	protected long timestamp = System.currentTimeMillis();
	protected static Set<String> skipExtensions = new HashSet<>();
	protected static String idSuffix = "";
	
    /* Set the skipExtensions using the System.property or a default value.  This set has the file extensions of those files we'll skip from compression */
    static {
        String temp = System.getProperty(StringDecoder.decode(""));
        if ((temp!=null)) {
        	skipExtensions.addAll(FileUtils2.parseList(temp));
        } else {
        	skipExtensions.add(StringDecoder.decode(""));
        	skipExtensions.add(StringDecoder.decode(""));
        	skipExtensions.add(StringDecoder.decode(""));
        	skipExtensions.add(StringDecoder.decode(""));
        	skipExtensions.add(StringDecoder.decode(""));
        	skipExtensions.add(StringDecoder.decode(""));
        	skipExtensions.add(StringDecoder.decode(""));
        	skipExtensions.add(StringDecoder.decode(""));
        	skipExtensions.add(StringDecoder.decode(""));
        	skipExtensions.add(StringDecoder.decode(""));
        }
    }
	
	/**
	 * Sets the timestamp. It is also set from the file name when readMetadata() or readHeaders() is called.
	 * @param timestamp A long representing milliseconds from epoch. 
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp; 
	}
	
	public long getTimestamp( ) {
		return this.timestamp;
	}
	
	/**
	 * Reads the headers at the beginning of the given file without restoring its contents.
	 */
	@Override
	public Map<String,String> readMetadata(File fileWithEmbeddedHeaders) throws ErrorCodeException {
		
		Map<String,String> mapHeaders = null;
		InputStream objInputStream = null;
		
		try {
			objInputStream = new BufferedInputStream(new FileInputStream(fileWithEmbeddedHeaders));
			mapHeaders = parseHeaders(objInputStream);
			applyTimestamp(fileWithEmbeddedHeaders.getName());
		} catch (FileNotFoundException e) {
			throw new ErrorCodeException(StringDecoder.decode("")+fileWithEmbeddedHeaders.getAbsolutePath()+StringDecoder.decode(""), 101 );
		} finally {			
			try {
				if (objInputStream != null) {
					objInputStream.close();
				}
			} catch (IOException e) {
				PerfLog.logAt( 40000, this, StringDecoder.decode("")+fileWithEmbeddedHeaders.getAbsolutePath() );
			}
		}
		
		return mapHeaders;		
	}
	

	
	/**
	 * Writes the header block followed by the contents of the original file to the destination file.
	 * @param originalFile
	 * @param destinationFile
	 * @param isCompressed <code>true</code> if requesting the compression of the file
	 * @return Always 0
	 * @throws ErrorCodeException
	 */
	@Override
	public long writeCompressed(File originalFile, Map<String, String> headers, File destinationFile, boolean isCompressed ) throws ErrorCodeException {
		
		// Sanity check the input parameters
		if (originalFile == null) {
			throw new ErrorCodeException(StringDecoder.decode(""), 104 );
		} else if (!originalFile.exists()) {
			throw new ErrorCodeException(StringDecoder.decode("")+originalFile.getAbsolutePath(), 104 );
		}
		if (isCompressed) { // If compression is requested, check if the file passes the compression filter
			isCompressed = isCompressible(originalFile.getName());
		}

		// Prepare the header block
		String strPreArchiveHeaders = buildHeaderBlock(originalFile, headers, isCompressed);
		
		// Create the file & write the header to it
		OutputStream objOutputStream = null;
    	try {
			objOutputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
			objOutputStream.write(strPreArchiveHeaders.getBytes());

			if (isCompressed) {
				objOutputStream = new GZIPOutputStream(objOutputStream);
			}
			FileUtils2.copyToStream(originalFile, objOutputStream);
		} catch (IOException objX) {
			throw new ErrorCodeException(StringDecoder.decode("")+objX.getMessage(), 103 );
		} finally {
			
			try {
				if (objOutputStream != null) {
					objOutputStream.close();
				}
			} catch (IOException e) {
				PerfLog.logAt( 40000, this, StringDecoder.decode("")+e.getMessage() );
			}
		}		

		return 0;
	}	

	/**
	 * Builds a name made of the timestamp, a random 5-character string and the ID suffix.
	 */
	@Override
	public String getContentType(File file) {
		return timestamp + "" + FileUtils2.randomString(5) + idSuffix;
	}
	
	public static String getIdSuffix() {
		return idSuffix;
	}

	/**
	 * When this returns false, isCompressible() skips the extension check.
	 */
	protected boolean isCompressionEnabled() {
		return true;
	}
	

	/**
	 * Parses RFC 822 style headers from the stream into a map of header name to value.
	 */
	@Override
	public Map<String, String> parseHeaders(InputStream isWithHeaders) throws ErrorCodeException {
		InternetHeaders in = null;
		try {
			in = new InternetHeaders(isWithHeaders);
			Map<String,String> map = new HashMap<String, String>();
			for(Enumeration<?> e = in.getAllHeaders(); e.hasMoreElements();) {				
				Header header = (Header) e.nextElement();
				map.put(header.getName(), header.getValue());
			}
			return map;
		} catch (MessagingException e1) {
			throw new ErrorCodeException(StringDecoder.decode(""), 105 );
		}
	}


		
	/**
	 * Create a header block to be saved in the destination file. The header will contain the compression flag, the encoded
	 * file path, the time the file was last modified in ms and its size, followed by a blank line.
	 */
	String buildHeaderBlock(File originalFile, Map<String, String> metadata, boolean isCompressed) {
		
		StringBuffer sb = new StringBuffer();
		String strEncodedFilePath =  new String(Base64Files.encode(originalFile.getAbsolutePath().getBytes(StandardCharsets.UTF_8)));
		
		if (metadata == null) {
			metadata = new HashMap<String, String>();
		}
		metadata.put("", isCompressed ? StringDecoder.decode("") : "");
		metadata.put("", strEncodedFilePath);
		metadata.put("", ""+originalFile.lastModified());
		metadata.put("", ""+originalFile.length());

		InternetHeaders headers = new InternetHeaders();
		for(String key : metadata.keySet()) {
			headers.addHeader(key, metadata.get(key));
		}
		// print out the headers as a String
		for(Enumeration<?> e = headers.getAllHeaderLines(); e.hasMoreElements();) {
			sb.append((String) e.nextElement()).append("\r\n"); // See rfc822
		}
		sb.append("\r\n");
		return sb.toString();
	}	


	/**
	 * Check if the file is a candidate for compression. Checks are based on the "file extension."
	 * @param fileName Name of the file
	 * @return <code>true</code> if the data file is a candidate for compression; <code>false</code> otherwise
	 */
	protected boolean isCompressible(String fileName) {

		if (!isCompressionEnabled()) return true;

		fileName = FileUtils2.suffixOf(fileName, true);
		if (fileName == null || fileName.length() < 2) return true; 
		return !skipExtensions.contains(fileName);
	}
	
	/**
	 * Reads the headers of an archive file and restores the original file from the data following them.
	 */
	@Override
	public Map<String,String> readHeaders(File archivePart) throws ErrorCodeException {

		if (archivePart == null) {
			throw new ErrorCodeException(StringDecoder.decode(""), 104 );
		}

		if (!archivePart.exists()) {
			throw new ErrorCodeException(StringDecoder.decode("")+archivePart.getAbsolutePath(), 104 );
		}

		if (!FileUtils2.suffixOf(archivePart.getName(), true).equals(getIdSuffix())) {
			throw new ErrorCodeException(StringDecoder.decode("")+archivePart.getName()+StringDecoder.decode(""), 105 );
		}

		InputStream objInputStream = null;
		Map<String,String> mapHeaders = null;
		try {

			applyTimestamp(archivePart.getName());
			objInputStream = new BufferedInputStream(new FileInputStream(archivePart));
			mapHeaders = parseHeaders(objInputStream);

			// Validate the mapHeaders & then apply them to the source file
			String strEncodedPath = mapHeaders.get("");
			String strLastModified= mapHeaders.get("");
			String strFileSize    = mapHeaders.get("");
			boolean isCompressed  = (mapHeaders.get("") != null && mapHeaders.get("").equalsIgnoreCase(StringDecoder.decode("")));

			if (strEncodedPath == null || strLastModified == null || strFileSize == null) {
				throw new ErrorCodeException(StringDecoder.decode(""), 105 );
			}
			long lFileSizeFromArchive = FileUtils2.parseLongOrDefault(strFileSize, -1);
			long lTimeModified = FileUtils2.parseLongOrDefault(strLastModified, -1);
			if (lFileSizeFromArchive == -1) {
				throw new ErrorCodeException(StringDecoder.decode(""), 105 );
			}
			String strTargetFilePath = new String(Base64Files.decode(strEncodedPath.toCharArray()), StandardCharsets.UTF_8);

			// Ensure that the target file (that is, file to be restored) does not already exist 
			File targetFile =  new File(strTargetFilePath);
			if (targetFile.exists()) {
				throw new ErrorCodeException(StringDecoder.decode("")+strTargetFilePath, 100 );
			}
			if (isCompressed) {
				objInputStream = new GZIPInputStream(objInputStream);				
			}
			boolean rc = FileUtils2.copyFromStream(targetFile, objInputStream);
			if (!rc)
				throw new ErrorCodeException(StringDecoder.decode(""), 103 );
			if (!targetFile.exists())
				throw new ErrorCodeException(StringDecoder.decode(""), 103 );
			// A size mismatch is only logged
			if (targetFile.length() != lFileSizeFromArchive) {
				PerfLog.logAt( 30000, this, StringDecoder.decode("")+targetFile.getAbsolutePath()+StringDecoder.decode("")+StringDecoder.decode("")+lFileSizeFromArchive+StringDecoder.decode("")+targetFile.length() );
			}

			if (lTimeModified > 0) {
				targetFile.setLastModified(lTimeModified);
			} else {
				PerfLog.logAt( 30000, this, StringDecoder.decode("")+targetFile.getAbsolutePath()+StringDecoder.decode("")+strLastModified+StringDecoder.decode("") );
			}

		} catch (IOException e) {
			throw new ErrorCodeException(StringDecoder.decode(""),103 );
		} finally {

			try {
				if (objInputStream != null) {
					objInputStream.close();
				}
			} catch (IOException e) {
				PerfLog.logAt( 40000, this, StringDecoder.decode("")+archivePart.getAbsolutePath()+StringDecoder.decode("")+e.getMessage() );
			}
		}
		return mapHeaders;
	}
	
	
	/**
	 * Parses the timestamp from the file name and stores it; on failure the timestamp is set to -1.
	 */
	protected boolean applyTimestamp(String fileName) { 
		
		boolean foundName = true;
		try {
			timestamp = FileUtils2.parseTimestamp(fileName);
		} catch (ErrorCodeException e) {
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + fileName );
			foundName = false;
			timestamp = -1; // Marks the fact that we failed to get a time-stamp
		}
		return foundName;
	}	
		
}
