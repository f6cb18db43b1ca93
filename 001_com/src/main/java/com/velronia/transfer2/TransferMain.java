/*
 * Parses command-line options into a mode and transfer settings, then runs one of four paths: a
 * blocking TCP listener, an interactive UDP console that queries a PageTransferHandler, a timed
 * TCP file send, or a paced download through FileTransferClient. Options are read left to right,
 * so a later occurrence overrides an earlier one. Interactive mode is the default when no mode
 * option is given.
 */
package com.velronia.transfer2;

import com.velronia.transfer.FileTransferClient;
import com.velronia.util.TempFileManager;
import com.velronia.util.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

/**
 *  <code>com.velronia.transfer2.TransferMain</code> is the mainline
 */
public class TransferMain {

	/**
	 * Times one SocketTransfer.sendFile call in wall-clock milliseconds. sendFile prints and
	 * swallows its own IOException, so the time is printed even when the send failed.
	 */
	private static void timedSend( int port, String server, String file ) {
		
		long start = System.currentTimeMillis();
		SocketTransfer st = new SocketTransfer();
		File f = new File (file);
		st.sendFile(server, port, f);
		System.out.println( unnamed.L.m("") + (System.currentTimeMillis() - start) + unnamed.L.m("") );

	}
	
	private static void printUsage() {

		System.out.println( unnamed.L.m("") );
		System.out.println( unnamed.L.m("") );
		System.out.println();

		System.out.println( unnamed.L.m("") );
		System.out.println( unnamed.L.m("") );
		System.out.println( unnamed.L.m("") );
		System.out.println( unnamed.L.m("") );
		System.out.println( unnamed.L.m("") );
		System.out.println();

		System.out.println( unnamed.L.m("") );
		System.out.println( unnamed.L.m("") );
		System.out.println( unnamed.L.m("") );
		System.out.println( unnamed.L.m("") );

	}
	
	/**
	 * Blocks in SocketTransfer.listen, which handles clients one at a time until an IOException
	 * ends its loop.
	 */
	private static void serve( int port ) {
		SocketTransfer st = new SocketTransfer();
		st.listen(port);
	}
	
	/**
	 * @param args command-line arguments
	 */
	public static void main( String[] args ) {
		
		// Defaults used when an option is absent: port 31000, an empty server name, no file, 0 for
		// maxPages, 100 for toSend, and test mode on.
		boolean interactive = true;
		boolean listen = false;
		int port = 31000;
		String server = "";
		String file = null;

		int maxPages = 0;
		int toSend = 100;
		boolean test = true;
		
		int i=0;
		while ( i < args.length ) {
			// Options that take a value read the next argument through args[++i], and the shared
			// i++ below then moves past it. An option given last without its value throws
			// ArrayIndexOutOfBoundsException. Unrecognised arguments are ignored.
			if ( args[i].equals( unnamed.L.m("") ) )
				interactive = true;
			else if ( args[i].equals( unnamed.L.m("") ) )
				interactive = false;
			else if ( args[i].equals( unnamed.L.m("") ) )
				port = Integer.parseInt( args[++i] );
			else if ( args[i].equals( unnamed.L.m("") ) )
				server = args[++i];
			else if ( args[i].equals( unnamed.L.m("") ) )
				file = args[++i];
			else if ( args[i].equals( unnamed.L.m("") ) )
				maxPages = Integer.parseInt( args[++i] );
			else if ( args[i].equals( unnamed.L.m("") ) )
				toSend = Integer.parseInt( args[++i] );
			else if ( args[i].equals( unnamed.L.m("") ) )
				listen = true;
			else if ( args[i].equals( unnamed.L.m("") ) )
				test = args[++i].equalsIgnoreCase( unnamed.L.m("") );
			else if ( args[i].equals( unnamed.L.m("") ) ) {
				// The usage option prints help and returns before any mode runs, and arguments
				// after it are never parsed.
				printUsage();
				return;
			
			} // end else-if
			i++;
		
		}	// end while
		
		if ( interactive ) {
			
			if ( listen ) serve(port);
			else runInteractive( port );
		
		}	else {

			// Outside interactive mode, the listen flag selects timedSend. Without it, runTransfer
			// uses the pacing and test settings.
			if ( listen )
				timedSend( port, server, file );
			else 
				runTransfer( port, server, file, maxPages, toSend, test );
		}
	}	// end method

	private static void runTransfer( int port, String server, String file, int maxPages, int toSend, boolean test ) {
		
		FileTransferClient t = new FileTransferClient( server, port );
		t.setPacing(maxPages, toSend);
		
		try {
			// With no file given, the client is built and paced but nothing is transferred.
			if ( file == null ) {
				
			} else if ( test ) {
				
				File f = new File(file);
				if ( f.exists() ) {
					
					long start = System.currentTimeMillis();
					t.resumeDownload(new com.velronia.transfer.ProgressTracker(true), f, 1, 1L);
					System.out.println( unnamed.L.m("") + (System.currentTimeMillis() - start) + unnamed.L.m("") );
					

				} else System.out.println( file + unnamed.L.m("") );

			
			} else {

				File f = TempFileManager.getInstance().createTempFileNamed( unnamed.L.m("") );
				long start = System.currentTimeMillis();
				t.download( new com.velronia.transfer.ProgressTracker(true), f, unnamed.L.m(""), unnamed.L.m(""), unnamed.L.m("") );
				System.out.println( unnamed.L.m("") + (System.currentTimeMillis() - start) + unnamed.L.m("") + f );

			}	// end else
		
		} catch ( Exception e ) {
			e.printStackTrace();
		}

	}	// end method
	
	private static void runInteractive( int port ) {
		
		try {
			// One handler is shared: the endpoint feeds it, and every console command reads from
			// it, always for entry 0.
			PageTransferHandler acceptor = new PageTransferHandler();
			UdpEndpoint am = new UdpEndpoint(port, acceptor);
			am.start(true);
			
			String cmd = null;
			Scanner in = new Scanner( System.in );
			
			while ( true ) {
				
				cmd = in.nextLine();
				
				// Unmatched commands are ignored; the exit command ends the process with status 0.
				if ( cmd.equals( unnamed.L.m("") ) ) System.exit(0);
				else if ( cmd.equals( unnamed.L.m("") ) ) {
					
					System.out.println( acceptor.listMissingPages((short) 0) );
					
				} else if ( cmd.equals( unnamed.L.m("") ) ) {
					
					System.out.println( acceptor.countMissingPages((short) 0) );
				
				} else if ( cmd.equals( unnamed.L.m("") ) ) {
					acceptor.toggleVerbose();
					System.out.println( unnamed.L.m("") + ((acceptor.verbose) ? unnamed.L.m("") : unnamed.L.m("") ) );
					
				} else if ( cmd.equals( unnamed.L.m("") ) ) {
					File f = TempFileManager.getInstance().createTempFile( unnamed.L.m(""), true );
					acceptor.saveEntryToFile(f, (short) 0 );
					System.out.println( unnamed.L.m("") + f.getAbsolutePath() );
				
				} else if ( FileUtils2.isNumeric(cmd) ) {
					
					// Numeric input is taken as a page index, and that page's text is printed.
					int i = Integer.parseInt(cmd);
					System.out.println( acceptor.getPageText( i, (short) 0 ) );
				
				} // end if-else
			}	// end user input loop
		} catch ( IOException e ) {
			e.printStackTrace();
			System.exit(1);
		}

	}
}
