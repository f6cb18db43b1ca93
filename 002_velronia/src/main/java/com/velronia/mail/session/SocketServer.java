package com.velronia.mail.session;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import unnamed.StringDecoder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;

/**
A SocketServer that runs on its own thread. Accept connection and then delegate real work
to SmtpSession.

*/
public class SocketServer {

	// Server socket
	private ServerSocket serverSocket = null;
	// Port
	private int port;
	// The host on which to bind
	private String bindAddress;
	// The flag to stop the thread that accepts connection
	private boolean stopRequested;
	// The thread that accepts connection
	private Thread serverThread;
	// The current status of this thread - running or stopped
	private int status;
	// Passed to each new session through setAuthEnabled
	private boolean verbose = true;
	private boolean secure;

	public boolean isVerbose() {		
		return verbose;
	}

	public SocketServer(boolean secure) {
		this.secure = secure;
	}

	public SocketServer() {
		this(false);
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_STOPPED = 2;

	public boolean startServer( final int port, final BaseHandler handler ) {
		return startBoundServer( port, null, handler );
	}

	private boolean openSocket( final BaseHandler handler, final boolean _secure ) {
		try { 
			ServerSocketFactory ssf;
			InetAddress localInetAddress = null;
			if( bindAddress!=null && bindAddress.trim().length() > 0 ) {
				if( FileUtils2.isValidAddress( bindAddress ) ) {
					try {
						localInetAddress = InetAddress.getByName( bindAddress );
					} catch( UnknownHostException ex2 ) {
						PerfLog.logAt( 40000, this, StringDecoder.decode( "" ) +  ex2.getMessage() );
					}
				}
			}
			if( _secure ) {
				ssf = SSLServerSocketFactory.getDefault();
			} else {
				ssf = ServerSocketFactory.getDefault();
			}
			serverSocket = ssf.createServerSocket( port, 10000, localInetAddress );	
			PerfLog.logAt( 20000, this, StringDecoder.decode( "" ) + port + ( _secure ? StringDecoder.decode( "" ) : "" ) );
			return true;
		} catch( IOException ex ) {
			PerfLog.logAt( 40000, this, StringDecoder.decode( "" ) + port );
			if( handler!=null ) {
				handler.error(   StringDecoder.decode( "" ) + port + 
						StringDecoder.decode( "" ) + FileUtils2.LINE_SEPARATOR + 
						StringDecoder.decode( "" ) + ex.getMessage() );
			}
			return false;
		}
	}

	public boolean startBoundServer( final int port, String bindAddress, final BaseHandler handler ) {

		this.port = port;
		this.bindAddress = bindAddress;

		if( !openSocket( handler, this.secure ) ) {
			return false;
		}

		Runnable runnable = new Runnable() {
			public void run() {
				acceptLoop( handler );
			}
		};
		serverThread = new Thread( runnable );
		serverThread.start();

		return true;
	}

	/**
	 * Starts a server on port 25 with a console handler, then stops it again.
	 * @param args
	 */
	public static void main( String[] args ) {
		SocketServer server = new SocketServer();
		server.startServer( 25, new com.velronia.mail.session.ConsoleHandler() );
		FileUtils2.dump( StringDecoder.decode( "" ), "" );
		server.stopServer();
		System.exit(0);
	}

	/**
	 * The accept loop
	 * @param handler 
	 */
	private void acceptLoop( BaseHandler handler ) {

		String hname;
		stopRequested = false;

		try {
			hname = System.getProperty( 
					StringDecoder.decode( "" ), InetAddress.getLocalHost().getHostName() );
			if( hname.indexOf( StringDecoder.decode( "" ) ) == -1 ) {
				hname += StringDecoder.decode( "" );
			}
		} catch (UnknownHostException ex) {
			hname = StringDecoder.decode( "" );
		}

		status = STATUS_RUNNING;
		while( !stopRequested ) {

			Socket clientSocket = null;

			if( Thread.interrupted() ) {
				PerfLog.logAt( 20000, this, StringDecoder.decode( "" ) );
				break;
			}

			try {
				clientSocket = serverSocket.accept();
			} catch( IOException e ) {
				if( !stopRequested ) {
					PerfLog.logAt( 20000, this, StringDecoder.decode( "" ) + e.getMessage() );
					continue;
				} else {
					// A stop was requested and the socket was closed. Throw away the exception
					break;
				}
			}

			// Hand the connection to a new session
			SmtpSession smtpSession = new SmtpSession( clientSocket, handler );
			smtpSession.setAuthEnabled( verbose );
			smtpSession.startSession();

		}

		PerfLog.logAt( 20000, this, StringDecoder.decode( "" ) );
		status = STATUS_STOPPED;
	}

	public boolean stopServer() {
		try {
			if( serverSocket == null ) {
				return true;
			}
			stopRequested = true;
			serverSocket.close();
			if( serverThread != null ) {
				serverThread.interrupt();
			}
			return true;
		} catch( IOException ex ) {
			PerfLog.logAt( 40000, this, StringDecoder.decode( "" ) ); 
			return false;
		}
	}

	public int getStatus() { return status; }

	public boolean isSecure() { return this.secure;	}

	public int getPort() {
		return port;
	}
}
