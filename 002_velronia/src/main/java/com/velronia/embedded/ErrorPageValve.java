/*
 * Replaces Tomcat's standard error report with a fixed page body and logs each reported error.
 * When Tomcat calls report with a throwable, the body is written through the response's reporter.
 * An IllegalArgumentException then adds the client address to the BlockManager list and is logged
 * with the request line. Any other throwable is logged with its class name.
 */
package com.velronia.embedded;

import com.velronia.perflog.PerfLog;
import com.velronia.report.BlockManager;

import java.io.Writer;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.valves.ErrorReportValve;

public class ErrorPageValve extends ErrorReportValve {

	protected void report ( Request request, Response response, Throwable throwable) {

		try {
			// With no throwable the response is left untouched, so status-only errors get no
			// custom page.
			if ( throwable == null) {
				return;
			}

			response.setContentType( "");
			response.setCharacterEncoding( "");

			StringBuffer sb = new StringBuffer();
			sb.append( unnamed.StringDecoder.decode( ""));
			sb.append( unnamed.StringDecoder.decode( ""));
			sb.append( unnamed.StringDecoder.decode( ""));
			sb.append( unnamed.StringDecoder.decode( ""));
			sb.append( unnamed.StringDecoder.decode( ""));

			Writer writer = response.getReporter();
			// getReporter may return null; then nothing is written, but the logging below still
			// runs.
			if (writer != null) {
			    writer.write( sb.toString());
			    response.finishResponse();
			}

			if ( throwable instanceof IllegalArgumentException) {
				BlockManager.getInstance().addEntry(request.getRemoteAddr(), 6 );
				String requestInfo = "";
				try {
					requestInfo += unnamed.StringDecoder.decode( "") + request.getMethod();
					requestInfo += unnamed.StringDecoder.decode( "") + request.getProtocol();
					requestInfo += unnamed.StringDecoder.decode( "") + request.getRequestURI();
				} catch ( Throwable t) { }	// Request details are optional for the log entry

				PerfLog.logAt( 10000, unnamed.StringDecoder.decode( ""), unnamed.StringDecoder.decode( "") + request.getRemoteAddr() + unnamed.StringDecoder.decode( "") + throwable.getMessage() + unnamed.StringDecoder.decode( "") + requestInfo);
			} else {
				PerfLog.logAt( 40000, this, unnamed.StringDecoder.decode( "") + request.getRemoteAddr() + unnamed.StringDecoder.decode( "") + throwable.getClass().getName() + unnamed.StringDecoder.decode( "") + throwable.getMessage());
			}

		} catch ( Throwable t) {
			// A failure anywhere in the handler is logged here instead of propagating. The address
			// part tolerates a null request.
			PerfLog.logAt( 40000, this, unnamed.StringDecoder.decode( "") + ((request == null) ? "" : request.getRemoteAddr()) + unnamed.StringDecoder.decode( "") + t.getMessage());
		}
	}
}
