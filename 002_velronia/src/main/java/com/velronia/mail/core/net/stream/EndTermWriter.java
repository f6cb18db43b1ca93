package com.velronia.mail.core.net.stream;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes SMTP message data: every line break becomes CRLF, a period at the start of a line is
 * doubled, and close() ends the data with a line holding a single period. The writer below is
 * flushed, not closed.
 */
public final class EndTermWriter extends Writer {

	private static final int NOTHING = 0;
	private static final int LAST_WAS_CR = 1;
	private static final int LAST_WAS_NEWLINE = 2;

	private final Writer out;

	private int state = LAST_WAS_NEWLINE;

	public EndTermWriter(Writer out) {
		super(out);
		this.out = out;
	}

	@Override
	public void write(int ch) throws IOException {
		synchronized (lock) {
			switch (ch) {
			case '\r':
				state = LAST_WAS_CR;
				out.write('\r');
				return;
			case '\n':
				if (state != LAST_WAS_CR) {
					out.write('\r');
				}
				out.write('\n');
				state = LAST_WAS_NEWLINE;
				return;
			case '.':
				if (state == LAST_WAS_NEWLINE) {
					out.write('.');
				}
				// fall through
			default:
				state = NOTHING;
				out.write(ch);
			}
		}
	}

	@Override
	public void write(char[] buffer, int offset, int length) throws IOException {
		synchronized (lock) {
			while (length-- > 0) {
				write(buffer[offset++]);
			}
		}
	}

	@Override
	public void flush() throws IOException {
		synchronized (lock) {
			out.flush();
		}
	}

	@Override
	public void close() throws IOException {
		synchronized (lock) {
			if (state == LAST_WAS_CR) {
				out.write('\n');
			} else if (state != LAST_WAS_NEWLINE) {
				out.write("\r\n");
			}
			out.write(".\r\n");
			out.flush();
		}
	}
}
