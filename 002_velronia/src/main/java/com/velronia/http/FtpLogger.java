package com.velronia.http;

import com.velronia.perflog.PerfLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import unnamed.StringDecoder;

class FtpLogger
{
    private static final String ENCODING = "";
    /**
    * This method determines if logging is enabled. This is helpful if there
    * is an expensive operation that the user only wants to do if we are in
    * debug mode.
    */
    public final static boolean isLoggingEnabled()
    {
        return PerfLog.isDebugEnabled2("");
    }

    /**
     * Log a range of received bytes.
     *
     * @param bytes the data
     * @param offset The parameter specifies the start off set in the data
     * array at which the data is written.
     * @param limit The parameter specifies the maximum number of bytes to write.
     * @throws IOException
     */
    public final static void logReceivedBytes(byte[] bytes, int offset, int limit) throws IOException
    {
        if (bytes == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(bytes, offset, limit);
        logStream(StringDecoder.decode(""), bais);
    }

    /**
     * Writes to the log an array of bytes that was received.
     * @param data the data
     * @throws IOException
     */
    public final static void logReceivedBytes(byte[] data) throws IOException
    {
        if (data == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        ByteArrayInputStream bos = new ByteArrayInputStream(data);
        logStream(StringDecoder.decode(""), bos);
    }

    /**
     * Log a stream of bytes that was received.
     * @param mimestream the stream
     * @throws IOException
     */
    public final static void logReceivedStream(InputStream mimestream) throws IOException
    {
        if (mimestream == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        logStream(StringDecoder.decode(""), mimestream);
    }

    /**
     * Log a single received byte.
     * @param b the byte
     * @throws IOException
     */
    public final static void logReceivedByte(int b) throws IOException
    {
        byte[] bytes = new byte[] { (byte)b };
        logReceivedBytes(bytes);
    }

    /**
     * Log a range of sent bytes, given by their offset and limit.
     * @param data the data
     * @param off the start offset
     * @param limit the maximum number of bytes
     * @throws IOException
     */
    public final static void logSentBytes(byte[] data, int off, int limit) throws IOException
    {
        if (data == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }
        ByteArrayInputStream bos = new ByteArrayInputStream(data, off, limit);
        logStream(StringDecoder.decode(""), bos);
    }

    /**
     * Writes to the log an array of bytes that was sent.
     * @param data the data
     * @throws IOException
     */
    public final static void logSentBytes(byte[] data) throws IOException
    {
        if (data == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        ByteArrayInputStream bos = new ByteArrayInputStream(data);
        logStream(StringDecoder.decode(""), bos);
    }

    /**
     * log the sent stream.
     * @param mimestream the stream
     * @throws IOException
     */
    public final static void logSentStream(InputStream mimestream) throws IOException
    {
        if (mimestream == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        logStream(StringDecoder.decode(""), mimestream);
    }

    /**
     * Log text that was sent.
     * @param data the text
     * @throws IOException
     */
    public final static void logSentText(String data) throws IOException
    {
        if (data == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        logSentBytes(data.getBytes());
    }

    /**
     * Log a single sent byte.
     * @param b the byte
     * @throws IOException
     */
    public final static void logSentByte(int b) throws IOException
    {
        byte[] bytes = new byte[] { (byte)b };
        logSentBytes(bytes);
    }

    /**
     * Log the received text.
     * @param data the text
     * @throws IOException
     */
    public final static void logReceivedText(String data) throws IOException
    {
        if (data == null) {
            throw new IllegalArgumentException(StringDecoder.decode(""));
        }

        logReceivedBytes(data.getBytes());
    }

    // Logs the stream line by line, each line starting with the prefix
    private static void logStream(String prefix, InputStream inputstream) throws IOException
    {
        InputStreamReader  isrr = null;
        try
        {
            isrr = new InputStreamReader(inputstream, ENCODING);
        }
        catch (UnsupportedEncodingException _ex)
        {
            isrr = new InputStreamReader(inputstream);
        }

        int incoming;
        StringBuffer hex = new StringBuffer();
        while ((incoming = isrr.read()) != -1) {
            if (incoming == 13) {
                hex.append(StringDecoder.decode(""));
            }
            else if (incoming == 10) {
                hex.append(StringDecoder.decode(""));
                hex.insert(0, "");
                hex.insert(0, prefix);
                PerfLog.logAt(10000, "", hex.toString());
                hex.setLength(0);
            }
            else {
                if (incoming < 32 || incoming > 127) { //non printable
                    hex.append(StringDecoder.decode(""));
                    hex.append(Integer.toHexString(incoming));
                    hex.append(StringDecoder.decode(""));
                } else {
                    hex.append((char) incoming);
                }
            }
        }

        if (hex.length() > 0) {
            hex.append("");
            hex.insert(0, "");
            hex.insert(0, prefix);
            PerfLog.logAt(10000, "", hex.toString());
        }
    }
}
