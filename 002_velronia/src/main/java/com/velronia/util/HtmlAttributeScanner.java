/*
 * Collects the values of one attribute on one tag from an HTML string, using the Swing HTML
 * parser. extractAttributes feeds the string to a ParserDelegator whose callback receives start
 * tags and simple (empty) tags. A shared list gathers each matching attribute value in document
 * order, and tag and attribute names are compared ignoring case. An IOException is rethrown as
 * ErrorCodeException, while any other failure is logged together with the input and yields an
 * empty list.
 */
package com.velronia.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.perflog.PerfLog;

public class HtmlAttributeScanner {
  /**
   * Never returns null: the result is either the collected values or an empty list.
   */
  public List<String> extractAttributes(String strContent, final String tag, final String attribute) throws ErrorCodeException {
    ParserDelegator parserDelegator = new ParserDelegator(); 
    String   contents = strContent;
    StringReader reader = new StringReader(contents);
    final List<String>  values = new ArrayList<String>(10);
    // Create a subclass of ParserCallback  
    HTMLEditorKit.ParserCallback parserCallback = new HTMLEditorKit.ParserCallback() {
      String tagName = tag; 
      String attributeName = attribute;
      // Shared by both callbacks. End tags and text never reach it, and each matching attribute
      // occurrence adds one value.
      private void dump(HTML.Tag ht, MutableAttributeSet mas, int pos) {
        
        if(!ht.toString().equalsIgnoreCase(tagName)) {
          return;
        }
        
        if(mas.getAttributeCount() > 0) {
          for(Enumeration en = mas.getAttributeNames(); en.hasMoreElements(); ) {
            Object objKey = en.nextElement();
            
            // An attribute set can hold keys that are not HTML.Attribute; those are skipped.
            if(objKey instanceof HTML.Attribute) {
              HTML.Attribute key = (HTML.Attribute) objKey;
              if(key.toString().equalsIgnoreCase(attributeName)) {
                values.add(mas.getAttribute(key).toString());
              }
            }
          }
        }
      }
      // Called when a start tag is found  
      public void handleStartTag(HTML.Tag ht, MutableAttributeSet mas, int pos) {
        dump(ht, mas, pos);
      }  
  
      // Called when a simple tag is found  
      public void handleSimpleTag(HTML.Tag ht, MutableAttributeSet mas, int pos) {
        dump(ht, mas, pos);
      }  
    };  
    try {
      // false means a charset declared in the document is not ignored. A charset change then
      // raises ChangedCharSetException, an IOException, which goes to the ErrorCodeException
      // branch.
      parserDelegator.parse(reader, parserCallback, false);  
      
    } 
    catch(IOException e) {
      throw new ErrorCodeException(e.getMessage(), e);
    } 
    catch (Throwable e) {
      PerfLog.logAt(30000, this, unnamed.Strings.decode("") + tag + unnamed.Strings.decode("") + attribute + unnamed.Strings.decode("") + strContent);
      return new ArrayList<String>(1);
    }
    return values;
  }

  /**
   * Scans a sample string, then the same string twice joined by CRLF, and prints each result list.
   */
  public static void main(String[] args) {
    String input = unnamed.Strings.decode("");
    HtmlAttributeScanner scanner = new HtmlAttributeScanner();
    try {
      List<String>  values = scanner.extractAttributes(input, unnamed.Strings.decode(""), unnamed.Strings.decode(""));
      if(values == null)
        System.out.println(unnamed.Strings.decode(""));
      else
        System.out.println(FileUtils2.listToString(values));
      
      values = scanner.extractAttributes(input + "\r\n" + input, unnamed.Strings.decode(""), unnamed.Strings.decode(""));
      if(values == null)
        System.out.println(unnamed.Strings.decode(""));
      else
        System.out.println(FileUtils2.listToString(values));
    } 
    catch(ErrorCodeException e) {
      e.printStackTrace();
    }
  }
}
