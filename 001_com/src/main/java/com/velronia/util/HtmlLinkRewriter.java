package com.velronia.util;

import com.velronia.core.log.Logger2;

import unnamed.StringDecoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlLinkRewriter extends Object {
	
	public String rewriteLinks(String html, StringConverter converter) {
		
		try {
			
			Document doc = Jsoup.parse(html);
			
			Elements links = doc.select(StringDecoder.decode(""));
			
			for ( int i = 0; i < links.size(); i++ ) {
				Element e = links.get(i);
				
				String href = e.attr(StringDecoder.decode(""));
				
				String newRef = converter.convert(href);
				
				e.attr(StringDecoder.decode(""), newRef);
				
			}
	
			String modifiedHtml = doc.outerHtml();
			return modifiedHtml;
		}
		catch ( Throwable e ) {
			Logger2.log(30000, this, StringDecoder.decode(""));
			
		}
		
		return html;
		
	}

}
