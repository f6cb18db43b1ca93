/*
 * Listens on a TCP port (80 when no argument is given) and prints every line each client sends to
 * standard output. Connections are handled one after another on the main thread, so a client that
 * keeps its connection open holds up all later ones. Nothing is ever written back.
 */
package com.velronia.util;

import unnamed.StringDecoder;
import com.velronia.core.log.Logger2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * This class listens for connections and prints the request received to 
 * standard out.
 */
public class RequestDumpServer {


	public static void main(String[] args) {

		RequestDumpServer me = new RequestDumpServer();
		
		int port;
		if (args.length<1) {
			System.out.println(StringDecoder.decode(""));
			System.out.println( StringDecoder.decode("") );
			port = 80;
		} else {
			// A non-numeric argument makes parseInt throw NumberFormatException before the server
			// starts.
			port = Integer.parseInt(args[0]);
		}
		me.listen( port );

	}

	private void listen( int port ) {
		BufferedReader input;

		try {
			ServerSocket ss = new ServerSocket( port );
			while ( true ) {
				Socket s= ss.accept();
				InputStream in = s.getInputStream();
				// now read the content.
				input = new BufferedReader( new InputStreamReader (in) );			
				String request;
				while(( request = input.readLine() ) != null )
				{
					System.out.println( request );
				}
				// Closing the socket's input stream also closes the socket.
				in.close();  // close input stream
			}

		}
		catch (IOException e) {
			Logger2.log(40000, this, e.getMessage(), e );
		}
	}

}
