/*
 * Receives PerfRecord objects; ParsingAppender passes it one record for each event it parses.
 */
package com.velronia.perflog;

public interface EventSink {
	void accept(PerfRecord record);
}
