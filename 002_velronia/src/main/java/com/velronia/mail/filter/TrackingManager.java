/*
 * Builds and parses track strings of the form smTrack=<recipient>_<from>-<domain> and dispatches
 * parsed tracks to registered MessageFilter handlers. A single shared instance comes from
 * getInstance, and setDomain sets the domain that rewriteDomain puts after the '@' when
 * encodeTrack builds a track. handleTracks reads the Subject of a message body once and runs
 * handleTrack for each track, which calls every handler and reports whether any accepted.
 */
package com.velronia.mail.filter;

import com.velronia.perflog.PerfLog;

import java.util.ArrayList;
import java.util.List;

import strings.StringDecoder;

public class TrackingManager {
    //--------------------------------------------------------------------------
    private List<MessageFilter> handlers = new ArrayList<MessageFilter>(10);
    
    //--------------------------------------------------------------------------
    private static final String SEPARATOR = "_";
    
    /**
     * Created lazily by getInstance; the constructor is private, so this is the only way to obtain
     * a manager.
     */
    private static TrackingManager instance = null;

    private static final String TRACK_PREFIX = "smTrack=";

    /**
     * Null until setDomain is called; while it is null or empty, rewriteDomain returns addresses
     * unchanged.
     */
    private String domain;
    
    //--------------------------------------------------------------------------
    /** Builds a track string. A recipient containing '-' or '@' is logged
     * as an error.
     * @param recipient Recipient part of the track
     * @param domain Domain address; if blank it is returned as is
     * @param from From address used; '@' is encoded
     */
    public String encodeTrack(String recipient, String domain, String from) {
        
        // handleTrack splits on the first '-' and the first '_', so a '-' inside the recipient
        // would shift the split; it is only logged with a stack trace, and the track is still
        // built.
        if (recipient.indexOf('-')>=0 || recipient.indexOf('@')>=0) {
            PerfLog.logAt(40000, 
                    this, StringDecoder.decode(""), 
                    new Throwable());
        }
        
        if (domain==null || domain.trim().length()==0) {
            return domain;
        }
        
        // == Rewrite the domain in the address to what is expected ==
        domain = rewriteDomain(domain);
        
        // == Encode from ==
        if (from == null) from = "";
        from = from.replace('@', '`');
        
        // == Create the new track string ==
        return TrackingManager.TRACK_PREFIX + recipient + SEPARATOR + from + 
                "-" + domain;
    }

    public static TrackingManager getInstance() {
        if (instance==null) {
            instance = new TrackingManager();
        }
        return instance;
    }

    public void addHandler(MessageFilter handler) {
        this.handlers.add(handler);
        PerfLog.logAt(10000, this, 
                StringDecoder.decode(""));
    }

    public boolean handleTrack(String track, byte[] body, 
            String from, String subject) {

        boolean handled = false;

        if (track==null || 
                !track.toLowerCase().startsWith(TRACK_PREFIX.toLowerCase())) {
            return false;
        }
        
        // If this is not the format we expect, ignore this track
        int dashPos = track.indexOf('-');
        int separatorIndex = track.indexOf(SEPARATOR);
        // The track begins with the prefix, which holds no '-' or '_', so these checks reject only
        // a track that lacks a '-' or a '_'.
        if (dashPos-TRACK_PREFIX.length()<0) {
            return false;
        }
        if (separatorIndex-TRACK_PREFIX.length()<0) {
            return false;
        }

        // Format: smTrack=<recipient>_<from>-<domain>
        String smTrack = track;
        String recipient = smTrack.substring(TRACK_PREFIX.length(), separatorIndex); 
        String domain = smTrack.substring(dashPos+1);
        String encodedFrom = smTrack.substring(separatorIndex+1, dashPos);
        
        // Decode the from field
        String decodedFrom = encodedFrom.replace('`', '@');
        
        // Call all handlers
        for(int i=0; i < this.handlers.size(); i++) {
            try {
                // A handler that throws is logged and the loop goes on; handled becomes true if
                // any handler accepts.
                if (handlers.get(i).accept(recipient, domain, from, decodedFrom, subject)) {
                    handled = true;
                }
            } catch (Exception e) {
                PerfLog.logAt(40000, 
                        this, e.getMessage());
            }
        }
        return handled;
    }
    
    //--------------------------------------------------------------------------
    /** Replaces the domain after the '@' with the configured domain
     * @param from Address to modify
     */
    public String rewriteDomain(String from) {
        try {
            if (domain==null || domain.isEmpty()) {
                return from;
            }
            int atPos;
            // An address with no '@' is returned unchanged; a null address throws at indexOf, the
            // catch logs it, and null is returned.
            if ((atPos = from.indexOf('@'))==-1) {
                return from;
            }
            from = from.substring(0, atPos+1) + domain;
            return from;
        } catch (Throwable t) {
            PerfLog.logAt(30000, this, StringDecoder.decode("")+
                    t.getMessage());
        }
        return from;
    }
    
    //--------------------------------------------------------------------------
    private TrackingManager() {
        super();
    }

    public String getDomain() {
        return domain;
    }

    //--------------------------------------------------------------------------
    public boolean handleTracks(List<String> tracks, byte[] body, String recipient) {
        if (tracks==null || tracks.size()==0) {
            return false;
        }
        // The subject is parsed once per call and shared by all tracks; the recipient argument is
        // passed to handleTrack in its from position.
        String subject = EmailMessage.getHeaderValue(new EmailMessage(body).getText(), "Subject");
        boolean handled = false;
        for(int i=0; i < tracks.size(); i++) {
            if (handleTrack(tracks.get(i), body, recipient, subject)) {
                handled = true;
            }
        }
        return handled;
    }

    //--------------------------------------------------------------------------
    public void setDomain(String domain) {
        this.domain = domain;
    }

}
