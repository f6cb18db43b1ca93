/*
 * Answers a page request with a report of server start time, current time and uptime. process
 * calls writeResponse, which sets the content type and then writes the report through a
 * PrintWriter onto the servlet output stream. An IOException is logged rather than thrown, and
 * process still returns true.
 */
package com.velronia.wefmanager.status;

import com.velronia.core.log.Logger2;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.cache.ShutdownManager;
import com.velronia.util.FileUtils2;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletOutputStream;

import unnamed.StringDecoder;

/*
 * Writes a status report with the start time, the current time and the uptime
 */
public class StatusPage extends AbstractPage{

	protected void writeResponse(){
		// Set before the output stream is fetched and written to, since headers cannot change once
		// the response is committed.
		response.setContentType( StringDecoder.decode( ""));

		boolean useOutputStream = true;
		PrintWriter pw = null;
		try{
			if( useOutputStream){
				ServletOutputStream out = response.getOutputStream();
				pw = new PrintWriter( out);
				writeReport( pw);
				// The PrintWriter buffers its output, so without this flush the report may never
				// reach the stream; the stream itself is left open for the container.
				pw.flush();
				
			}else{
				// 1. Write into a string writer
				StringWriter sw = new StringWriter();
				pw = new PrintWriter( sw);
				writeReport( pw);
				pw.flush();
				
				// 2. Get a string
				String content = sw.getBuffer().toString();
				// getBytes uses the platform default charset, so the length set below matches the
				// bytes actually written.
				byte[] bytes = content.getBytes();
				response.setContentLength( bytes.length);
				ServletOutputStream out = response.getOutputStream();
				out.write( bytes);
				out.flush();
			}
		}catch(IOException ex){
			// Logged with code 40000; the page still reports success.
			Logger2.log( 40000, this, ex.getMessage());
		}
	}

	@Override
	public boolean process() {
		writeResponse();
		return true;
	}
	
	protected void writeReport( PrintWriter pw){
		pw.println( StringDecoder.decode( ""));
		
		pw.println( "");
		
		// Get uptime
		pw.println( StringDecoder.decode( ""));
		// The start time must be in milliseconds, like currentTimeMillis, for the uptime to be
		// right; for example, start 1000 and now 61000 pass 60000 to formatDuration.
		long startTime = ShutdownManager.getInstance().getStartTime();
		long now = System.currentTimeMillis();
		
		pw.println( new StringBuilder( StringDecoder.decode( "")).append( FileUtils2.formatTime( startTime)).append( StringDecoder.decode( "")).toString()); 
		pw.println( new StringBuilder( StringDecoder.decode( "")).append( FileUtils2.formatTime( now)).append( StringDecoder.decode( "")).toString()); 
		pw.println( new StringBuilder( StringDecoder.decode( "")).append( FileUtils2.formatDuration( now - startTime)).append( StringDecoder.decode( "")).toString()); 
		
		// End of report
		pw.println( StringDecoder.decode( ""));
		
	}

	 
}
