package com.velronia.mail.attach;

/**
 * Classes that are interested in some kind of time consuming status updates may implement
 * this interface.
 */
public interface StatusListener {

    /** Set the title for the monitored item */
    public void setTitle( String title );
    
    /** Set the total number for the monitored item */    
    public void setLimit( int total );
       
    /** Set the current count for the monitored item */    
    public void setCount( int cur );
    
}
