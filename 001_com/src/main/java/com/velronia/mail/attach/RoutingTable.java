/*
 * Loads sender/recipient routing rules once from an XML config file and answers lookups with the
 * host spec of the first rule that matches. The singleton's constructor runs loadRoutes, which
 * keeps only rules with a value, sender and recipient, in document order, and sets loaded at the
 * end; resolveRoute then walks those rules and asks each RouteRule to match and resolve its value.
 * If the file is missing or fails to load, loaded stays false and every lookup returns null.
 */
package com.velronia.mail.attach;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;
import com.velronia.dns.IpAddressUtils;
import com.velronia.lookup.XmlConfigBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RoutingTable extends XmlConfigBase {

    private static final String ROUTING_TABLE_VALUE_KEY  = "";

    private static final String ROUTES_ELEMENT          = "Routes";
    private static final String SENDER_KEY              = "sender";
    private static final String RECIPIENT_KEY           = "recipient"; 
    private static final String RECIPIENT_EXCEPTIONS_KEY = "recipientExceptions";
    
    /**
     * Created on the first getInstance call and never replaced here, so the rules are read once.
     */
    private static RoutingTable instance;
    
    /**
     * Set only after routes has been filled, so a true value also means routes is non-null.
     */
    private boolean loaded = false;

    private List<RouteRule> routes;
    
    public static RoutingTable getInstance() {
        if( instance == null ) {
            instance = new RoutingTable();
        }
        return instance;
    }
    
    private RoutingTable() {
        super();
        loadRoutes();
    }
    
    private File getConfigFile() {
        // The directory comes from a system property, falling back to a relative config directory
        // resolved against the working directory.
        File d = new File( System.getProperty( unnamed.L.m(""), "config" ), unnamed.L.m("") );
        return d;
    }    
    
    public String resolveRoute( String sender, String recipient ) {
        if( !loaded ) { return null; }

        
        // Now go through the list
        Iterator<RouteRule> i = routes.iterator();
        // Rules are tried in the order they appeared in the file and the first non-null result
        // wins; a rule that matches but whose host spec resolves to null does not stop the search.
        while( i.hasNext() ) {
            RouteRule r = i.next();
            String value = r.matches( sender, recipient );
            if( value != null ) {
                return value;
            }
        }
        return null;
    }
    
    //********************************************************************************
    // SECTION: Private Methods
    //********************************************************************************
    
    private void loadRoutes() {
        
        File f = getConfigFile();
        // A missing file is not logged; loaded stays false.
        if( !f.exists() ) {
            return; // nothing to do
        }
        
        if( !loadFile( f ) ) {
            Logger2.log( 40000, this, unnamed.L.m("") + f.getAbsolutePath() + unnamed.L.m("") );
            return;
        } // else continue
        
        this.routes = new ArrayList<RouteRule>();
        NodeList nodes = getNode( ROUTES_ELEMENT, 2 ).getChildNodes();
        for( int i = 0; i < nodes.getLength(); i++ ) {
            Node n = nodes.item( i );
            // Text, comment and other non-element children between rules are ignored.
            if( n.getNodeType() != Node.ELEMENT_NODE ) {
                continue; // skip
            }
            
            RouteRule r = new RouteRule(); 
            r.value               = getChildText( n, ROUTING_TABLE_VALUE_KEY );
            r.sender              = getChildText( n, SENDER_KEY );
            r.recipient           = getChildText( n, RECIPIENT_KEY );
            r.recipientExceptions = getChildText( n, RECIPIENT_EXCEPTIONS_KEY );
            
            // Only routes with a value, a sender and a recipient are kept
            if( r.value == null || r.value.length() == 0 ||
                r.sender == null || r.sender.length() == 0  ||
                r.recipient == null || r.recipient.length() == 0 ) {
                // A rule missing any of value, sender or recipient, null or empty, is dropped
                // without a log entry; recipientExceptions may be absent.
                continue; // too bad, but this is not a valid route
            }
            routes.add( r );
                
        }
        // Loaded is true even if no rule survived, in which case every lookup returns null.
        loaded = true;
    }
    
    
    private static class RouteRule {
                
        String value;
        String sender;
        String recipient;
        String recipientExceptions;
        
        static final String ANY_VALUE = "ANY";
        
        public String matches( String sender, String recipient ) {
            String tmp, senderDomain, recipientDomain;
            if( sender == null || recipient == null ) {
                return null;
            }
            
            senderDomain = MimeParser.getDomain( sender );
            recipientDomain = MimeParser.getDomain( recipient );
            // When both arguments yield the same domain from MimeParser.getDomain, ignoring case,
            // no route applies whatever the rules say.
            if( recipientDomain.equalsIgnoreCase( senderDomain ) ) {
                return null;
            }
            
            // The rule's sender is matched against the second argument, either by domain or exactly
            if( this.sender.startsWith( unnamed.L.m("") ) ) {
                // When the rule's sender starts with the prefix, it is compared with prefix plus
                // the second argument's domain; otherwise the whole second argument must equal it,
                // ignoring case either way.
                tmp = unnamed.L.m("") + recipientDomain;
                if( !tmp.equalsIgnoreCase( this.sender ) ) {
                    return null;
                }
            } else if( !recipient.equalsIgnoreCase( this.sender ) ) {
                return null; // Exact match
            }
            
            
            // The rule's recipient is matched against the first argument
            if( this.recipient.equals( ANY_VALUE ) ) {
                // Any address matches unless it is listed in the exceptions
                List<String> exceptions =  FileUtils2.split( recipientExceptions, unnamed.L.m("") );
                // With recipient ANY, matched case-sensitively, every first argument matches
                // unless an exception entry equals it, or, for entries with the prefix, equals
                // prefix plus its domain.
                for( Iterator<String> i = exceptions.iterator(); i.hasNext(); ) {
                    tmp = i.next();
                    if( tmp.startsWith( unnamed.L.m("") ) ) {
                        if( ( unnamed.L.m("") + senderDomain ).equalsIgnoreCase( tmp ) ) return null;
                        
                    } else if( sender.equalsIgnoreCase( tmp ) ) {
                        return null; // listed in the exceptions
                    }
                }
                return resolveHost();
            }
            if( this.recipient.startsWith( unnamed.L.m("") ) ) {
                tmp = unnamed.L.m("") + MimeParser.getDomain( sender );
                if( tmp.equalsIgnoreCase( this.recipient ) ) return resolveHost();
                
            } else if( sender.equalsIgnoreCase( this.recipient ) ) {
                return resolveHost(); // exact match
            }
    
            return null;
        } // end matches
        
        
        /**
         * A fresh IpAddressUtils resolves the rule's value on each match.
         */
        private String resolveHost() {
            IpAddressUtils resolver = new IpAddressUtils();
            return resolver.resolveHostSpec( value );
        }
        
        @Override
        public String toString() {
            StringBuilder b = new StringBuilder( unnamed.L.m("") );
            b.append( recipient );
            b.append( unnamed.L.m("") );
            b.append( sender );
            b.append( unnamed.L.m("") );
            b.append( value );
            return b.toString();
        }
        
    }
}
