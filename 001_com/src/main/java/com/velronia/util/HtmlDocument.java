/*
 * Parses an HTML string with Jsoup once, in the constructor, and keeps the resulting tree in a
 * shared document field that every other method reads or changes in place. The editing methods
 * (attribute sanitizing, URL rebasing, element removal, content clearing, node stripping) should
 * run before the extraction methods (full HTML, cleaned body HTML, body text, element HTML) so
 * that the output reflects them. rebaseUrls sets the sanitized flag that getSafeBodyHtml reads
 * later, so those two must be called in that order. Most methods catch any Throwable and log it,
 * and the extraction methods also dump the raw source to a temp file.
 */
package com.velronia.util;

import com.velronia.core.log.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.safety.Safelist;
import org.jsoup.select.Elements;

/** Wraps a parsed Jsoup document.
 */
public class HtmlDocument {
    private static final String EMPTY = "";

    /**
     * Assigned only when parsing succeeds; if Jsoup throws, this stays null and the later calls
     * fail inside their own catch blocks.
     */
    protected Document 		document;
    protected boolean 		parsed;
    protected String 		source;

    /**
     * Set by rebaseUrls when its replacement changed basePath, and read by getSafeBodyHtml to
     * decide whether to apply a second replacement to the cleaned body.
     */
    protected boolean 		sanitized = false;
    
    public HtmlDocument( String htmlSource ){
        try {
            // The source is stored before parsing, so logErrorToFile can still dump it even if the
            // parse throws.
            source	   = htmlSource;
            document   = Jsoup.parse( htmlSource );
            parsed = true;
        } catch( Exception e ){
            this.parsed = false;
        }
    }


    public String toHtml(){
        try {
            return document.outerHtml();
            
        } catch( Throwable t ){
            Logger2.log( 30000, this, unnamed.L.m("") + t.getMessage() + unnamed.L.m("") + t.getClass().getName());
            logErrorToFile();
        }
        return null;
    }
    
    /**
     * Runs three passes over the document. The first pass checks elements of one tag: when an
     * attribute starts with either of two prefixes (ignoring case), it sets one attribute to
     * baseUrl and copies the original value into two others. The second and third passes remove
     * attributes whose lowercased value contains either of two flagged substrings.
     */
    public void sanitizeAttributes( String baseUrl ){
        
        try {
        	
        	Elements list1;
            list1 = document.getElementsByTag(unnamed.L.m(""));
            
            Iterator<Element> iter = list1.iterator();
            while( iter.hasNext() ){
                Element ele1 = (Element)iter.next();

                String action = ele1.attr(unnamed.L.m(""));
                if( action == null ) continue;
                if( action.toLowerCase().startsWith(unnamed.L.m("")) || action.toLowerCase().startsWith(unnamed.L.m(""))){
                    ele1.attr(unnamed.L.m(""), baseUrl);

					ele1.attr(unnamed.L.m(""),action);

                    ele1.attr(unnamed.L.m(""),action);
                }

            }

            // Remove attributes whose values contain the flagged text
            Elements list2 = document.getAllElements();
            
            
            // The same list2 snapshot is iterated again, because only attributes were removed and
            // the set of elements is unchanged.
            iter = list2.iterator();
            
            while( iter.hasNext() ){
                Element ele = (Element)iter.next();

                String onload = ele.attr(unnamed.L.m(""));
                if( onload != null ) {
                	if( !onload.isEmpty() && ( onload.toLowerCase().indexOf(unnamed.L.m("")) >= 0 || onload.toLowerCase().indexOf(unnamed.L.m("")) >= 0 ) ) {
                		ele.removeAttr(unnamed.L.m(""));
                	}
                	
                    // A second attribute on the same element is checked only inside the first
                    // attribute's null guard, and an empty value skips the rest of the body for
                    // that element.
                    onload = ele.attr(unnamed.L.m(""));
                    if( onload != null ) {
                    	if( onload.isEmpty() ){
                    		continue;
                    	}
                    	
                    	if( onload.toLowerCase().indexOf(unnamed.L.m("")) >= 0 || onload.toLowerCase().indexOf(unnamed.L.m("")) >= 0  ) {
                    		ele.removeAttr(unnamed.L.m(""));
                    	}
                    }
                }

            }
            

            // The third pass reuses list2 as well, for the same reason.
            iter = list2.iterator();
            while( iter.hasNext() ){
                Element ele = (Element)iter.next();

                String onload = ele.attr(unnamed.L.m(""));
                if( onload != null ) {
                	if( onload.isEmpty() ){
                		continue;
                	}
                	
                	if( onload.toLowerCase().indexOf(unnamed.L.m("")) >= 0 || onload.toLowerCase().indexOf(unnamed.L.m("")) >= 0  ) {
                		ele.removeAttr(unnamed.L.m(""));
                	}
                }

            }

        } catch( Throwable t ){
        	Logger2.log( 40000, this, unnamed.L.m("") + source + unnamed.L.m("") + t.getMessage() + unnamed.L.m("") + t.getClass().getName());
        }
    }

    /** Replaces the matching URL prefix of the elements' attribute with the basePath.
     * @param basePath
     */
    public void rebaseUrls( String basePath ){
        try {
            // If removing the text from basePath shortens it, sanitized is set so getSafeBodyHtml
            // later applies its own replacement to the output.
            String adjustedBasePath 	= FileUtils2.replace( basePath, unnamed.L.m(""), "");
            if (!adjustedBasePath.equals( basePath )){
                sanitized = true;
            }
                        
            basePath = adjustedBasePath;
            Elements  ele = document.getElementsByTag(unnamed.L.m(""));
            Iterator<Element> iter = ele.iterator();
            while( iter.hasNext() ){
                Element c = (Element)iter.next();
                String urlValue = c.attr(unnamed.L.m(""));
                if( urlValue == null ) continue;
                

                String newUrlValue = urlValue;
                
                // The prefix is matched case-insensitively, but the code cuts it off by its length
                // from the unlowered value. For a prefix of n characters, the first n characters
                // are dropped, the remainder keeps its original case, and basePath is put in
                // front.
                if( newUrlValue.toLowerCase().startsWith(unnamed.L.m(""))){
                    newUrlValue = basePath + newUrlValue.substring(unnamed.L.m("").length()); 
                    c.attr(unnamed.L.m(""), newUrlValue);
               }	
            }
        } catch( Throwable t ){
        	Logger2.log( 40000, this, unnamed.L.m("") + source + unnamed.L.m("") + t.getMessage());
        }
    }

    /**
     * Unlike the other editors, this method has no try/catch, so any exception reaches the caller.
     */
    public void removeBlankAttributes(){
        List < Element >
        		list = document.getAllElements();
        Iterator<Element> iter = list.iterator();
        while( iter.hasNext() ){
            Element ele1 = (Element)iter.next();

            if( ele1.hasAttr("")){
                ele1.removeAttr("");
            }

        }
    }


    /** Removes all the elements with the unsafe tag names
     * 
     */
    public void removeUnsafeElements(){
        // Each of the five tag queries runs against the document as left by the earlier removals,
        // so elements that were inside an element already removed are no longer found.
        try {
        	Elements eles;
            eles = document.getElementsByTag(unnamed.L.m(""));
            Iterator<Element> iter = eles.iterator();
            while( iter.hasNext() ){
                Element ele = (Element)iter.next();
                ele.remove();
            }

            eles = document.getElementsByTag(unnamed.L.m(""));
            iter = eles.iterator();
            while( iter.hasNext() ){
                Element ele = (Element)iter.next();
                ele.remove();
            }

            eles = document.getElementsByTag(unnamed.L.m(""));
            iter = eles.iterator();
            while( iter.hasNext() ){
                Element ele = (Element)iter.next();
                ele.remove();
            }

            eles = document.getElementsByTag(unnamed.L.m(""));
            iter = eles.iterator();
            while( iter.hasNext() ){
                Element ele = (Element)iter.next();
                ele.remove();
            }
            
            eles = document.getElementsByTag(unnamed.L.m(""));
            iter = eles.iterator();
            while( iter.hasNext() ){
                Element ele = (Element)iter.next();
                ele.remove();
            }
            
            
        } catch( Throwable t ){
        	Logger2.log( 40000, this, unnamed.L.m("") + source + unnamed.L.m("") + t.getMessage() + unnamed.L.m("") + t.getClass().getName());
        }
    }
    
    /**
     * get BODY part of the document. It will return an HTML string.
     * @return
     */
    public String getSafeBodyHtml(){
        try {
            // The body HTML is passed through Jsoup's basicWithImages safelist, which drops tags
            // and attributes outside that list. Earlier attribute edits therefore appear in the
            // result only where the safelist keeps them.
            String value = document.body().html();
            
            value = Jsoup.clean( value, Safelist.basicWithImages());
            
            // This is true only after rebaseUrls has stripped text from its basePath.
            if( sanitized ){
                value = FileUtils2.replace(value, "", unnamed.L.m(""));
            }
            return value;
        } catch( Throwable t ){
        	Logger2.log( 30000, this, unnamed.L.m("") + t.getMessage() + unnamed.L.m("") + t.getClass().getName());
            logErrorToFile();
        }
        return null;
    }

    /** Get a text representation of the BODY part, this removes all HTML tags.
     * 
     * @return
     */
    public String getBodyText(){
        try {
            return  document.body().text();
        } catch( Throwable t ){
        	Logger2.log( 30000, this, unnamed.L.m("") + t.getMessage() + unnamed.L.m("") + t.getClass().getName());
            logErrorToFile();
        }
        // On failure, this returns the raw source instead of null, unlike the other extraction
        // methods.
        return source;
    }


    /** Returns a list of outer HTML of the elements whose tag name
     *   matches the searched tag.
     *   
     * @return
     */
    public List< String > getElementsHtml(){
        // Collects the outer HTML in document order. If there are no matches, the result is an
        // empty list; if anything throws, the result is null.
        try {
            List<String > list = new ArrayList< String >();
            Elements elems = document.getElementsByTag(unnamed.L.m(""));
            Iterator < Element > iter = elems.iterator();
            while( iter.hasNext() ){
                Element ele = (Element)iter.next();
                list.add( ele.outerHtml() );
            }
            return list;
        } catch( Throwable t ){
        	Logger2.log( 30000, this, unnamed.L.m("") + t.getMessage() + unnamed.L.m("") + t.getClass().getName());
            logErrorToFile();
        }
        return null;
    }
    

    /** Removes all content within the elements of the cleared tag.
     * 
     */
    public void clearElements(){
        try {
        	Elements elems;
            elems = document.getElementsByTag(unnamed.L.m(""));
            for( Element ele: elems ){
                // Only the children are emptied; the element and its attributes stay in place.
                ele.html("");
            }
        } catch( Throwable t ){
        	Logger2.log( 30000, this, unnamed.L.m("") + t.getMessage() + unnamed.L.m("") + t.getClass().getName());
            logErrorToFile();
        }
    }

    public void stripMarkedNodes(){
        removeMarkedNodes( this.document );
    }
    
    /*
     * Removes the child nodes with the marked node name and recurses into the others.
     */
    private void removeMarkedNodes( Node eleParent ) {
    	// Walks the children by index, because removing a node shifts the later siblings down by
    	// one. For example, with children A, M, B where M matches: at idx 1, M is removed and B
    	// moves to index 1, so it is checked next without incrementing. The recursion goes as deep
    	// as the tree.
    	int idx = 0;
    	while( idx < eleParent.childNodeSize( )) {
    		Node node = eleParent.childNode(idx);	
    		String nodeName = node.nodeName();
    		if( nodeName.equals(unnamed.L.m(""))) {
    			node.remove();
    			// The next child has moved into this index, so do not advance.
    			continue;
    		}
    		idx++;
    		
    		// Only nodes that were kept are searched for further marked descendants.
    		removeMarkedNodes(  node  );
    	}
    }
    
    protected void logErrorToFile(){
        // The file name is fixed within the temp directory, so each failure overwrites the
        // previous dump.
        File file = new File( TempFileManager.getInstance().getTempDir(), unnamed.L.m("") );
        FileUtils2.writeFile( file, source );
    }

}
