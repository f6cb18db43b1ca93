package com.velronia.mail.attach;

import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;

import strings.StringDecoder;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

public class MessageSummary {

    public static final int KIND_NONE = 0;
    public static final int KIND_ONE  = 1;
    public static final int KIND_TWO  = 2;
    public static final int KIND_THREE  = 3;
    public static final int KIND_FOUR  = 4;
    public static final int KIND_FIVE  = 5;

    private String separator = System.getProperty( StringDecoder.decode( "" ) , StringDecoder.decode( "" ) );

    public String address   ;  // Email address
    private String displayName ;  // Display name

    private String label       ;  // Label of the message
    private int index           ;

    private boolean empty ;
    private boolean flagged;
    private boolean valid;

    public int getIndex() {
        return index;
    }

    /**
     * @return Returns the label.
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * Constructor
     *
     * @param m -- message whose header holds the summary
     */
    public MessageSummary( MailMessage m ) {

        String msg = m.getText();
        InternetHeaders ih;
        try {
            ih = new InternetHeaders( FileUtils2.openStream( msg ) );
            this.valid = parse( ih.getHeader( "", StringDecoder.decode( "" ) ) );
        }

        catch (MessagingException e) {
            return;
        }

    }


    /**
     * Returns the email address.
     *
     * @return Returns the address.
     */
    public String getAddress() {
        return this.address;
    }


    @Override
    public String toString() {
        return this.address + this.separator + this.displayName + this.separator + this.label + this.separator
                + this.index + this.separator + ( this.empty ? "" : "" ) +
                this.separator + ( this.flagged ? "" : "" ) ;
    }


    public void setDisplayName( String displayName ) {
        this.displayName = displayName;
    }

    /**
     * Constructor. The object is not valid until setValid() is called.
     */
    public MessageSummary() {
        this.valid = false;
    }

    public boolean isEmpty() {
        return this.empty ;
    }

    public void setEmpty( boolean empty ) {
        this.empty = empty;
    }

    /**
     * Returns true if this MessageSummary object can be used for processing further, that
     * is if the header was parsed successfully or the flag was set through setValid().
     *
     * @return
     */
    public boolean isValid() {
        return this.valid;
    }


    /**
     * @param label label to set
     */
    public void setLabel( String label ) {
        this.label = label;
    }


    /**
     * Returns a string that can be used for display.
     *
     * @return
     */
    public String toDisplayString() {
        return StringDecoder.decode( "" ) + toString();
    }

    public String getDisplayName() {
        return this.displayName;
    }


    /**
     * @param flag setter for flag
     */
    public void setValid( boolean flag ) {
        this.valid = flag;
    }


    /**
     * Constructor.
     *
     * @param header -- details are outlined in <code>parse()</code> method docs
     */
    public MessageSummary( String header ) {
        this.valid = parse( header );
    }

    public boolean isFlagged() {
        return this.flagged ;
    }

    /**
     * @param index setter for index
     */
    public void setIndex( int index ) {
        this.index = index;
    }

    /**
     * Parse the given header. The format of the header is as follows:
     *
     *      address + separator + displayName
     *              + separator + label
     *              + separator + index
     *              + separator + empty
     *              + separator + flagged
     *
     * @param header
     * @return
     */
    private boolean parse( String header ) {

        if ( header == null ) return false ;

        Tokenizer st = new Tokenizer( header.trim(), this.separator , true );
        if ( st .countTokens() < 6 ) return false ;

        this.address = st .getToken(0);
        this.displayName = st.getToken(1);

        this.label = st.getToken(2);

        this.index = Integer.parseInt( st.getToken(3) );

        this.empty  = st.getToken(4).equals( "" );
        this.flagged = st.getToken(5).equals( "" );
        return true ;
    }

    /**
     * @param flagged setter for flagged
     */
    public void setFlagged( boolean flagged ) {
        this.flagged = flagged;
    }

    /**
     * @param address setter for address
     */
    public void setAddress(String address) {
        this.address = address;
    }
}
