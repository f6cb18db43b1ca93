package com.velronia.util;

import com.velronia.http.KeyValue;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

/**
 * This class uses jsoup for extracting text, attributes and comments from HTML content.
 */
public class HtmlParser{

	/** The HTML document to be parsed **/
	protected String html;
	
	/**
	 * Constructor
	 * @param html
	 */
	public HtmlParser(String html) {
		this.html=html;
	}
	
	/**
	 * Returns the values of a predefined attribute in a list object.
	 * @return an instance of List object
	 */
	public List<String> getAttributes(){
        return selectAttributes(unnamed.L.m(""),unnamed.L.m("")); 
	}
	
	/**
	 * 
	 * @param mainTag
	 * @param subTag
	 * @param matchText
	 * @return the text in @subTag which exists in @mainTag and that matches @match
	 */
	public List<String> selectText(String mainTag, String subTag, String matchText){
        List<String> out=new ArrayList<String>();

        Document doc = Jsoup.parse(html);
        mainTag+=unnamed.L.m("") +subTag +unnamed.L.m(""); // Append sub tag as attribute selector
        Elements links = doc.select(mainTag); 
        for (int i=0; i < links.size(); i++) { 
            Element link = links.get(i);
        	String hrefText=link.attr(subTag);

        	if (hrefText!=null && hrefText.length()>0) {
	        	List<Node> nodes=link.childNodes();
	        	for(Node n: nodes){
	        		if(n instanceof TextNode){
	        			String text=((TextNode)n).text();
			        	if(hrefText.toLowerCase().contains(matchText.toLowerCase())){
			        		out.add(text);
			        	}
	        		}
	        	}
        	}
        } 
        return out;
		
	}
	/**
	 * @return all comments as List&lt;String&gt; object
	 */
	public List<String> getComments(){
        List<String> out=new ArrayList<String>();

	    Document doc = Jsoup.parse(unnamed.L.m("")+html);

	    Elements els = doc.body().select(unnamed.L.m(""));
	    
	    for(Element e: els){
	    	List<Node> nodes=e.childNodes();
	    	for(Node n: nodes){
	    		 if(n instanceof Comment){
	    			 out.add(""+n);	
	    		 }
	    	}
	    }
	    return out;
	}
	
	/**
	 * Returns the values of a predefined attribute of a predefined tag in a list object.
	 * @return an instance of List object 
	 */
	public List<String> getTexts(){
		return selectAttributes(unnamed.L.m(""), unnamed.L.m("")); 
	}

	
	/**
	 * Iterates through comments and fills in the value in the provided List of HeaderEntry objects 
	 * @param headers the List of HeaderEntry objects
	 */
	public void fillFromComments(List<KeyValue> headers) {
		
        List<String> aList=getComments();
        for(String comments: aList){
        	String [] lines=FileUtils2.splitLines(comments);
        	for(String l: lines){
        		for(KeyValue entry: headers){
        			if(l.toLowerCase().startsWith(entry.getKey())){
        				String value=l.substring(entry.getKey().length());
        				entry.setValue(value.trim());
        			}
        		}
        	}
        }
        
	}
	
	
	/**
	 * Returns all specified attributes in a list object. Multiple entries are added to the list.
	 * @param tag
	 * @param attrib
	 * @return the non-empty attribute values
	 */
	public List<String> selectAttributes(String tag, String attrib){
        List<String> out=new ArrayList<String>();

        Document doc = Jsoup.parse(html);

        tag+=unnamed.L.m("") +attrib +unnamed.L.m(""); // Append attribute selector to the tag
        Elements links = doc.select(tag); 
        for (int i=0; i < links.size(); i++) { 
            Element link = links.get(i);
        	String text=link.attr(attrib);
        	if (text!=null && text.length()>0) {
        		out.add(text);
        	}
        } 
        return out;
	}	

}
