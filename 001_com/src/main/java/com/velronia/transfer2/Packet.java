package com.velronia.transfer2;

import com.velronia.errors.ConfigException;
import com.velronia.util.ByteUtils;
import com.velronia.util.FileUtils2;

import java.util.Arrays;

import unnamed.StringDecoder;

public class Packet
{
	public static final byte TYPE_1 = 1;
	public static final byte TYPE_2 = 2;
	public static final byte TYPE_3 = 3;
	public static final byte TYPE_4 = 4;
	public static final byte TYPE_5 = 5;
	public static final byte TYPE_5_ALT = 5;
	public static final byte TYPE_6 = 6;
	public static final byte TYPE_7 = 7;
	public static final byte TYPE_8 = 8;
	public static final byte TYPE_9 = 9;
	public static final byte TYPE_10 = 10;
	public static final byte TYPE_11 = 11;
	public static final byte TYPE_12 = 12;
	
	public byte type;
    public short sequence;
    public short flags;
    public byte[] payload;

    public Packet (byte type, short sequence, short flags)
    {
        this.type = type;
        this.sequence = sequence;
        this.flags = flags;
    }

    public Packet (byte type)
    {
        this.type = type;
        this.sequence = 0;
        this.flags = 0;
    }
    
    // Header byte[0]    = type
    // Header byte[1,2]  = sequence
    // Header byte[3, 4] = flags
    public Packet (byte[] packet) throws ConfigException
    {
    	if (packet == null || packet.length < 5)
    		throw new ConfigException (StringDecoder.decode(""));
    	
        type = packet[0];
        byte[] sq = {packet[1], packet[2]};
        sequence = ByteUtils.bytesToShort (sq);
        byte[] fl = {packet[3], packet[4]};
        flags = ByteUtils.bytesToShort (fl);
        if (packet.length > 5)
        {
        	payload = Arrays.copyOfRange (packet, 5, packet.length);
        }
    }

    // Prepends this packet's header to the given data
    public byte[] wrapPayload (byte[] dataToSend)
    {
    	byte[] b = toBytes ();
    	return FileUtils2.concat (b, dataToSend);
    }
    
    public byte[] getPayload ()
    {
    	return payload;
    }
    
    public byte[] toBytes ()
    {
    	byte[] b = new byte[5];
    	b[0] = type;
    	byte[] seq = ByteUtils.shortToBytes(sequence);
        b[1] = seq[0];
        b[2] = seq[1];
        byte[] fl  = ByteUtils.shortToBytes(flags);
        b[3] = fl[0];
        b[4] = fl[1];
    	return b;
    }
    
	public byte[] stripHeader(byte[] encryptedPacket) 
	{
		return Arrays.copyOfRange (encryptedPacket, 5, encryptedPacket.length - 1);
	}
}
