package com.velronia.core.log;

import static org.junit.Assert.assertEquals;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import com.velronia.util.FileUtils2;

public class SinkAppenderTest {

	@Test
	public void forwardedLineCarriesTheTimeOfTheEvent() {
		final String[] line = new String[1];
		SinkAppender appender = new SinkAppender(new RecordSink() {
			public void log(String message, String category, int level) {
				line[0] = message;
			}
		});
		long when = LoggingEvent.getStartTime() + 3661000L;
		appender.doAppend(new LoggingEvent(Logger.class.getName(), Logger.getLogger("sink.test"), when, Level.WARN, "hello", null));
		assertEquals("WARN" + FileUtils2.formatTime(when) + "hello", line[0]);
	}
}
