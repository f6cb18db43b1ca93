/*
 * A SocketServer that takes its handlers from the given factory and overrides only the prefix used
 * in its log output.
 */
package com.velronia.transfer2;

import com.velronia.callbacks.SocketHandlerFactory;
import com.velronia.console.SocketServer;

/**
 *  <code>com.velronia.transfer2.ProtocolDescriptor</code> 
 */
public class ProtocolDescriptor extends SocketServer {
	public ProtocolDescriptor(SocketHandlerFactory shf) {
		super(shf);
	}

	@Override
	public String getLogPrefix() {
		return unnamed.L.m("");
	}
}
