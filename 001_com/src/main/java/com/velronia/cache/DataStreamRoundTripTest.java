/*
 * Writes an int, a length-prefixed UTF-8 string and a modified-UTF-8 string into a byte array with
 * PrefixedDataOutputStream, then checks that PrefixedDataInputStream reads each back unchanged.
 */
package com.velronia.cache;

import com.velronia.util.FileUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import junit.framework.TestCase;

/**
 * This class verifies the round trip that occurs with
 * {@link PrefixedDataInputStream} and {@link PrefixedDataOutputStream}.
 */
public class DataStreamRoundTripTest extends TestCase
{
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Test Methods
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void testStreams() 
	{
		String s = "";
		
		try
		{
			byte []b = FileUtils2.toBytes(s);
			s = new String(b, "");
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			// Reads must follow this write order exactly, since neither stream tags values with
			// their type.
			PrefixedDataOutputStream out = new PrefixedDataOutputStream(baos);
			out.writeInt(1);
			out.writeString(s);
			out.writeUTF(s);
			// writeString puts the UTF-8 byte count as a four-byte int before the bytes, while
			// writeUTF uses a two-byte length.
			b = baos.toByteArray();
			
			ByteArrayInputStream bais = new ByteArrayInputStream(b);
			PrefixedDataInputStream in = new PrefixedDataInputStream(bais);
			int i = in.readInt();
			assertEquals(1, i);
			
			// readString takes the int length and then exactly that many bytes, which leaves the
			// stream at the writeUTF data.
			assertEquals(s, in.readString());
			assertEquals(s, in.readUTF());
			
			in.close();
			out.close();
		}
		catch (IOException e) {
			fail(e.getMessage());
		}
	}
		
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// Test Overrides
////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();
	}
}
