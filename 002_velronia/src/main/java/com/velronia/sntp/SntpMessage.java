package com.velronia.sntp;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SntpMessage 
{
	public byte mode = 0;
	public byte version = 3;
	public short stratum = 0;
	
	public byte poll = 0;
	public byte precision = 0;
	public byte leapIndicator = 0;
	
	public double rootDelay = 0;
	public double rootDispersion = 0;
	public byte[] referenceId = new byte[4];
	
	public double referenceTimestamp = 0;
	public double originateTimestamp = 0;
	public double receiveTimestamp = 0;
	public double transmitTimestamp = 0;
	
	public SntpMessage(byte[] data)
	{
		// Parse first byte
		leapIndicator = (byte) ((data[0] >> 6) & 0x3);
		version = (byte) ((data[0] >> 3) & 0x7);
		mode = (byte) (data[0] & 0x7);

		// Extract values
		stratum = SntpMessage.unsignedByte(data[1]);
		poll = data[2];
		precision = data[3];
		rootDelay = 256 * data[4] + unsignedByte(data[5]) + unsignedByte(data[6]) / 256.0 + unsignedByte(data[7]) / 65536.0;
		rootDispersion = 256 * unsignedByte(data[8]) + unsignedByte(data[9]) + unsignedByte(data[10]) / 256.0 + unsignedByte(data[11]) / 65536.0;
		referenceId[0] = data[12];
		referenceId[1] = data[13];
		referenceId[2] = data[14];
		referenceId[3] = data[15];
		referenceTimestamp = readTimestamp(data, 16);
		originateTimestamp = readTimestamp(data, 24);
		receiveTimestamp = readTimestamp(data, 32);
		transmitTimestamp = readTimestamp(data, 40);
	}
	
	// Client request (mode 3) stamped with the current time
	public SntpMessage()
	{
		this.mode = 0x03;
		transmitTimestamp = (System.currentTimeMillis() / 1000.0) + 2208988800.0;
	}
	
	public byte[] toBytes()
	{
		// Create a byte array with all values
		byte[] data = new byte[48];
		data[0] = (byte) (leapIndicator << 6 | version << 3 | mode);
		data[1] = (byte) stratum;
		data[2] = (byte) poll;
		data[3] = (byte) precision;
		
		// root delay is a signed 16.16-bit FP, in Java an int is 32-bits
		int l = (int) (rootDelay * 65536.0);
		data[4] = (byte) ((l >> 24) & 0xFF);
		data[5] = (byte) ((l >> 16) & 0xFF);
		data[6] = (byte) ((l >> 8) & 0xFF);
		data[7] = (byte) (l & 0xFF);
		
		// root dispersion is an unsigned 16.16-bit FP, in Java there are no
		// unsigned primitive types, so we use a long which is 64-bits
		long ul = (long) (rootDispersion * 65536.0);
		data[8] = (byte) ((ul >> 24) & 0xFF);
		data[9] = (byte) ((ul >> 16) & 0xFF);
		data[10] = (byte) ((ul >> 8) & 0xFF);
		data[11] = (byte) (ul & 0xFF);
		
		data[12] = referenceId[0];
		data[13] = referenceId[1];
		data[14] = referenceId[2];
		data[15] = referenceId[3];
		
		// Reference Timestamp
		writeTimestamp(data, 16, referenceTimestamp);
		
		// Originate Timestamp
		writeTimestamp(data, 24, originateTimestamp);
		
		// Receive Timestamp
		writeTimestamp(data, 32, receiveTimestamp);
		
		// Transmit Timestamp
		writeTimestamp(data, 40, transmitTimestamp);
		
		return data;
	}

    /**
     * Get the contents of this packet as a readable string for debugging
     */
    @Override
    public String toString()
    {
    	DecimalFormat df = new DecimalFormat(unnamed.StringDecoder.decode(""));
    	String s = "";
    	
    	s += unnamed.StringDecoder.decode("") + leapIndicator + "\n";
    	s += unnamed.StringDecoder.decode("") + version + "\n";
    	s += unnamed.StringDecoder.decode("") + mode + "\n";
    	s += unnamed.StringDecoder.decode("") + stratum + "\n";
    	s += unnamed.StringDecoder.decode("") + poll + "\n";
    	s += unnamed.StringDecoder.decode("") + precision; double sq = Math.pow(2.0, precision); s += unnamed.StringDecoder.decode("") + df.format(sq) + unnamed.StringDecoder.decode(""); 
    	s += unnamed.StringDecoder.decode("");
    	s += new DecimalFormat(unnamed.StringDecoder.decode("")).format(rootDelay * 1000) + unnamed.StringDecoder.decode("");
    	s += unnamed.StringDecoder.decode("");
    	s += new DecimalFormat(unnamed.StringDecoder.decode("")).format(rootDispersion * 1000) + unnamed.StringDecoder.decode("");
    	s += unnamed.StringDecoder.decode("");
    	s += referenceIdToString(referenceId, stratum, version) + "\n";
    	
    	// Reference Timestamp
    	s += unnamed.StringDecoder.decode("");
    	s += timestampToString(referenceTimestamp) + "\n";
    	
    	// Originate Timestamp
    	s += unnamed.StringDecoder.decode("");
    	s += timestampToString(originateTimestamp) + "\n";
    	
    	// Receive Timestamp
    	s += unnamed.StringDecoder.decode("");
    	s += timestampToString(receiveTimestamp) + "\n";
    	
    	// Transmit Timestamp
    	s += unnamed.StringDecoder.decode("");
    	s += timestampToString(transmitTimestamp);
    	
        return s;
    }
	
    /**
     * Return the transmit time in milliseconds without the fractional component
     */
    public long getTransmitTimeMillis()
    {
    	if(transmitTimestamp == 0)
    		return 0;
    	return (long) ((transmitTimestamp - 2208988800.0) * 1000);
    }
    
    public static double readTimestamp(byte[] s, int pos)
    {
        double r = 0.0;
        int i = 0;
        for (i = 0; i < 8; i++)
            r += unsignedByte(s[pos + i]) * Math.pow(2, (3 - i) * 8);
        return r;
    }
    
    public static void writeTimestamp(byte[] d, int pos, double value)
    {
        int i = 0;
        for (i = 0; i < 8; i++)
        {
            double l = Math.pow(2, (3 - i) * 8.0);
            d[pos + i] = (byte) (value / l);
            value -= unsignedByte(d[pos + i]) * l;
        }
        
        // Set byte 7 of the array to a random value
        d[7] = (byte) (Math.random() * 255.0);
    }

    /**
     * Get a byte as an unsigned byte.
     *
     * @param b     byte to get as an unsigned byte.
     * @return      An unsigned byte in the form of a short.
     */
    public static short unsignedByte(byte b)
    {
        if ((b & 0x80) == 0x80) // If the high bit is set
            return (short) (128 + (b & 0x7f));
        
        return (short) b;
    }

    /**
     * Convert a byte array containing the "referenceId" field to a string for display purposes
     *
     *  @param referenceId  The referenceId field.
     *  @param stratum      The stratum.
     *  @param version      The NTP version number.
     *  @return             A string suitable for display.
     */
    public static String referenceIdToString(byte[] referenceId, short stratum, byte version)
    {
    	if (stratum == 0 || stratum == 1)
            return new String(referenceId);
    	
        if (version == 3)
            return unsignedByte(referenceId[0]) + unnamed.StringDecoder.decode("") + unsignedByte(referenceId[1]) + unnamed.StringDecoder.decode("")
                   + unsignedByte(referenceId[2]) + unnamed.StringDecoder.decode("") + unsignedByte(referenceId[3]);
        
        if (version == 4)
            return "" + (unsignedByte(referenceId[0]) / 256.0 + unsignedByte(referenceId[1]) / 65536.0
                         + unsignedByte(referenceId[2]) / (65536.0 * 256.0) + unsignedByte(referenceId[3]) / (65536.0 * 65536.0));

        return "";
    }
	
    /**
     * Convert a timestamp to a string.
     *
     * @param timestamp     The timestamp to convert to a string.
     * @return              A string representation of the timestamp.
     */
    public static String timestampToString(double timestamp)
    {
    	if(timestamp == 0)
    		return "";
    	
        String buf = new SimpleDateFormat(unnamed.StringDecoder.decode("")).
                         format(new Date((long) ((timestamp - 2208988800.0) * 1000)));
        buf +=  (new DecimalFormat(unnamed.StringDecoder.decode(""))).format(timestamp - (long) timestamp);
        
        return buf;
    }

}
