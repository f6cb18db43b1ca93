/*
 * Serves a timing report: the access check writes the whole response itself and then grants
 * access. respond sets the content type, wraps the servlet output stream in a PrintWriter and has
 * writeReport print the start time from ExitController, the current time and the time elapsed
 * between them. An IOException while writing is logged through PerfLog at level 40000 and not
 * rethrown, so the check still returns true.
 */
package com.velronia.wefmanager.filebrowser;

import com.velronia.sradef.auth.BaseHandler;
import com.velronia.sradef.util.ExitController;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletOutputStream;

import unnamed.StringDecoder;

public class TimingReport extends BaseHandler {
	
	/*
	 * (non-Javadoc)
	 * @see com.velronia.sradef.auth.BaseHandler#checkAccess()
	 */
	@Override
	public boolean checkAccess() {
		respond();
		return true;
	}
	protected void writeReport(PrintWriter out) {
		out.println(StringDecoder.decode(""));
		out.println("");
		out.println(StringDecoder.decode(""));
		long start = ExitController.getInstance().getStartTime();
		long now = System.currentTimeMillis();
		out.println(StringDecoder.decode("") + FileUtils2.formatTime(start) + StringDecoder.decode(""));
		out.println(StringDecoder.decode("") + FileUtils2.formatTime(now) + StringDecoder.decode(""));
		// Elapsed time is now minus start, so a start of 1000 and a now of 61000 pass 60000 to
		// formatDuration.
		out.println(StringDecoder.decode("") + FileUtils2.formatDuration(now - start) + StringDecoder.decode(""));
		out.println(StringDecoder.decode(""));		
	}
	
	protected void respond() {
		// Set the content type.
		response.setContentType(StringDecoder.decode(""));

		try {
			if (true) {
				ServletOutputStream os = response.getOutputStream();
				PrintWriter writer = new PrintWriter(os);
				writeReport(writer);
				// PrintWriter buffers its output, so without this flush the report may never reach
				// the servlet stream.
				writer.flush();
			} else {
				// DEAD CODE
				StringWriter sw = new StringWriter();
				PrintWriter writer = new PrintWriter(sw);
				writeReport(writer);
				writer.flush();
				byte[] out = sw.getBuffer().toString().getBytes();
				response.setContentLength(out.length);			
				
				OutputStream os = response.getOutputStream();
				ServletOutputStream sos = (ServletOutputStream)os;				
				os.write(out);
				os.flush();
			}
		} catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage());
		}
	}
}
