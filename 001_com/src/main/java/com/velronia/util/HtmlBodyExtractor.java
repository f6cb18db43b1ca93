/*
 * Parses an HTML string with Jsoup and returns only the inner HTML of its body element.
 */
package com.velronia.util;

import org.jsoup.Jsoup;

public class HtmlBodyExtractor {

	public HtmlBodyExtractor() {
		super();
	}
	

	public String extractBody( String html ) {
		org.jsoup.nodes.Document document = Jsoup.parse( html );
		String body = document.body().html();
		return body;
	}
}
