package com.velronia.util;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * A class to clean up dirty html. It uses jsoup for
 * implementation.
 *
 */
public class HtmlCleaner {

  public String cleanHtml(String input) {
    Document doc = Jsoup.parse(input);
    return doc.body().html();
  }

}
