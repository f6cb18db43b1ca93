package com.velronia.ldap;

import com.velronia.core.log.Logger2;
import unnamed.StringDecoder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * A socket factory that checks certificates against the platform's default trust store.
 */
public class TrustingSocketFactory extends SSLSocketFactory {
   
	private SSLSocketFactory delegate;
    
	/**
	 * Calls delegate method
	 */
	@Override
	public Socket createSocket(String address, int port, InetAddress local, int localPort) throws IOException, UnknownHostException {
		return this.delegate.createSocket(address, port, local, localPort);
	}
    
	/**
	 * Calls delegate method
	 */
	@Override
	public String[] getSupportedCipherSuites() {
		return this.delegate.getSupportedCipherSuites();
	}
    
	/**
	 * Calls delegate method
	 */
	@Override
	public String[] getDefaultCipherSuites() {
		return this.delegate.getDefaultCipherSuites();
	}
    
	/**
	 * Calls delegate method
	 */
	@Override
	public Socket createSocket(InetAddress address, int port) throws IOException {
		return this.delegate.createSocket(address, port);
	}
    
	/**
	 * Obtain an instance of the socket factory
	 */
	public static SocketFactory getInstance() {
		return new TrustingSocketFactory();
	}
    
	/**
	 * Calls delegate method
	 */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return this.delegate.createSocket(socket, host, port, autoClose);
	}

	/**
	 * Default constructor 
	 */
	public TrustingSocketFactory() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
        	context.init(null, null, new SecureRandom());
        	this.delegate = context.getSocketFactory(); 
    	} catch (Exception e) {
    		Logger2.log(40000, this, StringDecoder.decode("")+e.getMessage());
    	}
	}
	
	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		try {
			return this.delegate.createSocket(host, port);
		} catch (UnknownHostException e) {
			Logger2.log(40000, this, StringDecoder.decode("")+e.getMessage());
			throw e;
		} catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.decode("")+e.getMessage());
			throw e;
		}
	}

	/**
	 * Calls delegate method
	 */
	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return this.delegate.createSocket(address, port, localAddress, localPort);
	}
}
