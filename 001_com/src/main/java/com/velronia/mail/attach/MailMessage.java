package com.velronia.mail.attach;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import strings.StringDecoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeUtility;

public class MailMessage {

    private static final String LAST_EMAIL_LINE = "LastEmailLine";

    protected byte[] data;

    public String contentType = null;

    public boolean setHeader( String header, String value ) {
        return setOrAddHeader( header, value, true ) ;
    }

    /**
     * Read a line from the given ByteArrayInputStream including the end of the line
     * characters. A line feed without a preceding carriage return is written as CRLF.
     * A carriage return followed by any other character ends the line and that
     * character is dropped. Returns null at the end of the stream.
     *
     * @param bais
     * @return
     */
    public byte[] readLine( ByteArrayInputStream bais ) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean cr = false;
        int b, index = 0;
        ByteArrayInputStream input = bais;
        while (( b = input.read() ) != -1 ) {
            index ++;
            if ( b == '\r' ) {
                cr = true;
                baos.write( b );
            }
            else if ( b == '\n') {
                if ( cr == false ) baos.write('\r');
                baos.write( b );
                break;
            }
            else {
                if ( cr ) {
                    Logger2.log( 40000, this, StringDecoder.decode( "" ) );
                    break;
                }
                else {
                     baos.write( b );
                }
            }
        }

        if ( index == 0 ) return null;
        else return baos.toByteArray() ;
    }

    public int getContentLength() {
        String msg = getText();
        if ( msg == null ) return 0;

        String content_length = getHeader3( msg, "" );
        return FileUtils2.parseIntOrDefault( content_length, 0 );
    }

    /**
     * Constructor.
     */
    public MailMessage() {
    }

    /**
     * Constructor.
     * @param data
     */
    public MailMessage( byte[] data ) {
        this.data = data;
    }

    /**
     * Constructor.
     * @param file
     * @throws IOException
     */
    public MailMessage( File file ) throws IOException {
        this( FileUtils2.readBytes( file ) );
    }

    /**
     * Returns the first value of the given header in the given block of headers, or an
     * empty string if the header is missing or the block cannot be parsed.
     *
     * @param header_block -- the block of headers
     * @param header -- name of the header
     * @return first value of the header
     */
    public static String getHeader3( final String header_block, String header  ) {
        try {

            InternetHeaders ih = new InternetHeaders( FileUtils2.openStream( header_block ) );

            String [] values = ih.getHeader( header );
            if ( values == null ) return "";
            else if ( values.length == 0 ) return "";
            else return values[ 0 ] ;

        } catch (MessagingException e) {
            // Invalid headers are treated as a missing header
        }

        return "";
    }

    /**
     * Parse the Content-Type of the given block of headers and remember it in
     * <code>contentType</code>. An empty string is used when there is none.
     *
     * @param msg
     * @return
     */
    private String parseContentType(String msg) {

        try {

            InternetHeaders ih = new InternetHeaders( FileUtils2.openStream( msg ) );

            String content_type = ih.getHeader( "Content-Type", StringDecoder.decode( "" ) );
            if (content_type == null || content_type.length() == 0 ) return this.contentType = "" ;
            return this.contentType = MimeParser.baseType(content_type) ;

        } catch (MessagingException e) {
            this.contentType = "" ;
            return this.contentType  ;
        }
    }

    /**
     * Parse the given block of headers and update the given header with specified value.
     * If the header does not exist and "add" is TRUE, then the header is added to the
     * block. Returns the rebuilt block of headers, or NULL if the header was not found and
     * not added, or if the block cannot be parsed.
     *
     * @param msg
     * @param header
     * @param value
     * @param add
     * @return
     */
    String withHeader( String msg, String header, String value, boolean add ) {
        if ( header == null ) return null ;
        if ( value == null ) value = "";

        try {

            InputStream is = FileUtils2.openStream( msg );
            InternetHeaders ih = new InternetHeaders( is );

            boolean updated = false;

            value = encodeText( value, StringDecoder.decode( "" ) );
            value = MimeUtility.fold( 1 + header.length(), value );

            // If header does not exist...
            if ( ih.getHeader( header ) == null  ) {
                if ( add == false ) return null ;
                ih.addHeader( header, value );
                updated = true;
            }
            else {
                ih.setHeader( header, value );
                updated = true;
            }

            // Rebuild and return the headers
            if ( updated ) {
                StringBuffer sb_new_headers = new StringBuffer();
                for ( Enumeration e = ih.getAllHeaderLines(); e.hasMoreElements(); )
                    sb_new_headers.append( (String) e.nextElement() ).append( "\r\n" );
                return sb_new_headers.toString();
            }

            return null ;

        } catch (MessagingException e) {
        }

        return null ;
    }

    /**
     * Returns the body of the message
     *
     * @return
     */
    public byte[] getBody() {
        int header_length = getHeaderLength();
        return Arrays.copyOfRange( this.data, header_length, this.data.length );
    }

    /**
     * Returns the array of bytes that forms the message
     *
     * @return
     */
    public byte[] getData() {
        return this.data;
    }

    /**
     * Return the header
     *
     * @return
     */
    public String getText() {

        int header_length = getHeaderLength();

        String crs1 = System.getProperty( StringDecoder.decode( "" ), "UTF-8" ) ;
        return new String( this.data, 0, header_length, Charset.forName( crs1 ) );
    }

    public boolean encodeSubject( String account_id ) {

        String property_name = StringDecoder.decode( "" );
        String s1 = System.getProperty( property_name , "false") ;
        if ( s1.equals( "false") ) return false ;

        if ( account_id == null ) return false;

        String contentType = getContentType();
        if ( contentType == null || contentType.isEmpty() ) return false;

        InternetHeaders ih;
        try {
            ih = new InternetHeaders( FileUtils2.openStream( account_id) );
        } catch (MessagingException e) {
            Logger2.log( 40000, this, StringDecoder.decode( "" )  + account_id  );
            return false ;
        }
        String subject = ih.getHeader( "Subject", StringDecoder.decode( "" ) );
        if ( subject == null ) return false;

        String new_subject = encodeText( subject , contentType );

        // Returning true means the subject has changed
        if  ( subject .equalsIgnoreCase(new_subject) == false ) {
            setOrAddHeader( "Subject", new_subject , false );
            return true ;
        }

        return false ;
    }

    /**
     * Encode the given value so that it is ASCII safe
     * @param value
     * @param content_type
     * @return
     */
    public String encodeText(String value, String content_type ) {
        try {
            return MimeUtility.encodeText( value, content_type , StringDecoder.decode( "" ) );
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Parse the given string into a list of lower-case email addresses. Entries that are
     * not valid addresses are skipped.
     *
     * @param str
     * @return
     */
    List<String> parseAddresses( String str ) {
        List<String> to_list = new ArrayList<String>();
        if ( str == null || str.isEmpty() ) return to_list;

        List<String> tokens = FileUtils2.splitAddresses( str );

        for (String token : tokens) {
            InternetAddress to = null;
            try {
                to = new InternetAddress( token );
                to_list.add( to.getAddress().toLowerCase() );
            } catch (AddressException e) {
                continue;
            }
        }

        return to_list;
    }

    /**
     * Encode the given string into UTF-8 format if necessary
     *
     * @param str
     * @return
     */
    public static String encodeUtf8( String str ) {
        try {
            return MimeUtility.encodeText( str, "UTF-8", StringDecoder.decode( "" ) );
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Replace every header line of the message that starts with the given header by the
     * given value. If the header was not found and add_if_not_found is true, the header
     * is appended to the header block.
     *
     * @param header -- name of the header
     * @param value -- value for the header
     * @param add_if_not_found -- Add the header if it was not found
     * @return true if setting was successful
     */
    public boolean setHeaderLine( String header, String value, boolean add_if_not_found ) {
        if ( header.trim().endsWith( StringDecoder.decode( "" ) ) == false ) header = header.trim() + StringDecoder.decode( "" ) ;
        else header = header.trim();

        boolean header_found = false;

        String msg = getText();
        String header_lower = header.toLowerCase();
        StringBuffer sb_new_messgae = new StringBuffer( msg.length() + 255 );
        LineNumberReader lnr = new LineNumberReader( new StringReader( msg ) );
        String end = "\r\n";
        while ( true ) {
            String line = null;
            try {
                line = lnr.readLine();
            } catch (IOException e) {
                break;
            }

            if ( line == null ) {
                break;
            }

            String line_lower = line.toLowerCase();
            if ( line_lower.startsWith( header_lower ) ) {
                sb_new_messgae.append( header ).append( StringDecoder.decode( "" ) ).append( value ).append( end );
                header_found = true;
            }
            else sb_new_messgae.append( line ).append( end );
        }

        if (  header_found == false && add_if_not_found == true ) {
            String new_message = sb_new_messgae.toString().trim();
            sb_new_messgae.setLength( 0 );
            sb_new_messgae.append( new_message ).append( end );
            sb_new_messgae.append( header ).append( value ).append( end );
            header_found = true;
        }

        if ( header_found ) setHeaderText( sb_new_messgae.toString() );

        return header_found;
    }

    public boolean setOrAddHeader(String line, String header, boolean add ) {
        String buffer = withHeader( getText(), line, header, add );
        if ( buffer != null ) {
            setHeaderText( buffer );
            return true;
        }

        return false;
    }

    /**
     * Returns the content-type of the message if found. Returns empty string if not found.
     * @return
     */
    public String getContentType() {
        if ( this.contentType != null ) return this.contentType;
        else return parseContentType( getText() );
    }

    /**
     * Get the list of addresses found in the address headers of the message for the
     * given kind.
     *
     * @param kind
     * @return
     */
    public List<String> getAddresses( int kind ) {
        List<String> out = new ArrayList<String>();

        String msg = getText();
        if ( msg == null ) return out;

        InternetHeaders ih = null;
        try {

            ih = new InternetHeaders( FileUtils2.openStream( msg ) );

            if ( kind == 0 || kind == 1 )
                out.addAll( parseAddresses( ih.getHeader( "", StringDecoder.decode( "" ) ) ) );

            if ( kind == 0 || kind == 1 )
                out.addAll( parseAddresses( ih.getHeader( "", StringDecoder.decode( "" ) ) ) );

            if ( kind == 0 || kind == 1 )
                out.addAll( parseAddresses( ih.getHeader( "", StringDecoder.decode( "" ) ) ) );

        } catch (MessagingException e) {
            Logger2.log( 30000, this, StringDecoder.decode( "" ) + msg );
        }

        return out;
    }

    /**
     * Returns the Body of the message as string.
     *
     * @return
     */
    public String getBodyText() {

        int header_length = getHeaderLength();

        return new String( this.data, header_length, this.data.length - header_length );
    }

    /**
     * Returns the length of the header block (including the last empty line), or the
     * length of the data if no empty line is found.
     *
     * @return
     */
    public int getHeaderLength() {

        int END = 3;

        byte CR = '\r' ;
        byte LF = '\n' ;

        int state = 0;
        int i = 0;
        for ( int j = 0; j < data.length; j++ ) {

            if ( data[ i ] == CR ) {
                if ( state == 0 ) state ++ ; // Found a CR
                if ( state == 2 ) state ++ ; // Found a CR after a CRLF
            }
            else if ( data[ i ] == LF ) {
                if ( state == 1 ) state ++ ; // Found a CRLF
                if ( state == END ) return i + 1 ; // Found CRLFCRLF
            }
            else state = 0;

            i ++ ;
        }

        return data.length ;
    }

    /**
     * Replace the header block of the message with the given header text.
     * <br><br>
     * If there is an exception while processing the message, then the new data setting is
     * aborted and no changes are made to <code>data</code>
     *
     * @param header
     */
    public void setHeaderText( String header ) {

        int msg_header_length = getHeaderLength();

        header = header.trim() + StringDecoder.decode( "" ) ;

        ByteArrayOutputStream baos = new ByteArrayOutputStream( header.length() + this.data.length - msg_header_length );

        try {
            // Write header
            baos.write( header.getBytes( "UTF-8" ) );

            baos.write( this.data, msg_header_length , this.data.length - msg_header_length  );

            int DEBUG_length = header.length() + this.data.length - msg_header_length ;

            this.data = baos.toByteArray();

            // Message has changed from what we had expected it to be
            if ( this.data.length != DEBUG_length )
                if ( Logger2.isEnabled( this ) )
                    Logger2.log( 10000, this,
                            StringDecoder.decode( "" ) + DEBUG_length + StringDecoder.decode( "" ) + this.data.length + StringDecoder.decode( "" ) + msg_header_length + StringDecoder.decode( "" ) + header + StringDecoder.decode( "" )
                                + ( this.data.length > 4096 ? new String( this.data, 0, 4096 ) : new String( this.data ) ) );
            }

        catch (IOException e) {
            Logger2.log( 40000, this, StringDecoder.decode( "" ) + e.getMessage(), e );
        }
    }

    /**
     * Re-assign data.
     *
     * @param data
     */
    public void setData( byte[] data ) {
        this.data = data;
    }

    public boolean removeHeader( String header ) {

        if ( header == null || header.length() == 0 ) return false;

        int index = header.indexOf( ':' );
        if ( index >= 0 ) header = header.substring( 0, index );

        String block = getText();
        try {
            InternetHeaders ih = new InternetHeaders( FileUtils2.openStream( block ) );
            if ( ih.getHeader( header ) == null  ) return false;
            ih.removeHeader( header );
            StringBuffer buffer = new StringBuffer();

            for ( Enumeration e1 = ih.getAllHeaderLines(); e1.hasMoreElements(); )
                buffer.append( (String) e1.nextElement() ).append( "\r\n" );

            setHeaderText( buffer.toString() );

        } catch (MessagingException e) {
            Logger2.log( 40000, this, StringDecoder.decode( "" ) + header + StringDecoder.decode( "" ) + e.getMessage() );
        }

        return false;
    }

    /**
     * Write the message to the given stream. Lines that begin with a dot are dot-stuffed.
     * The message is terminated with a line holding a single dot; a CRLF is written before
     * it if the last line did not end with one. Returns the number of bytes written.
     *
     * @param os
     * @return
     */
    public long writeDotStuffed( OutputStream os ) {

        ByteArrayInputStream whole_msg = new ByteArrayInputStream( this.data );
        long number_of_bytes_written = 0 ;

        byte [] replacement      = new byte[] { (byte)'.', (byte)'.', (byte)'\r', (byte)'\n' };
        byte [] dot_at_eof       = new byte[] { (byte)'.', (byte)'\r', (byte)'\n' };
        byte [] replace_at_eof   = new byte[] { (byte)'\r', (byte)'\n', (byte)'.', (byte)'\r', (byte)'\n' };


        byte cr = (byte) '\r';
        byte lf = (byte) '\n';
        boolean last_line_had_crlf = false;
        byte[] previous_line = null;

        while ( true ) {
            byte [] one_line = readLine( whole_msg );

            if ( one_line == null ) break;

            // Dot stuffing...
            if ( one_line.length >= 2 && one_line[ 0 ] == (byte) '.' ) {
                byte [] new_line = new byte[ one_line.length + 1 ];
                System.arraycopy( one_line, 0, new_line, 1, one_line.length );
                new_line[ 0 ] = (byte) '.';
                one_line = new_line;
            }

            if ( one_line.length >= 2 && one_line[ one_line.length - 2 ] == cr && one_line[ one_line.length - 1 ] == lf )
                last_line_had_crlf = true ;
            else
                last_line_had_crlf = false ;

            try {
                // If a line just contains a dot then replace it
                if ( ( one_line.length == 2 && one_line[ 0 ] == (byte) '.' && one_line[ 1 ] == cr )
                        || ( one_line.length == 3 && one_line[ 0 ] == (byte) '.' && one_line[ 1 ] == cr && one_line[ 2 ] == lf ) ) {
                    os.write( replacement   );
                    number_of_bytes_written += replacement.length;
                }
                else {
                    os.write( one_line );
                    number_of_bytes_written += one_line.length;
                }
            } catch (IOException e) {
                // Continue with the next line
            }

            previous_line = one_line;
        }


        if ( Logger2.isEnabled( LAST_EMAIL_LINE  )) {
            Logger2.log( 10000, LAST_EMAIL_LINE , StringDecoder.decode( "" ) + FileUtils2.bytesToString( previous_line, StringDecoder.decode( "" ) ) + StringDecoder.decode( "" ) );
        }

        try {
            if ( last_line_had_crlf ) {
                os.write( dot_at_eof );
                number_of_bytes_written += dot_at_eof.length;
            }
            else {
                os.write( replace_at_eof );
                number_of_bytes_written += replace_at_eof.length;
            }
        } catch (IOException e) {
        }

        return number_of_bytes_written;
    }

    /**
     * Save the message to a file if the checked path exists.
     */
    public void saveToFile() {

        String folder = StringDecoder.decode( "" );
        if ( new File (folder).exists()==false ) return;

        FileUtils2.writeBytes( new File ( StringDecoder.decode( "" ) ), this.data );
    }
}
