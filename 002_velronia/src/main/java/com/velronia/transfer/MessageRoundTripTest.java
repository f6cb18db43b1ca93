/*
 * Round-trips a MessageFrame. It builds a frame from a type and source and target ids, parses the
 * header bytes back and compares the fields, then wraps a payload and checks that it survives
 * parsing.
 */
package com.velronia.transfer;

import com.velronia.core.exceptions.CheckedWrapperException;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

/**
 * 
 * Turns a string into bytes inside a network-ready MessageFrame and reads it back.
 * 
 */
public class MessageRoundTripTest {

	@Before
	public void setUp() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
	}

	@Test
	public void testRoundTrip() {
		byte type = 50;
		short sourceId = 5000;
		short targetId = 500;

		MessageFrame frameObject = new MessageFrame(type, sourceId, targetId);
		byte[] headerBytes = frameObject.headerBytes();
		
		/*
		 * Turn headerBytes into a MessageFrame and validate
		 */
		MessageFrame messageFrame;
		try {
			// Parsing can throw CheckedWrapperException, which the catch below turns into a test
			// failure.
			messageFrame = new MessageFrame(headerBytes);
			
			Assert.assertEquals(type, messageFrame.type);
			Assert.assertEquals(sourceId, messageFrame.sourceId);
			Assert.assertEquals(targetId, messageFrame.targetId);
			
			/*
			 * Attach a payload and extract it
			 */
			String payload = StringDecoder.decode("");
			// attachHeader returns the header followed by the payload, and the byte-array
			// constructor must parse that back into a frame with the same payload.
			byte[] finalBytes = messageFrame.attachHeader(payload.getBytes(StandardCharsets.UTF_8));
			
			MessageFrame findalFrame = new MessageFrame(finalBytes);
			String finalPayload = new String(findalFrame.getPayload(), StandardCharsets.UTF_8);
			
			Assert.assertEquals(StringDecoder.decode(""), finalPayload);
				
		} catch (CheckedWrapperException instance) {
			Assert.fail(instance.getMessage());
		}
	}

}
