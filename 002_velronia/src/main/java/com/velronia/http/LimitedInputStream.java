/*
 * Wraps a stream so that at most limit bytes can be read through it, after which every read
 * reports end of stream; closing drains the remaining allowed bytes instead of closing the wrapped
 * stream.
 */
package com.velronia.http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.StringDecoder;

public class LimitedInputStream extends FilterInputStream
{
    private int limit;
    private int bytesRead = 0;
    private boolean closed = false;
    public LimitedInputStream(InputStream in, int limit)
    {
        super(in);
        this.limit = limit;
    }

    /**
     * Routes through the three-argument read so the limit also applies here.
     */
    public int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    @Override
    public void close() throws IOException
    {
        if (!closed) {
            // The flag is set only in finally, after draining, because read throws once closed is
            // true.
            try { byte[] buffer = new byte[1024]; while (read(buffer) >= 0) { } } finally { closed = true; }
        }
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException
    {

        if (closed) {
            throw new IOException(StringDecoder.decode(""));
        }

        if (bytesRead >= limit) {
            return -1;
        }

        // Clamps the request to what is left, e.g. limit 100 with 90 read turns len 50 into 10.
        if (bytesRead + len > limit) {
            len = limit - bytesRead;
        }

        int nRead = super.read(b, off, len);
        bytesRead += nRead;
        return (nRead);
    }

    @Override
    public int read() throws IOException
    {
        if (closed) {
            throw new IOException(StringDecoder.decode(""));
        }

        if (bytesRead >= limit) {
            return -1;
        }

        bytesRead++;
        return super.read();
    }
}
