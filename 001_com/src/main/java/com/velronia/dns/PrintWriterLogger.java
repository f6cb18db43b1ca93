package com.velronia.dns;

import java.io.PrintWriter;

/**
 * This class logs the message to a print writer. 
 */
public class PrintWriterLogger implements StatusListener {
	private PrintWriter printWriter;

	@Override
	public void onStatus(StatusEvent event) {
		printWriter.print( event.getDetail());
		printWriter.flush();
	}

	@Override
	public void log(StatusEvent event) {
		printWriter.print( event.getDetail());
		printWriter.flush();
	}

	/**
	 * Constructs a logger
	 * @param printWriter
	 */
	public PrintWriterLogger( PrintWriter printWriter){
		this.printWriter = printWriter;
	}
}
