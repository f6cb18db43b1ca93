package com.velronia.wefmanager.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velronia.sradef.cache.ShutdownManager;
import com.velronia.util.FileUtils2;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class StatusPageTest {

	/**
	 * The page writes its uptime report to the response: the labels are hidden (empty) strings, so the
	 * report is three empty lines, the start time, the current time, the uptime and an empty end line.
	 */
	@Test
	public void processWritesTheUptimeReport() {
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		final ServletOutputStream out = new ServletOutputStream() {
			@Override public void write(int b) { body.write(b); }
			@Override public boolean isReady() { return true; }
			@Override public void setWriteListener(WriteListener listener) { }
		};
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class },
				(proxy, method, args) -> method.getName().equals("getOutputStream") ? out : null);

		StatusPage page = new StatusPage();
		page.setResponse(response);
		assertTrue(page.process());

		String[] lines = body.toString().split(System.lineSeparator(), -1);
		assertEquals(8, lines.length);
		assertEquals("", lines[0] + lines[1] + lines[2] + lines[6]);
		assertEquals(FileUtils2.formatTime(ShutdownManager.getInstance().getStartTime()), lines[3]);
		assertTrue(lines[5].length() > 0);
	}
}
