package com.velronia.util;

import com.velronia.errors.AppException;
import com.velronia.core.log.Logger2;

import unnamed.StringDecoder;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Parses HTML and collects values of a specified attribute for
 * a specified tag.
 */
public class HtmlAttributeExtractor {

	public static void main(String[] args) {

      String html = StringDecoder.decode("");
      HtmlAttributeExtractor att = new HtmlAttributeExtractor();
		try {
         List<String> urls = att.extractAttributeValues(html, StringDecoder.decode(""), StringDecoder.decode(""));
         if (urls == null) {
            System.out.println(StringDecoder.decode(""));
         }
         else {
            System.out.println(FileUtils2.formatList(urls));
         }

         urls = att.extractAttributeValues(html + "\r\n" + html, StringDecoder.decode(""), StringDecoder.decode(""));
         if (urls == null) {
            System.out.println(StringDecoder.decode(""));
         }
         else {
            System.out.println(FileUtils2.formatList(urls));
         }
		} catch (AppException e) {
			e.printStackTrace();
		}

	}

   /**
    * Extracts values for the specified attribute from the specified input tags
    * in the HTML.
    *
    * @param html HTML source code
    * @param tagName the name of the tag to look for
    * @param attName the name of the attribute whose values are collected
    * @return List of values for the specified attribute.  Note that the list may contain duplicate elements.
    * @throws AppException if reading the HTML fails
    */
   public List<String> extractAttributeValues(String html, final String tagName, final String attName) throws AppException {

		ParserDelegator del = new ParserDelegator();
		StringReader r = new StringReader(html);

		class AttrCollector extends HTMLEditorKit.ParserCallback {

			String tag;
			String att;
			List<String> v = new ArrayList<String>(10);

			public AttrCollector() {
				tag = tagName;
				att = attName;
			}

			/*
			 * Collects the attribute values.
			 */
			private void collect(HTML.Tag t, MutableAttributeSet atts, int pos) {
				if (t.toString().equalsIgnoreCase(tag) == false) {
					return;
				}
				if (atts.getAttributeCount() <= 0) {
					return;
				}
				Enumeration en = atts.getAttributeNames();
				for (; en.hasMoreElements();) {
					Object obj = en.nextElement();
					if (obj instanceof javax.swing.text.html.HTML.Attribute) {
						HTML.Attribute a = (HTML.Attribute) obj;
						if (a.toString().equalsIgnoreCase(att)) {
							v.add(atts.getAttribute(a).toString());
                  }
					}
				}
         }

         // Both start tags and simple tags are collected.

			@Override
			public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
				this.collect(t, a, pos);
			}
         @Override
         public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
            this.collect(t, a, pos);
         }
		}

		AttrCollector collector = new AttrCollector();
      try {
			del.parse(r, collector, false);
			return collector.v;
		} catch (IOException e) {
			throw new AppException(e.getMessage(), e);
		}
      catch (Throwable t) {
         // Parser failures are logged and yield an empty list.
         Logger2.log(30000, this, StringDecoder.decode("") + tagName + StringDecoder.decode("") + attName + StringDecoder.decode("")+html);
         return new ArrayList<String>(1);
      }
	}
}
