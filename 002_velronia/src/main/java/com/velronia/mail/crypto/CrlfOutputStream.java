package com.velronia.mail.crypto;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CrlfOutputStream extends FilterOutputStream {

    protected boolean endsWithCrlf = true;
    protected final static int
	inText = 0,
	afterCr = 1,
	lineStart = 2;
    protected int lineState = lineStart;

    public void terminateLine() throws IOException {
	// insure line ends in crlf
	if (lineState == inText) {
	    out.write('\r');
	    out.write('\n');
	    lineState = afterCr;
	}
    }

    @Override
    public void write(int singlechar) throws IOException {
	switch (singlechar) {
	    case '\r':
		out.write('\r');
		out.write('\n');
		endsWithCrlf = true;
		lineState = afterCr;
		break;
	    case '\n':
		// see if we need to insert a CR
		do {
		    if (lineState == afterCr) {
			// there was already a CR inserted
			break;
		    }
		    out.write('\r');
		    out.write('\n');
		    endsWithCrlf = true;
		} while (false); // only 1 pass through this loop
		lineState = lineStart;
		break;
	    default:
		out.write(singlechar);
		endsWithCrlf = false;
		lineState = inText;
		break;
	}
    }

    @Override
    public synchronized void write(byte[] b, int off, int len)
	throws IOException
    {
	// speedy write of block of bytes
	int start = off;
	for (int cur = off; cur < off + len; cur++) {
	    switch (b[cur]) {
		case '\r':
		    writeRaw(b, start, cur - start);
		    out.write('\r');
		    out.write('\n');
		    endsWithCrlf = true;
		    start = cur + 1;
		    lineState = afterCr;
		    break;
		case '\n':
		    do {
			if (lineState == afterCr) {
			    // there was already a CR inserted, so we must
			    // not be at real line start; ignore
			    break;
			}
			writeRaw(b, start, cur - start);
			out.write('\r');
			out.write('\n');
			endsWithCrlf = true;
		    } while (false); // only 1 pass through this loop
		    start = cur + 1;
		    lineState = lineStart;
		    break;
		default:
		    lineState = inText;
		    break;
	    }
	}
	if (off + len > start) {
	    writeRaw(b, start, off + len - start);
	    endsWithCrlf = false;
	}
    }

    public CrlfOutputStream(OutputStream out) {
        super(out);
    }

    protected void writeRaw(byte[] b, int off, int len) throws IOException {
	out.write(b, off, len);
    }
}
