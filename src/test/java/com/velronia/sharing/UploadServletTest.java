package com.velronia.sharing;

import java.util.Map;

import javax.servlet.http.HttpServlet;

import com.velronia.quickshare.MultipartUploadServletTest;

/** The twin of quickshare.MultipartUploadServlet under another name: the same tests. */
public class UploadServletTest extends MultipartUploadServletTest {

	@Override
	protected HttpServlet newServlet() {
		return new UploadServlet();
	}

	@Override
	protected Map<String, String> parseHeaders(String input) {
		return new UploadServlet().parseHeaders(input);
	}

	@Override
	protected String getHeaderValue(Map<String, String> headers, String name) {
		return new UploadServlet().getHeaderValue(headers, name);
	}
}
