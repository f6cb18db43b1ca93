/*
 * Round-trips an int and one text in memory through StringDataOutput and StringDataInput, writing
 * the text once with the int-length-prefixed writeString and once with writeUTF. It then reads the
 * values back in the same order and checks each one. The stream holds no field markers, so the
 * reads must match the writes one for one.
 */
package com.velronia.archive2;

import com.velronia.util.FileUtils2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class DataStreamTest extends TestCase {

	public void testStringRoundTrip() {

		String strPath = null;
		try {
			strPath = StringDecoder.decode("");
			strPath = StringDecoder.decode("");
			String strText = new String( FileUtils2.toBytes(strPath), "");

			ByteArrayOutputStream oos = new ByteArrayOutputStream();
			StringDataOutput Obj = new StringDataOutput(oos);
			Obj.writeInt(1);
			Obj.writeString(strText);
			Obj.writeUTF(strText);
			// The buffer holds the int, then the writeString block, then the writeUTF block, in
			// that order.
			byte[] buf= oos.toByteArray();

			ByteArrayInputStream bis = new ByteArrayInputStream(buf);
			StringDataInput Ois = new StringDataInput(bis);
			int i = Ois.readInt();
			assertEquals(1, i);

			String s = Ois.readString();
			assertEquals(strText, s);

			String u = Ois.readUTF();
			assertEquals(strText, u);
			
			Ois.close();
			Obj.close();

		} catch (IOException e) {
			// Any IOException, including from loading the text, fails the test instead of erroring
			// out.
			fail(e.getMessage());
		}

	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

}
