/*
 * Runs one SMTP transfer through SmtpClient, printing each line it passes to its LineWriter.
 */
package com.velronia.dns;

import junit.framework.TestCase;
import unnamed.StringDecoder;

public class SendTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	public void testTransmit() {
		
		SmtpClient client = new SmtpClient(new LineWriter(){
			@Override
			public void writeLine(String line) {
				// Trimming drops trailing whitespace such as a line end, since println adds its
				// own newline.
				System.out.println(StringDecoder.decode("")+ line.trim());
			}
			@Override
			public void write(String line) {
				System.out.println(StringDecoder.decode("")+ line.trim());
			}
		});
		
		String server = StringDecoder.decode("");
		String from = StringDecoder.decode("");
		String to = StringDecoder.decode("");
		
		// Port 25 is given explicitly, followed by three boolean flags.
		int result = client.transfer( server, from, to, 25, true, false, false);
		
		assertEquals( 2, result);
	}

}
