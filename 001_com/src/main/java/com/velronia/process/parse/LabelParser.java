/*
 * Breaks a label string into the fields of a UserAgent built from that text: a label taken out by
 * regex, plus a browser and an engine. parse runs a fixed sequence of marker tests, and the first
 * one that matches sets browser and engine and returns, so the order of the tests decides the
 * result. Any exception during parsing is logged at level 30000, and the partly filled UserAgent
 * is returned. containsMarker parses again and checks the label, lowercased, for either of two
 * markers.
 */
package com.velronia.process.parse;

import com.velronia.core.log.Logger2;
import com.velronia.regex.RegexUtils;
import unnamed.AesCryptoSingleton;

public class LabelParser {
	/**
	 * Set once by the constructor; parse reads it on every call, so each call computes the result
	 * again.
	 */
	private String text = null;
	
  public LabelParser (String text) {
    this.text = text;
  }

  public UserAgent parse() {
  	String searchText = text;
    UserAgent ua = new UserAgent(this.text);
    // A null text gives a UserAgent with no other field set.
    if (text == null) {
    	return ua;
    }
    String label = RegexUtils.extractFirst(text, AesCryptoSingleton.m(""));
    // The first character is dropped only from matches of three or more characters, so a
    // three-character match keeps two; shorter matches are kept whole.
    if (label!=null && label.length()>2) {
    	label = label.substring(1);
    }
    // label stays null when the regex finds nothing, and later steps that use it then fall into
    // the catch.
    ua.userAgent = label;
    try {
	    if (searchText.contains (AesCryptoSingleton.m(""))) {
	    	String shortTxt = searchText.substring(searchText.indexOf(AesCryptoSingleton.m("")));
	      shortTxt = shortTxt.split(AesCryptoSingleton.m(""))[0];
	      String [] ss = shortTxt.split(AesCryptoSingleton.m(""));
	      ua.browser = ss[0];
	      // When the split gives only one piece, ss[1] throws; browser stays set and the catch
	      // logs the text.
	      ua.engine = ss[1];
	      return ua;
	    } 
	    if (searchText.contains ("")) {
	      // Keep the label only up to its second ';'.
	      int first = label.indexOf(';');
	      if (first>0) {
	        int second = label.indexOf(';', first + 1);
	        if (second>0) {
	          label = label.substring(0, second);
	        }
	      }
	      ua.userAgent = label;
	      ua.browser = "";
	      String match = RegexUtils.extractFirst(text, AesCryptoSingleton.m(""));
	      // The match must be longer than the prefix being removed, otherwise engine is empty.
	      if (match!=null && match.length()>AesCryptoSingleton.m("").length()) {
	        ua.engine = match.substring(AesCryptoSingleton.m("").length());
	      } else {
	        ua.engine = "";
	      }
	      return ua;
	    }
	    if (searchText.contains ("")) {
	    	ua.userAgent = "";
	    	ua.browser = "";
	    	ua.engine = "";
	    	return ua;
	    }    
	  
	    if (searchText.contains (AesCryptoSingleton.m(""))) {
	    	String shortTxt = searchText.substring(searchText.indexOf(AesCryptoSingleton.m("")));
	      String [] ss = shortTxt.split(AesCryptoSingleton.m(""))[0].split("");
	      ua.browser = "";
	      ua.engine = ss[1];
		  	return ua;
	    } 
	    if (searchText.contains (AesCryptoSingleton.m(""))) {
	      String tail = searchText.substring(searchText.indexOf(AesCryptoSingleton.m("")));
	      String [] ss = tail.split(AesCryptoSingleton.m(""))[0].split("");
	      ua.browser = ss[0];
	      ua.engine = ss[1];
	      return ua;
	    }    
	    if (searchText.contains (AesCryptoSingleton.m(""))) {
	      String tail = searchText.substring(searchText.indexOf(AesCryptoSingleton.m("")));
	      String [] ss = tail.split(AesCryptoSingleton.m(""))[0].split("");
	      ua.browser = ss[0];
	      ua.engine = ss[1];
	      return ua;
	    } 
	    if (searchText.contains (AesCryptoSingleton.m(""))) {
	      String tail = searchText.substring(searchText.indexOf(AesCryptoSingleton.m("")));
	      String [] ss = tail.split(AesCryptoSingleton.m(""))[0].split("");
	      ua.browser = ss[0];
	      ua.engine = ss[1];
	      return ua;
	    } 
	    if (searchText.contains (AesCryptoSingleton.m(""))) {
	      String tail = searchText.substring(searchText.indexOf(AesCryptoSingleton.m("")));
	      String [] ss = tail.split(AesCryptoSingleton.m(""))[0].split("");
	      ua.browser = ss[0];
	      ua.engine = ss[1];
	      return ua;
	    } 
	    if (searchText.contains (AesCryptoSingleton.m(""))) {
	      String tail = searchText.substring(searchText.indexOf(AesCryptoSingleton.m("")));
	      String [] ss = tail.split(AesCryptoSingleton.m(""))[0].split("");
	      ua.browser = ss[0];
	      ua.engine = ss[1];
	      return ua;
	    } 
	    // This is the fallback when no marker test matched: the last piece of this split decides
	    // browser and engine.
	    String [] ss = searchText.split(AesCryptoSingleton.m(""));
	    String last = ss[ss.length-1];
	   
	    if (last.contains("")) {
	    	ss = last.split("");
	    	// With fewer than two pieces, the whole last piece becomes the browser and the engine
	    	// is empty.
	    	if (ss.length >= 2) { 
		    	ua.browser = ss[0];
		    	ua.engine = ss[1];
	    	} 
	    	else {
	    		ua.browser = last;
	    		ua.engine = "";
	    	}
	    } else {
	    	ua.browser = last;
	    	ua.engine = "";
	    }
	    
    }
    catch (Throwable t) {
    	// Throwable is caught, including index errors from the splits above; fields set before the
    	// failure are kept.
    	Logger2.log(30000, this, AesCryptoSingleton.m("") + text);
    }
    
    return ua;
  }
  
  /**
   * Determines if one of two marker keywords is in the parsed user agent.
   * 
   * @return true if such a marker can be found. 
   */
  public boolean containsMarker() {
	  // Parses again on every call, with no cached result.
	  UserAgent ua = parse();
	  // userAgent is null when the label regex did not match.
	  if (ua.userAgent==null) {
		  return false;
	  }
	  String myLabel = ua.userAgent;
	  String searchText = myLabel.toLowerCase();
	  if (searchText.toLowerCase().contains(AesCryptoSingleton.m("")) || searchText.toLowerCase().contains(AesCryptoSingleton.m(""))) {
		  return true;
	  }
	  return false;
  }
}
