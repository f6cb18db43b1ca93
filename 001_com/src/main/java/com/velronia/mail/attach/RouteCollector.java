package com.velronia.mail.attach;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple class that collects RouteEntry objects. Collecting starts when the state is set to STATE_COLLECTING.
 */
public class RouteCollector {

    public static final int STATE_NONE = 0; 
    public static final int STATE_COLLECTING = 2;
    public static final int STATE_READY = 1;
    
    private int state                 = STATE_NONE;
    private List<RouteEntry> entries  = null;
        
    /**
     * Creates a default Route collector
     */
    public RouteCollector() {
        super();
    }
    
    public void setState( int state ) {
        if( state == STATE_COLLECTING && this.state != STATE_COLLECTING ) {
            entries = new ArrayList<RouteEntry>();
        }
        this.state = state;
    }
    
    public int getState() {
        return state;
    }
    
    public List<RouteEntry> getEntries(){
        return entries;
    }
    
    
    /**
     * Adds an entry for the given file and route. The state must be STATE_COLLECTING.
     */
    public void addEntry( File current, String route ) {
        RouteEntry e = new RouteEntry();
        e.setLabel( route );
        e.setFile( current );
        entries.add( e );
    }
    
}
