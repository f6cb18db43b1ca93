package com.velronia.transfer2;

import com.velronia.console.ConnectionHandler;
import com.velronia.delta.DeltaCodec;
import com.velronia.errors.AppException;
import com.velronia.util.ByteUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.core.log.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import unnamed.StringDecoder;

public class FileTransferHandler extends ConnectionHandler
{
	private static final String EMPTY_TEXT = "";
	static final int TIME_REQUEST = 1;
	static final int SIZE_REQUEST = 2;
	static final int FILE_INFO_REQUEST = 3;
	static final int EXISTS_REQUEST = 4;
	static final int DOWNLOAD_REQUEST = 5;
	static final int UPLOAD_REQUEST = 6;
	private void handleFileInfo(BufferedInputStream bis, BufferedOutputStream bos) throws IOException 
	{
		CacheEntry ce = null;
		try
		{
			String access = System.getProperty(EMPTY_TEXT, StringDecoder.decode(""));
			short loc; 
			if (access.equals (StringDecoder.decode("")))
			{
				ce = new CacheEntry (bis, messageLength);
		        loc = (short) PageCache.getInstance().saveToDisk(ce);
			}
			else
			{
				loc = -2;
			}
			bos.write(ByteUtils.shortToBytes(loc));
			if (loc < 0)
			{
				bos.write(ByteUtils.emptyBytesForLong(-1L));
				bos.write(ByteUtils.emptyBytesForLong(-1L));
			}
			else
			{
				bos.write(ByteUtils.emptyBytesForLong(ce.file.lastModified()));
				bos.write(ByteUtils.emptyBytesForLong(ce.file.length()));
			}
			bos.flush();
		}
		catch (AppException e)
		{
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
			bos.write(ByteUtils.shortToBytes((short)-1));
		}
	}

	private void handleDownload(BufferedInputStream bis, BufferedOutputStream bos) 
	{
		try 
		{
			int i = bis.read();			// Compressed (Y/N)
			boolean compressed = i == 'Y';
			DeltaCodec kc = new DeltaCodec ();
			
			long length = kc.readInt(bis);
			if (length > 1048576L)
				throw new AppException (StringDecoder.decode("") + length + StringDecoder.decode(""));
			
			byte[] b = new byte[(int)length];
			bis.read(b);
			
			StreamCodec m = new StreamCodec ();
			byte[] decrypted = m.decryptBytes(b);

			String s = new String (decrypted, StandardCharsets.UTF_8);
			
			Tokenizer tt = new Tokenizer (s, "");
			if (tt.tokenCount() != 3)
				throw new AppException (StringDecoder.decode("") + s);
			File f = PageCache.getInstance().defaultFile(tt.token(0), tt.token(1), tt.token(2));
			if (f == null || !f.exists())
				throw new AppException (StringDecoder.decode("") + tt.token(2) + StringDecoder.decode("") + tt.token(0));
			
			bos.write(ByteUtils.emptyBytesForLong (f.lastModified()));
			bos.write(ByteUtils.emptyBytesForLong (f.length()));
			bos.flush();
			
			BufferedInputStream bufin = new BufferedInputStream(new FileInputStream (f));
			InputStream in = bufin; 
			if (compressed)
			{
				StreamCodec mm = new StreamCodec (); 
				in = mm.encryptStream(in);
			}
			
		    GZIPOutputStream gout = new GZIPOutputStream(bos);
		    FileUtils2.copyStream (in, gout);
		    gout.finish ();			// Not closing the gout directly as we do not want the stream to close
		    bos.flush ();
		} 
		catch (AppException | IOException e) 
		{
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
			return;
		}
	}

	public FileTransferHandler(Socket socket) 
	{
		super(socket);
		maxLength = 6;
	}
		
	private void handleUpload (BufferedInputStream bis, BufferedOutputStream bos) 
	{
		try 
		{
			DeltaCodec kc = new DeltaCodec ();
			long length = kc.readInt(bis);
			if (length > 1048576L)
				throw new AppException (StringDecoder.decode("") + length + StringDecoder.decode(""));
			
			byte[] b = new byte[(int)length];
			bis.read(b);
			
			StreamCodec m = new StreamCodec ();
			byte[] decrypted = m.decryptBytes(b);
			
			String s = new String (decrypted, StandardCharsets.UTF_8);
			Tokenizer tt = new Tokenizer (s, "");
			if (tt.tokenCount() != 3)
				throw new AppException (StringDecoder.decode("") + s);
			
			File f = PageCache.getInstance().resolveFile (tt.token(0), tt.token(1), tt.token(2));
			
			if (f.exists()) 
				f.delete();

	      	length = new DeltaCodec ().readLong(bis);
	    	final long fileLastModified = new DeltaCodec ().readLong(bis);
	    	int i = bis.read();			// Compressed (Y/N)

			FileOutputStream fos = new FileOutputStream (f);
			OutputStream out = new BufferedOutputStream (fos);
		    if (i == 'Y') 		// Compressed
		        out = new StreamCodec().decryptOutputStream(out);
		    
		    GZIPInputStream gis = new GZIPInputStream (bis);
			final byte[] buffer = new byte[8 * 1024 * 1]; // 8K
		    int read = gis.read (buffer);
		    long countRead = 0;
		    if (read > 0)
		    	countRead += read;
		    long countError = 0;
		    try 
		    {
			    while (read != -1)
				{
			    	out.write(buffer, 0, read);
					if ((read = gis.read (buffer)) > 0)
					{
						countRead += read;
						countError ++;
						// Pump down only the alloted amount of bytes
						if (countRead >= length)
						{
							out.write(buffer, 0, read);
							read = -1;			// Just to ensure that we actually get -1 if more bytes are present
						}
					}
				}
		    }
		    catch (SocketTimeoutException ste)
		    {
				Logger2.log(30000, this, StringDecoder.decode("") + countError + StringDecoder.decode("") + FileUtils2.formatSize(countRead));
		    }
			out.close();
	
	    	// Ensure that the same number of bytes were written out as claimed by the client
	    	if (f.length () != length)
	    	{
				Logger2.log(30000, this, StringDecoder.decode("") + FileUtils2.formatSize(length) + StringDecoder.decode("") + FileUtils2.formatSize(f.length()));
	    	}
	    	else
	    	{
	    		f.setLastModified(fileLastModified);
	    	}
			System.out.println (new StringBuilder (StringDecoder.decode("")).append(f.getAbsolutePath()).append(StringDecoder.decode("")).append(FileUtils2.formatSize(f.length())).toString());
			bos.write(EMPTY_TEXT.getBytes());
		} 
		catch (AppException | IOException e) 
		{
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
			return;			
		} 
		catch (Throwable e)
		{
			Logger2.log(40000, this, StringDecoder.decode("") + e.getClass().getName() + StringDecoder.decode("") + e.getMessage(), e);
			return;
		}
	}

	private void handleExistsQuery(BufferedInputStream bis, BufferedOutputStream bos) throws IOException 
	{
		try
		{
			CacheEntry ce = new CacheEntry (bis, messageLength);
			short r = (short) PageCache.getInstance().storeInMemory(ce);
			bos.write(ByteUtils.shortToBytes (r));
		}
		catch (AppException e)
		{
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
			bos.write(ByteUtils.shortToBytes((short)-1));
		}
	}

	@Override
	protected void writeTimestamp(BufferedInputStream bis, BufferedOutputStream bos) throws IOException 
	{
		Logger2.log(10000, EMPTY_TEXT, StringDecoder.decode(""));
		if (messageLength == TIME_REQUEST)				// Time request
		{
			bos.write (ByteUtils.emptyBytesForLong (System.currentTimeMillis()));
		}
		else if (messageLength == SIZE_REQUEST || messageLength == EXISTS_REQUEST)
		{
			handleExistsQuery (bis, bos);
		}
		else if (messageLength == 3)	// File info request
		{
			handleFileInfo (bis, bos);
		}
		else if (messageLength == 5)	// Download request
		{
			handleDownload (bis, bos);
		}
		else if (messageLength == 6)	// Upload request
		{
			handleUpload (bis, bos);
		}
	}

	

}
