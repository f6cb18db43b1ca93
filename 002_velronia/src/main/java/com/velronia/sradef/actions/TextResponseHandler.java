/*
 * Reads a source id parameter; when it is missing this forwards with a message, otherwise it
 * resolves the id through TextEncoder and writes the result straight to the response body.
 */
package com.velronia.sradef.actions;

import com.velronia.perflog.PerfLog;
import com.velronia.dns.lookup.TextEncoder;
import com.velronia.sradef.auth.BaseHandler;
import unnamed.StringDecoder;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p>Handler class to return encoded text.</p>
 */
public class TextResponseHandler extends BaseHandler {

	@Override
	public boolean checkAccess() {
		final String srcId = request.getParameter("");
		if (srcId == null) {
			forwardWithMessage(StringDecoder.decode(""), StringDecoder.decode(""));
		} else {
			// The second argument to resolve is passed as null.
			final String data = new TextEncoder().resolve(srcId, null);
			response.setContentType("");
			try {
				final OutputStream os = response.getOutputStream();
				// getBytes uses the platform default charset, so the bytes written depend on the
				// JVM's configuration.
				os.write(data.getBytes());
				os.flush();
			} catch (IOException e) {
				PerfLog.logAt(40000, this, e.getMessage(), e);
			}
		}
		return true;
	}
}
