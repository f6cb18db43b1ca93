/*
 * SSLSocketFactory whose overridden socket-creation and cipher-suite methods each forward to a
 * delegate factory. The delegate comes from a TLS SSLContext built in the constructor. Only
 * createSocket(String, int) adds behaviour, logging failures before rethrowing them.
 */
package com.velronia.ldap;

import com.velronia.perflog.PerfLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class TrustAllSocketFactory extends SSLSocketFactory {
	  private SSLSocketFactory delegate;

	  @Override
	  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
	    return delegate.createSocket( host, port, localHost, localPort );
	  }
	  @Override
	  public Socket createSocket(InetAddress host, int port) throws IOException {
	    return delegate.createSocket( host, port );
	  }
	  /**
	   * Returns a new instance on each call, each with its own SSLContext.
	   */
	  public static SocketFactory createDefault() {
	    return new TrustAllSocketFactory();
	  }
	  /* (non-Javadoc)
	   * @see javax.net.SocketFactory#createSocket(java.lang.String, int)
	   */
	  @Override
	  public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
	    try {
           // Both catch blocks log the message and rethrow the same exception.
           // UnknownHostException is a subclass of IOException, so it must be caught first to
           // reach its own branch.
           return delegate.createSocket( host, port );
         } catch (UnknownHostException e) {
           PerfLog.logAt( 40000, this, unnamed.A.j("") + e.getMessage() );
           throw e;
         } catch (IOException e) {
           PerfLog.logAt( 40000, this, unnamed.A.j("") + e.getMessage() );
           throw e;
         }
	  }

	  /* (non-Javadoc)
	   * @see javax.net.SocketFactory#createSocket(java.net.Socket, java.lang.String, int, boolean)
	   */
	  @Override
	  public Socket createSocket(Socket arg0, String host, int port, boolean autoClose) throws IOException {
	    return delegate.createSocket(arg0, host, port, autoClose);
	  }

	  /* (non-Javadoc)
	   * @see javax.net.ssl.SSLSocketFactory#getDefaultCipherSuites()
	   */
	  @Override
	  public String[] getDefaultCipherSuites() {
	    return delegate.getDefaultCipherSuites();
	  }

	  /* (non-Javadoc)
	   * @see javax.net.ssl.SSLSocketFactory#getSupportedCipherSuites()
	   */
	  @Override
	  public String[] getSupportedCipherSuites() {
	    return delegate.getSupportedCipherSuites();
	  }
	  
	  public TrustAllSocketFactory() {
	    try {
	      SSLContext ctx;
	      ctx = SSLContext.getInstance( "TLS" );
	      // Null key-manager and trust-manager arrays make init use the installed providers'
	      // default managers.
	      ctx.init(null, null, new SecureRandom());
	      delegate = ctx.getSocketFactory();
	    } catch (Exception ex) {
	      PerfLog.logAt( 40000, this, unnamed.A.j("") + ex.getMessage() );
	    }
	  }
	/* (non-Javadoc)
	 * @see javax.net.SocketFactory#createSocket(java.net.InetAddress, int, java.net.InetAddress, int)
	 */
	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return delegate.createSocket( address, port, localAddress, localPort);
	}
}
