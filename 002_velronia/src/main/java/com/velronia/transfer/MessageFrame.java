/*
 * Represents a framed message whose five-byte header holds a type byte, a two-byte source id and a
 * two-byte target id, followed by an optional payload. The byte-array constructor parses that
 * layout, while the other constructors build frames for sending. headerBytes and attachHeader
 * encode the header again in the same order through ByteCodec, so a frame built here can be parsed
 * by the first constructor.
 */
package com.velronia.transfer;

import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.util.ByteCodec;
import com.velronia.util.FileUtils2;

import java.util.Arrays;

import unnamed.PUASCompiledAt;

public class MessageFrame {

	public static final byte TYPE_1 = 0x1;
	public static final byte TYPE_2 = 0x2;  
	public static final byte TYPE_3 = 0x3;

	public static final byte TYPE_4 = 0x4;
	public static final byte TYPE_5 = 0x5;
	/**
	 * Shares the value 0x5 with TYPE_5, so the two cannot be told apart from the type byte alone.
	 */
	public static final byte TYPE_5_ALT = 0x5;
	public static final byte TYPE_6 = 0x6;
	public static final byte TYPE_7 = 0x7;
	public static final byte TYPE_8 = 0x8;
	public static final byte TYPE_9 = 0x9;
	public static final byte TYPE_10 = 0xA;
	public static final byte TYPE_11 = 0xB;
	public static final byte TYPE_12 = 0xC;

	public byte type;

	public short sourceId;
	public short targetId;
	public byte[] payload;

	public MessageFrame(byte[] message) throws CheckedWrapperException {
		// Five bytes is the minimum, one type byte plus two per id; null or shorter input throws
		// CheckedWrapperException.
		if (message != null && message.length >= 5) {

			type = message[0];

			byte[] sourceBytes = new byte[2];
			sourceBytes[0] = message[1];
			sourceBytes[1] = message[2];
			sourceId = ByteCodec.bytesToShort(sourceBytes);

			byte[] targetBytes = new byte[2];
			targetBytes[0] = message[3];
			targetBytes[1] = message[4];
			targetId = ByteCodec.bytesToShort(targetBytes);

			// A header-only message of exactly five bytes leaves payload null rather than empty.
			if (message.length > 5)
				payload = Arrays.copyOfRange(message, 5, message.length);
		} else {
			throw new CheckedWrapperException(PUASCompiledAt.j(""));
		}
	}

	// Implied no wire-frame identity
	public MessageFrame(byte type) {
		this.type = type;
		this.sourceId = 0;
		this.targetId = 0;
	}

	public MessageFrame(byte type, short source, short target) {
		this.type = type;
		this.sourceId = source;
		this.targetId = target;
	}

	// No header
	public byte[] getPayload() {
		return payload;
	}

	// Attach header to a local frame (without + 5 Type&Id)
	public byte[] attachHeader(byte content[]) {

		byte[] headerBytes = headerBytes();
		byte[] whole = FileUtils2.joinBytes(headerBytes, content);

		return whole;
	}

	public byte[] stripHeader(byte[] message) {
		return Arrays.copyOfRange(message, 5, message.length - 1);
	}

	// Type byte followed by the source and target ids
	public byte[] headerBytes() {

		byte[] header = new byte[5];

		header[0] = this.type;

		// Only the first two bytes of each encoding are written, matching the two bytes the
		// parsing constructor reads for each id.
		byte[] encId = ByteCodec.shortToBytes(this.sourceId);
		header[1] = encId[0];
		header[2] = encId[1];

		byte[] encTargetId = ByteCodec.shortToBytes(this.targetId);
		header[3] = encTargetId[0];
		header[4] = encTargetId[1];

		return header;
	}

}
