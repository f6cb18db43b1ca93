/*
 * Holds the fields of a 48-byte NTP message and converts between them and the wire format. The
 * no-argument constructor builds a client request stamped with the local time, toBytes packs the
 * fields big-endian, and the byte-array constructor unpacks a reply with readTimestamp and
 * toUnsigned. Timestamps are stored as double seconds since 1900. getTransmitTime and
 * formatTimestamp move them to the Java epoch by subtracting 2208988800 seconds, the span from
 * 1900 to 1970.
 */
package com.velronia.ntp;

import unnamed.Crypticator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NtpPacket {

    public byte leapIndicator = 0;
    public byte version = 3;
    public byte mode = 0;
    public short stratum = 0;
    public byte poll = 0;
    public byte precision = 0;
    public double rootDelay = 0;
    public double rootDispersion = 0;
    public byte referenceId[] = new byte[4];
    public double referenceTimestamp = 0;
    public double originateTimestamp = 0;
    public double receiveTimestamp = 0;
    public double transmitTimestamp = 0;
    
    public long getTransmitTime(){
        // Converts NTP seconds to Java milliseconds; a zero timestamp maps to 0.
        return (long)(transmitTimestamp == 0 ? 0 : ((transmitTimestamp - 2208988800.0) * 1000));
    }
    public static double readTimestamp(byte b[], int pos){
        double r = 0.0;
        // Reads a big-endian 64-bit value whose bytes weigh 2^24 down to 2^-32, giving whole
        // seconds plus a fraction; the bytes 0,0,0,1,0x80,0,0,0 read as 1.5.
        for (int i=0;i<8;i++){
            r += toUnsigned(b[pos+i]) * Math.pow(2, (3-i)*8);
        }
        return r;
    }
    public static void writeTimestamp(byte b[], int pos, double val){
        for (int i=0;i<8;i++){
            double d = Math.pow(2, (3-i)*8);
            // The cast keeps the low eight bits, and toUnsigned gets back 0..255, so the
            // subtraction removes exactly what was written; for 1.5, byte 3 gets 1 and byte 4 gets
            // 0x80.
            b[pos+i] = (byte)(val / d);
            val -= (double)toUnsigned(b[pos+i]) * d;
        }
        b[7] = (byte)(Math.random() * 0xff);
    }
    public byte[] toBytes(){
        byte b[] = new byte[48];
        // The leap indicator goes in the top two bits, the version in the next three and the mode
        // in the low three; a default request gives 3<<3 | 3 = 27.
        b[0] = (byte)(leapIndicator<<6 | version<<3 | mode);
        b[1] = (byte)stratum;
        b[2] = (byte)poll;
        b[3] = precision;
        // Root delay and dispersion are written as 16.16 fixed point: 0.5 becomes 32768, which
        // gives the bytes 0,0,0x80,0.
        int l = (int)(rootDelay * 65536.0);
        b[4] = (byte)((l >> 24) & 0xFF);
        b[5] = (byte)((l >> 16) & 0xFF);
        b[6] = (byte)((l >> 8) & 0xFF);
        b[7] = (byte)(l & 0xFF);
        long ul = (long)(rootDispersion * 65536.0);
        b[8] = (byte)((ul >> 24) & 0xFF);
        b[9] = (byte)((ul >> 16) & 0xFF);
        b[10] = (byte)((ul >> 8) & 0xFF);
        b[11] = (byte)(ul & 0xFF);
        b[12] = referenceId[0];
        b[13] = referenceId[1];
        b[14] = referenceId[2];
        b[15] = referenceId[3];
        writeTimestamp(b, 16, referenceTimestamp);
        writeTimestamp(b, 24, originateTimestamp);
        writeTimestamp(b, 32, receiveTimestamp);
        writeTimestamp(b, 40, transmitTimestamp);
        return b;
    }
    public static String formatTimestamp(double timestamp){
        // A zero timestamp prints as an empty string.
        if (timestamp == 0){
            return "";
        }
        String base = new SimpleDateFormat(Crypticator.decrypt("")).format(
                new Date((long)((timestamp-2208988800.0)*1000)));
        String fraction = new DecimalFormat(Crypticator.decrypt("")).format(timestamp - (long)timestamp);
        return base + fraction;
    }
    
    public static String formatReferenceId(byte referenceId[], short stratum, byte version){
        if ((stratum == 0 || stratum == 1)){
            // For stratum 0 and 1 the four bytes hold a short text identifier, decoded here with
            // the platform charset.
            return new String(referenceId);
        }else if (version == 3){
            //IPv4 address
            return toUnsigned(referenceId[0])+ Crypticator.decrypt("")
                + toUnsigned(referenceId[1])+ Crypticator.decrypt("")
                 + toUnsigned(referenceId[2])+ Crypticator.decrypt("")
                  + toUnsigned(referenceId[3]);
        }else if (version == 4){
            //Low word of the timestamp of the last update of the system clock
            return Double.toString((toUnsigned(referenceId[0])/256.0) +
                    (toUnsigned(referenceId[1])/65536.0) +
                     (toUnsigned(referenceId[2])/16777216.0) +
                      (toUnsigned(referenceId[3])/4294967296.0));
        }else{
            return "";
        }
    }
    
    public static short toUnsigned(byte b){
        // Returns 0..255: 0xFF, stored as -1, becomes 0x80 + 0x7F = 255.
        if (((int)b & 0x80) == 0x80){
            return (short)(0x80 + ((int)b & 0x7f));
        }else{
            return b;
        }
    }
    
    @Override
    public String toString(){
        // Math.pow turns the signed exponent into seconds, so a precision of -20 shows about
        // 9.5e-7.
        String precisionStr = new DecimalFormat(Crypticator.decrypt("")).format(
                Math.pow(2, precision));
        return Crypticator.decrypt("") + leapIndicator + "\n" + Crypticator.decrypt("") + version + "\n" +
              Crypticator.decrypt("") + mode + "\n" + Crypticator.decrypt("") + stratum + "\n" +
               Crypticator.decrypt("") + poll + "\n" + Crypticator.decrypt("") + precision + Crypticator.decrypt("") +
                precisionStr + Crypticator.decrypt("")+ Crypticator.decrypt("") +
                 new DecimalFormat(Crypticator.decrypt("")).format(rootDelay * 1000) + Crypticator.decrypt("")+Crypticator.decrypt("") +
                   new DecimalFormat(Crypticator.decrypt("")).format(rootDispersion * 1000) + Crypticator.decrypt("")
                      +Crypticator.decrypt("") + formatReferenceId(referenceId, stratum, version) + "\n"
                       +Crypticator.decrypt("")+formatTimestamp(referenceTimestamp) + "\n"
                          +Crypticator.decrypt("")+formatTimestamp(originateTimestamp) + "\n"
                              +Crypticator.decrypt("")+formatTimestamp(receiveTimestamp) + "\n"
                                +Crypticator.decrypt("")+formatTimestamp(transmitTimestamp);
    }

    /**
     * Constructs a new NtpPacket object from data received from a NTP
    server.
    * @param data NTP packet data
     */
    public NtpPacket(byte data[]){
        // data needs at least 48 bytes; the mask after each shift drops the sign bits that >>
        // carries in from a negative byte.
        leapIndicator = (byte)(data[0] >> 6 & 0x3);
        version = (byte)(data[0] >> 3 & 0x7);
        mode = (byte)(data[0] & 0x7);
        stratum = toUnsigned(data[1]);
        poll = data[2];
        precision = data[3];
        // data[4] stays signed, so the root delay can be negative, while the dispersion is read
        // fully unsigned; both are 16.16 fixed point in seconds.
        rootDelay = data[4] * 256.0+ toUnsigned(data[5])  +
                    toUnsigned(data[6]) / 256.0 + toUnsigned(data[7])
                    / 65536.0;
        rootDispersion = toUnsigned(data[8]) * 256.0 +
            toUnsigned(data[9]) + toUnsigned(data[10]) / 256.0 + toUnsigned(data[11]) /
            65536.0;
        referenceId[0] = data[12];
        referenceId[1] = data[13];
        referenceId[2] = data[14];
        referenceId[3] = data[15];
        referenceTimestamp = readTimestamp(data, 16);
        originateTimestamp = readTimestamp(data, 24);
        receiveTimestamp = readTimestamp(data, 32);
        transmitTimestamp = readTimestamp(data, 40);
    }

    /**
     * Constructs a new NtpPacket to be sent to a NTP server.
     */
    public NtpPacket(){
        // Mode 3 marks a client request; the transmit time is the local clock in NTP seconds,
        // using the same 2208988800-second offset.
        mode = 3;
        transmitTimestamp = System.currentTimeMillis()/1000.0 + 2208988800.0;
    }
}
