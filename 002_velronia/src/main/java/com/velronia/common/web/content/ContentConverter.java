package com.velronia.common.web.content;

import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Converts a downloaded page for its local copy: the links and sources of the
 * page are made absolute against the address it was loaded from.
 */
public class ContentConverter {

	/**
	 * @param url the address the content was loaded from
	 * @param address the same address as text
	 * @param content the downloaded page
	 * @return the page with absolute links
	 */
	public String convert(URL url, String address, String content) {
		Document doc = Jsoup.parse(content, url.toExternalForm());
		makeAbsolute(doc, "href");
		makeAbsolute(doc, "src");
		return doc.outerHtml();
	}

	private void makeAbsolute(Document doc, String attribute) {
		for (Element e : doc.select("[" + attribute + "]")) {
			String abs = e.absUrl(attribute);
			if (abs.length() > 0) {
				e.attr(attribute, abs);
			}
		}
	}
}
