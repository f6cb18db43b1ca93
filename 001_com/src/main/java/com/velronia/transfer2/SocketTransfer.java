package com.velronia.transfer2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 *  <code>com.velronia.transfer2.SocketTransfer</code> implements the TCP version 
 *  of file transfer. 
 */
public class SocketTransfer {
	
	/**
	 * Sends a file to the server
	 * @param String host of the destination server
	 * @param int destination port
	 * @param File to send 
	 */
	public void sendFile( String host, int port, File f ) {
		
		try {
			Socket s = new Socket( host, port );
			System.out.println( unnamed.L.m("") );
			SocketPipe sp = new SocketPipe(s);
			sp.sendFile(f);
			s.close();
		} catch ( IOException e1) {
			e1.printStackTrace();
			return;
		}
	}

	/**
	 * Listen for client requests 
	 * @param int specifying on which port we are listening
	 */
	public void listen(int port) {
		ServerSocket ss = null;
		try {
			ss = new ServerSocket(port);
			System.out.println( unnamed.L.m("") + port + unnamed.L.m("") );
			while( true ) {
			
				Socket clientS = ss.accept();
				System.out.println( unnamed.L.m("") + clientS.getInetAddress() );
				OutputStream baos = OutputStream.nullOutputStream();
				SocketPipe sp = new SocketPipe(clientS);
				sp.receiveTo(baos);
				clientS.close();
	
			}	// end loop

			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if ( ss != null )
					ss.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
}	// end class
