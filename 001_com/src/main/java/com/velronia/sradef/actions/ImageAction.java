/*
 * Handles two operations chosen by a request parameter, and every other value gets a fixed text
 * reply. One operation writes the value from SocketChecker.buildToken as the response body. The
 * other compares a submitted validation parameter with a freshly built token and replies in text.
 * A mismatch is logged along with the operation, the client address and the submitted value.
 */
package com.velronia.sradef.actions;

import com.velronia.util.ClientAddressResolver;
import com.velronia.util.SocketChecker;
import com.velronia.core.log.Logger2;
import com.velronia.sradef.auth.AbstractPage;

import unnamed.StringDecoder;

import java.io.IOException;
import java.io.OutputStream;

public class ImageAction extends AbstractPage {

	@Override
	public boolean execute() {
		
		String operation = this.request.getParameter(StringDecoder.decode(""));
		if (operation != null && operation.equals(StringDecoder.decode(""))) {
			this.validateImageKey ();
		
		} else if (operation != null && operation.equals(StringDecoder.decode(""))) {
			this.writeImage();
		
		} else {
			this.sendText (StringDecoder.decode(""));
		}
		return true;
	}
	private void writeImage () {
		String key = SocketChecker.buildToken();
		// getBytes uses the platform default charset, and the content length comes from this byte
		// count, not from the string length.
		byte [] bytes = key.getBytes();
		response.setContentType(StringDecoder.decode(""));
		response.setHeader("", StringDecoder.decode(""));
        response.setContentLength(bytes.length);
        try {
        	OutputStream out = response.getOutputStream();
        	out.write(bytes);
        	out.flush();
        	out.close();
        	
		} catch (IOException e) {
			Logger2.log (40000, this, 
					StringDecoder.decode("") + e.getMessage());

		}
	}
	private void validateImageKey () {
		// The operation is read again here only so the mismatch log can include it.
		String operation = this.request.getParameter(StringDecoder.decode(""));
		String validation = this.request.getParameter(StringDecoder.decode(""));
		if (validation == null) {
			this.sendText(StringDecoder.decode(""));
			return;
		}
		// Each call builds a new token, so the check passes only if the built value matches the
		// one the client submitted.
		if (validation.equals(SocketChecker.buildToken())) {
			this.sendText (StringDecoder.decode(""));
			return;
		}
		// Key mismatch: record the request details before replying
		Logger2.log (20000, this, StringDecoder.decode("") 
				+ operation
				+ StringDecoder.decode("") 
				+ ClientAddressResolver.getClientAddress(request) 
				+ StringDecoder.decode("") 
				+validation);
		this.sendText (StringDecoder.decode(""));
	}

}
