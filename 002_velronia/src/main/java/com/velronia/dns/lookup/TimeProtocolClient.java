package com.velronia.dns.lookup;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * A client for the Internet time protocol. Port 37. Time servers listen for connections on port 37 and then send back
 * a 32-bit value (without accepting any input) representing the time in seconds since January 1, 1900, 00:00 GMT. This
 * class provides a means of obtaining and converting this time value.
 * 
 */
public final class TimeProtocolClient extends AbstractSocket {

	/**
	 * Default time port as defined in rfc 868 <code>TIME_PORT</code>
	 */
	public static final int TIME_PORT = 37;

	/**
	 * The difference in seconds between the 1970 epoch used by Date and the 1900 epoch of the time protocol.
	 */
	public static final long NTP_EPOCH_OFFSET = (70L * 365L + 70L / 4L) * 86400L;

	/**
	 * Reads an unsigned 32-bit number representing the number of seconds since 00:00 on January 1, 1900 and returns
	 * the result. This method does not convert to the 00:00, January 1, 1970 epoch used by Date.
	 */
	public long readTimeSeconds() throws IOException {
		DataInputStream dstream;
		dstream = new DataInputStream(inputStream);
		return dstream.readInt() & 0xFFFFFFFFL;
		// & 0xFFFFFFFFL forces the 32-bit unsigned int to be a
		// 64-bit signed long.
	}

	/**
	 * Reads an unsigned 32-bit number from the time client connection and converts it into a Date object, which
	 * represents an absolute time in milliseconds since 00:00 on January 1, 1970.
	 */
	public Date readDate() throws IOException {

		return new Date((readTimeSeconds() - NTP_EPOCH_OFFSET) * 1000L);
	}

	/**
	 * Constructs a new time client with default connect port <code>TIME_PORT</code>.
	 */
	public TimeProtocolClient() {
		setConnectTimeout(TIME_PORT);
	}

}
