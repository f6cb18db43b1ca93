/*
 * Holds a raw email as one byte array and edits its header block in place. findBodyStart finds the
 * blank line that ends the headers, and getText and getBody split the bytes there. The header
 * edits (removeHeader, setOrAddHeader, updateHeaderLine) rebuild the header text as a string and
 * pass it to setBody. setBody splices that text back in front of the unchanged body bytes. Header
 * parsing goes through javax.mail InternetHeaders. writeSmtpData streams the content line by line
 * as SMTP DATA, doubling leading periods and appending the end-of-data marker.
 */
package com.velronia.mail.filter;

import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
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

import strings.StringDecoder;

public class EmailMessage {

	/**
	 * The whole message, headers then body. Every method reads it, and setBody replaces it with a
	 * new array. The no-argument constructor leaves it null, so setContent must be called before
	 * any method that reads it.
	 */
	protected byte [] content;

	private static final String LAST_EMAIL_LINE_KEY = "LastEmailLine";
	/**
	 * Cache filled by parseContentType. Once set, even to the empty string after a failure,
	 * getContentType returns it without reparsing, and nothing in this class resets it after a
	 * header edit.
	 */
	public String contentType = null;

	/**
	 * Decodes only the header block, bytes 0 up to findBodyStart, so the blank line is included.
	 * The charset comes from a system property and is UTF-8 when that property is unset.
	 */
	public String getText() {
		int offset = findBodyStart();
		String encoding = System.getProperty(StringDecoder.decode(""), "UTF-8");
		return( new String(content, 0, offset, Charset.forName(encoding) ));
	}
	
	public String getContentType() {
		if (contentType != null) return( contentType );			
		// The first call parses the header text, and parseContentType stores its result in
		// contentType for later calls.
		return( this.parseContentType( getText() ));
	}

	/**
	 * Returns the charset named by the content type, or null when it names none.
	 */
	public String getCharset() {
		// Any exception from ContentType, such as one caused by an empty or malformed value, is
		// turned into null.
		try {
			return new javax.mail.internet.ContentType(getContentType()).getParameter("charset");
		} catch (Exception e) {
			return null;
		}
	}

	public void saveToFile() {
		// Writes only when the target file already exists; otherwise the call does nothing.
		File f = new File( StringDecoder.decode(""));
		if (f.exists())
			FileUtils2.writeFile(f, this.content);
	}
	
	/**
	 * MimeUtility leaves pure ASCII as it is and turns other text into a UTF-8 encoded-word. If
	 * the encoding is rejected, the input comes back unchanged.
	 */
	public static String encodeHeader( String pHeader ) {
		try {
			String sRet = MimeUtility.encodeText(pHeader, "UTF-8", StringDecoder.decode(""));
			return( sRet );
		} catch( UnsupportedEncodingException e ) {
			// NEVER!
		}
		return( pHeader );
	}

	/**
	 * Reads one line and normalizes its ending to CRLF, so a bare LF gets a CR written before it.
	 * A CR followed by another byte ends the line after the CR and logs it; that other byte has
	 * already been read from the stream and is not returned. A CR at end of stream ends the line
	 * with only CR. Returns null only when no byte was read. Example: 'a',LF gives 'a',CR,LF.
	 */
	public byte [] readLineBytes( ByteArrayInputStream bais ) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int c;
		int count = 0;
		boolean cr = false;
		while (true) {
			c = bais.read();
			if( c == -1 ){
				break;
			}
			count++;
			if( c == '\r' ){
				cr = true;
				baos.write( c );
				continue;
			}
			if( c == '\n' ){
		        if( cr==false ){
		        	baos.write( '\r' );
		    	}
				baos.write( c );
				break;
			}
			if( cr==true ){
				PerfLog.logAt(40000, this,  StringDecoder.decode("") );
				break;
			}
			baos.write( c );
		}
		
		if( count == 0 ){
			return( null );
		}

		return( baos.toByteArray());

	}
	

	/**
	 * Replaces the header, or adds it when it is absent.
	 */
	public boolean setHeader( String pHeader, String pValue ) {
		return( setOrAddHeader( pHeader, pValue, true ));	
	}

	public boolean removeHeader( String pName ) {

		if (pName == null || pName.length() == 0) return( false );

		// Everything from the first colon on is dropped, so "Subject: x" targets the Subject
		// header.
		int iTmp = pName.indexOf(':');
		if (iTmp >= 0) pName = pName.substring(0, iTmp);

		String txt = getText();
		
		InternetHeaders internetHeaders = null;
		try {
			internetHeaders = new InternetHeaders(FileUtils2.toInputStream(txt));
			// A missing header leaves content untouched.
			if (internetHeaders.getHeader(pName) == null) return( false );
			internetHeaders.removeHeader(pName);
			Enumeration enumeration = internetHeaders.getAllHeaderLines();
			StringBuffer sb = new StringBuffer();
			while (enumeration.hasMoreElements()) sb.append((String) enumeration.nextElement()).append("\r\n");

			setBody(sb.toString());
			return( false );
		} catch (MessagingException ex) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + pName + StringDecoder.decode("") + ex.getMessage());
		}
		return( false );

	}	
	
	public void setContent( byte [] pContent ) {
		this.content = pContent;
	}
		
	/**
	 * Returns the full header block with pHeader set to pValue. Returns null when pHeader is null,
	 * when the header is absent and add is false, or when the text cannot be parsed. A null value
	 * becomes the empty string before encoding.
	 */
	String buildHeaderText( String pContent, String pHeader, String pValue, boolean add ) {
		InternetHeaders headers;
		if (pHeader == null) return( null );
		if (pValue == null) pValue = "";
		try {
			headers = new InternetHeaders( FileUtils2.toInputStream( pContent ));
			boolean bResult = false;
			pValue = encodeText( pValue, StringDecoder.decode("") );
			// Folding counts the header name plus its colon as already used on the first line, so
			// for "Subject" it starts at column 8 and long values wrap at whitespace.
			pValue = MimeUtility.fold(pHeader.length() + 1, pValue);
			if (headers.getHeader(pHeader) == null) {
				if( !add ) return( null );
				headers.addHeader(pHeader, pValue);
				bResult = true;
			} else {
				// InternetHeaders.setHeader changes the first matching line and removes any later
				// lines with the same name.
				headers.setHeader(pHeader, pValue);
				bResult = true;
			}
			if (bResult) {
				StringBuffer sb = new StringBuffer();
				for (Enumeration enumeration = headers.getAllHeaderLines(); enumeration.hasMoreElements(); sb.append((String) enumeration.nextElement()).append("\r\n"));
				return( sb.toString() );
			}
		} catch (MessagingException e1) {
			return( null );
		}
		return( null );

	}	
	
	/**
	 * Returns true only when a rebuilt header block was written back through setBody.
	 */
	public boolean setOrAddHeader(String pName, String pValue, boolean add) {
		String headers = getText();
		headers = buildHeaderText(headers, pName, pValue, add );
		if (headers != null) {
			setBody(headers);
			return( true );
		}		
		return( false );
	}	
	
	// Returns the offset just past the first CRLFCRLF, or the content length if there is none
	public int findBodyStart() {
		// dcr tracks the run CR, LF, CR, LF: it is 1 after the first CR, 2 after its LF and 3
		// after the second CR, and any other byte resets it to 0. Example: 'A',CR,LF,CR,LF,'B'
		// returns 5, the index of 'B'. Bare LF endings never reach 3, so such a message counts as
		// all headers.
		int dcr = 0;
		int n = content.length;
		for (int i = 0; i < n; i ++) {
			if (content[i] == '\r') {
				if (dcr == 0) dcr ++;
				if (dcr == 2) dcr ++;
			} else if (content[i] == '\n') {
				if (dcr == 1) dcr ++;
				if (dcr == 3) return( i + 1 );
			} else dcr = 0;		
		}
		return( n );
	}
	
	public EmailMessage( File pFile ) throws IOException {
		this( FileUtils2.readFileBytes( pFile ));
	}

	/**
	 * Runs only when a system property is set to something other than "false", its default. The
	 * subject argument is parsed as header text, and its Subject values are joined and encoded,
	 * passing the getContentType result as the encoding. The result is written back only when
	 * encoding changed it. With add false, a missing Subject is never created.
	 */
	public boolean encodeSubjectHeader( String subject ) {
		String bInsertSenderInTags = System.getProperty(StringDecoder.decode(""), "false");
		if (bInsertSenderInTags.equals("false")) return( false );
		if (subject == null) return( false );

		String charset = getContentType();
		if (charset == null || charset.isEmpty()) return( false );

		InternetHeaders internetHeaders = null;
		try {
			internetHeaders = new InternetHeaders(FileUtils2.toInputStream( subject ));
		} catch (MessagingException ex) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + subject);
			return( false );
		}
		String fromHeader = internetHeaders.getHeader("Subject", StringDecoder.decode(""));
		subject = encodeText(fromHeader, charset);
		if (!fromHeader.equalsIgnoreCase(subject)) {
			this.setOrAddHeader("Subject", subject, false);
			return( true );
		}
		return( false );
	}
	
	/**
	 * Keeps the bare, lower-cased address of each entry. Entries that InternetAddress rejects are
	 * dropped, and null or empty input gives an empty list.
	 */
	List<String> parseAddresses( String pList ){
		List<String> list = new ArrayList<String>();
		if( pList == null || pList.isEmpty() ) return( list );
		List<String> poss = FileUtils2.splitList( pList );
		for( String p : poss ){
			try {
				p = new InternetAddress( p ).getAddress();
				list.add( p.toLowerCase() );
			} catch (AddressException e) {
				// invalid addresses are skipped
			}
		}
		return( list );
	}
	
	/**
	 * Same as encodeHeader but with a caller-chosen charset; an unsupported charset returns the
	 * text unchanged.
	 */
	public String encodeText( String text, String encoding ) {
		try {
			return( MimeUtility.encodeText(text, encoding, StringDecoder.decode("")) );
		} catch (UnsupportedEncodingException ex) {
		}
		return( text );
	}

	/**
	 * Copy of the bytes after the blank line. It is empty when there is no blank line, because
	 * findBodyStart then returns the full length.
	 */
	public byte[] getBodyBytes() {
		int start = this.findBodyStart();
		int end = content.length;
		return( Arrays.copyOfRange(content, start, end));
	}

	/**
	 * Stores and returns only the base type, so "text/plain; charset=UTF-8" gives "text/plain". A
	 * missing header or a parse error stores the empty string.
	 */
	private String parseContentType( String email ) {
		InternetHeaders internetHeaders = null;
		try {
			internetHeaders = new InternetHeaders(FileUtils2.toInputStream(email));
			String header = internetHeaders.getHeader("Content-Type", StringDecoder.decode(""));
			if (header == null || header.length() == 0) {
				contentType = "";
				return( contentType );
			} else {
				contentType = new javax.mail.internet.ContentType( header ).getBaseType();
				return( contentType );
			}
		} catch (MessagingException ex) {
			this.contentType = "";
			return( contentType );
		}
	}
	
    /**
     * Only type 0 or 1 adds anything, so any other type returns an empty list. A header parse
     * failure is logged and returns the addresses gathered so far.
     */
    public List<String> getAddresses( final int type ) {
        
		List<String> emails = new ArrayList<String>();

		String email = getText();
		if (email != null) {

			InternetHeaders internetHeaders = null;
			try {

				internetHeaders = new InternetHeaders( FileUtils2.toInputStream( email ));

				if( type == 0 || type == 1 ){
					emails.addAll( this.parseAddresses( internetHeaders.getHeader("", StringDecoder.decode(""))));
				}

				if( type == 0 || type == 1 ){
					emails.addAll( this.parseAddresses( internetHeaders.getHeader("", StringDecoder.decode(""))));
				}

				if( type == 0 || type == 1 ){
					emails.addAll( this.parseAddresses( internetHeaders.getHeader("", StringDecoder.decode(""))));
				}

			} catch (MessagingException ex) {
				PerfLog.logAt(30000, this,  StringDecoder.decode("") + email);
				return( emails );
			}

		}

		return( emails );

    }

	public byte[] getContent() {
		return content;
	}
	
	/**
	 * Keeps the caller's array itself rather than a copy, so later changes made by the caller show
	 * through until setBody replaces it.
	 */
	public EmailMessage( byte [] pContent ) {
		this.content = pContent;
	}
	
	/**
	 * Replaces the header block, not the body. The trimmed argument plus a decoded suffix is
	 * written as UTF-8 ahead of the bytes from findBodyStart onward. The expected length counts
	 * header chars, not bytes, so any non-ASCII header makes the two lengths differ and only
	 * triggers the debug log.
	 */
	public void setBody( String pBody ) {
		
		// Must be taken from the old content before content is overwritten below.
		int iBodyStart = findBodyStart();
				
		pBody = pBody.trim() + StringDecoder.decode("");
		
		ByteArrayOutputStream bao = new ByteArrayOutputStream( content.length - iBodyStart + pBody.length() );
		try {
			
			// Writes header
			bao.write( pBody.getBytes( "UTF-8" ));
			
			// Write the body
			bao.write( content, iBodyStart, content.length - iBodyStart );
			
			int iExpectedNewLength = content.length - iBodyStart + pBody.length();
			
			// Store it away
			content = bao.toByteArray();

			if (iExpectedNewLength != content.length ) {
				if (PerfLog.isDebugEnabled2( this ) )
					PerfLog.logAt(10000, this,  StringDecoder.decode("") + iExpectedNewLength + StringDecoder.decode("") + content.length + StringDecoder.decode("") + iBodyStart + StringDecoder.decode("") + pBody + StringDecoder.decode("") + (content.length > 4096 ? new String( content, 0, 4096 ) : new String( content)));
			}
			
		} catch (IOException e) {
			PerfLog.logAt(40000, this,  StringDecoder.decode("") + e.getMessage(), e );
		}
		
		return;
		
	}


	/**
	 * Parses pEmail as header text and returns the first value of the named header. Returns the
	 * empty string when the header is absent or the text cannot be parsed.
	 */
	public static String getHeaderValue( String pEmail, String pHeader ) {
		InternetHeaders internetHeaders = null;
		try {
			internetHeaders = new InternetHeaders(FileUtils2.toInputStream(pEmail));
			String headers[] = internetHeaders.getHeader( pHeader );
			if (headers == null || headers.length == 0) return ("");
			return (headers[0]);
		} catch (MessagingException ex) {
			return ("");
		}
	}

	/**
	 * Decodes the whole content with the platform default charset, then takes the text from the
	 * offset returned by findBodyStart.
	 */
	public String getBody() {
		int iBodyStart = findBodyStart();
	    String emailStr = new String( this.content );
	    String subStr = emailStr.substring( iBodyStart, this.content.length );
		return( subStr );
	}

	public EmailMessage() {
	}

	/**
	 * Passes 0 as the fallback to FileUtils2.parseInt, and also returns 0 when there is no header
	 * text.
	 */
	public int getHeaderInt() {
		
		String txt = this.getText();
		if (txt == null) return (0);
		
		String sSeq = EmailMessage.getHeaderValue(txt, "");
		return( FileUtils2.parseInt( sSeq, 0 ));
	}
	
	/**
	 * Rebuilds the header text line by line and rejoins the lines with CRLF. Every line that
	 * starts, ignoring case, with the name plus a decoded suffix is replaced. When no line matched
	 * and addAtEnd is true, a new line is appended. Returns whether content was rewritten.
	 */
	public boolean updateHeaderLine(final String pName, final String pNewValue, boolean addAtEnd ) {

		String tmpStr1 = "\r\n";
		String tmpStr = null;
		String tmpName;
		if (pName.trim().endsWith(StringDecoder.decode("")) == false) tmpName = pName.trim() + StringDecoder.decode(""); else tmpName = pName.trim();
		
		boolean bUpdated = false;
		String message = getText();		
		String search = tmpName.toLowerCase();
		
		StringBuffer sbNewBody = new StringBuffer(message.length() + 255);
		LineNumberReader lnr = new LineNumberReader(new StringReader(message));
		while (true) {
			try {
				if ((tmpStr = lnr.readLine()) == null) break;
			} catch (IOException ex) {
				break;
			}
			if (tmpStr.toLowerCase().startsWith(search)) {
				sbNewBody.append(tmpName).append(StringDecoder.decode("")).append(pNewValue).append(tmpStr1);
				bUpdated = true;
			} else sbNewBody.append(tmpStr).append(tmpStr1);
		}
		
		String headers = null;
		if (!bUpdated && addAtEnd) {
			headers = sbNewBody.toString().trim(); // This will remove all
													// \ns in the end
			sbNewBody.setLength(0);
			
			sbNewBody.append(headers).append("\r\n").append(tmpName).append(pNewValue).append("\r\n"); 
			bUpdated = true;
		}

		if (bUpdated) {
			setBody(sbNewBody.toString());
		}

		return( bUpdated );
		
	}

	/**
	 * Returns the number of bytes written. A write that throws IOException is skipped silently and
	 * is not counted.
	 */
	public long writeSmtpData( OutputStream fout ) {
		
		final int iCR = 13;
		final int iLF = 10;
		
		final byte [] SMTPNULLATEND = { '.', '.', iCR, iLF }; 
		final byte [] SMTPPLAINATEND = { '.', iCR, iLF };
		// CR, LF, '.', CR, LF: used when the last line did not end in CRLF, so a line break is
		// needed before the final period.
		final byte [] SMTPLASTFIVE = { iCR, iLF, '.', iCR, iLF };
		
		long totalWritten = 0;
		ByteArrayInputStream bais = new ByteArrayInputStream(this.getContent());
		byte[] line = null;
		byte[] lastLine = null;
		boolean hasNewLine = false;
		
		while ((line = this.readLineBytes(bais)) != null) {
			// Example: '.','x',CR,LF is written as '.','.','x',CR,LF. A one-byte line is never
			// stuffed.
			if (line.length >= 2) {
				if (line[0] == '.' ) {
					// Dot-stuffing: a leading period gets doubled
					byte [] tmpBuffer = new byte[line.length + 1];
					System.arraycopy(line, 0, tmpBuffer, 1, line.length);
					tmpBuffer[0] = (byte)'.';
					line = tmpBuffer;
				}
			}
			// Overwritten on each line, so only the last line decides which terminator is written.
			hasNewLine = line.length >= 2 && line[line.length - 2] == iCR && line[line.length - 1] == iLF;
			try {
				// A line holding only a period and CR (or CRLF) is written as "..\r\n"
				if ((line.length == 2 && line[0] == '.' && line[1] == iCR)
						|| (line.length == 3 && line[0] == '.' && line[1] == iCR && line[2] == iLF)) {
					fout.write(SMTPNULLATEND);
					totalWritten += SMTPNULLATEND.length;
				} else {
					fout.write(line);
					totalWritten += line.length;
				}
			} catch (IOException ex) {
			}
			lastLine = line;
		}
		
		// When debug is on for this key, logs the last line that was written.
		if ( PerfLog.isDebugEnabled2( EmailMessage.LAST_EMAIL_LINE_KEY ) ){
			PerfLog.logAt(10000, EmailMessage.LAST_EMAIL_LINE_KEY,  StringDecoder.decode("") + FileUtils2.formatBytes(lastLine, StringDecoder.decode("")) + StringDecoder.decode("") );
		}
		try {
			// Terminate the data: ".\r\n" if the last line ended with CRLF, else "\r\n.\r\n"
			if (hasNewLine) {
				fout.write(SMTPPLAINATEND);
				totalWritten += SMTPPLAINATEND.length;
			} else {
				fout.write(SMTPLASTFIVE);
				totalWritten += SMTPLASTFIVE.length;
			}
		} catch (IOException ex) {
		}
		
		return( totalWritten );
		
	}
	
}
