package com.velronia.perflog;

import static org.junit.Assert.assertEquals;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import com.velronia.util.FileUtils2;

public class ForwardingAppenderTest {

	@Test
	public void forwardedLineCarriesTheTimeOfTheEvent() {
		final String[] line = new String[1];
		ForwardingAppender appender = new ForwardingAppender(new LogSink() {
			public void write(String text, String loggerName, int level) {
				line[0] = text;
			}
		});
		long when = LoggingEvent.getStartTime() + 3661000L;
		appender.doAppend(new LoggingEvent(Logger.class.getName(), Logger.getLogger("forward.test"), when, Level.WARN, "hello", null));
		assertEquals("WARN" + FileUtils2.formatTime(when) + "hello", line[0]);
	}
}
