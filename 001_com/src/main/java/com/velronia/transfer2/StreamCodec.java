package com.velronia.transfer2;

import com.velronia.errors.AppException;
import com.velronia.util.FileEncryptor2;
import com.velronia.util.HashUtil;
import com.velronia.core.log.Logger2;

import java.io.InputStream;
import java.io.OutputStream;

import unnamed.StringDecoder;

public class StreamCodec 
{
	private static final String EMPTY_KEY = "";
	
	byte[] decryptBytes(byte[] b)
	{
		try 
		{
			return FileEncryptor2.decryptBytes(b, StreamCodec.EMPTY_KEY);			
		} 
		catch (AppException e) 
		{
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
			return null;
		}
	}

	InputStream encryptStream(InputStream in)
	{
		final FileEncryptor2 m = new FileEncryptor2 (true);
		return m.wrapEncryptingInput(in, StreamCodec.EMPTY_KEY);
	}

	byte[] compressBytes (byte[] b) 
	{
		return HashUtil.digest2(b);
	}

	OutputStream decryptOutputStream(OutputStream out) 
	{
		final FileEncryptor2 m = new FileEncryptor2 (true);
		return m.wrapDecryptingOutput(out, StreamCodec.EMPTY_KEY);
	}
	
	byte[] encryptBytes(byte[] b) 
	{
		try 
		{
			return FileEncryptor2.encryptBytes(b, StreamCodec.EMPTY_KEY);			
		} 
		catch (AppException e) 
		{
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
			return null;
		}
	}

	InputStream decryptStream(InputStream in)
	{
		final FileEncryptor2 m = new FileEncryptor2 (true);
		return m.wrapDecryptingInput(in, StreamCodec.EMPTY_KEY);
	}

	OutputStream encryptOutputStream(OutputStream out) 
	{
		final FileEncryptor2 m = new FileEncryptor2 (true);
		return m.wrapEncryptingOutput(out, StreamCodec.EMPTY_KEY);
	}
}
