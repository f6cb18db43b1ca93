/*
 * Servlet that answers GET and POST the same way. It prints the request's headers and parameters
 * to standard output, walks any multipart body part by part, and writes a fixed reply as
 * text/html. The walk uses Commons FileUpload's MultipartStream: each part's raw header block goes
 * through parseHeaders into a lower-cased map, and getFieldName and getFileName then read its
 * Content-disposition entry. A multipart/mixed part swaps the stream's boundary for the nested one
 * and restores the outer boundary once its inner parts are done. File names found along the way
 * are printed, not stored.
 */
package com.velronia.quickshare;

import com.velronia.core.log.Logger2;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.lang.StringEscapeUtils;

import unnamed.StringDecoder;

public class MultipartUploadServlet extends HttpServlet {
	/**
	 * Returns the text between a point six characters past the start of the decoded marker and the
	 * next double quote. This happens only when Content-disposition begins with form-data; the
	 * result is null otherwise, or when the marker or the quote is missing.
	 */
	protected String getFieldName( Map <String, String > headers ) {
		String fieldName = null;
		String s;
		if ((s = getHeaderValue( headers, "Content-disposition")) != null && s.startsWith( "form-data" )) { //$NON-NLS-1$ //$NON-NLS-2$
			int i = s.indexOf( StringDecoder.decode("")); //$NON-NLS-1$
			int j = s.indexOf( '\"', i + 6);
			if ( i != -1 && j != -1) {
				fieldName = s.substring( i + 6, j);
			}
		}
		return fieldName;
	}

	@Override
	public void doPost ( HttpServletRequest httpservletrequest,	HttpServletResponse httpservletresponse ) throws ServletException, IOException {
		processRequest( httpservletrequest, httpservletresponse );
	}

	/**
	 * Copies characters into a 1024-char buffer until its last two are CR and LF, then treats that
	 * buffer as one header line. Each name is trimmed and lower-cased and mapped to its trimmed
	 * value. A blank line ends the block, and lines without a colon are skipped. A repeated name
	 * has its values joined with a comma, so "X-A: 1" followed by "X-A: 2" gives x-a mapped to
	 * "1,2".
	 */
	protected Map<String, String> parseHeaders( String paramString) {
		Map<String, String> localMap = new HashMap<String, String>();
		String str1 = null;
		String str2 = null;
		char[] arrayOfChar = new char[1024];
		int i = 0;
		int j = 0;
		boolean bool = false;
		
		// Reaching the end of paramString before a blank line makes charAt throw
		// IndexOutOfBoundsException, which is caught below, so the headers collected up to that
		// point are still returned.
		try {
			while (!bool) {
				i = 0;
				// The i < 2 test keeps the CR/LF check from reading before the buffer start on the
				// first two characters of a line.
				while ((i < 2) || (arrayOfChar[(i - 2)] != '\r') || (arrayOfChar[(i - 1)] != '\n')) {
					arrayOfChar[i] = paramString.charAt(j++);
					i += 1;
				}
				// Subtracting 2 drops the trailing CR LF from the line text.
				str1 = new String(arrayOfChar, 0, i - 2);
				if (str1.equals("")) {
					bool = true;
					continue;
				}
				if (str1.indexOf(':') == -1)
					continue;
				str2 = str1.substring(0, str1.indexOf(':')).trim().toLowerCase();
				str1 = str1.substring(str1.indexOf(':') + 1).trim();
				if (getHeaderValue(localMap, str2) != null) {
					localMap.put(str2, getHeaderValue(localMap, str2) + ',' + str1);
					continue;
				}
				localMap.put(str2, str1);
			}
		} catch (IndexOutOfBoundsException localIndexOutOfBoundsException) {
		}
		return localMap;
	}

	/**
	 * Uses the same quote-delimited extraction as getFieldName, but the value starts ten
	 * characters past the decoded marker, and attachment dispositions are accepted too. The name
	 * is trimmed, XML-unescaped unless the decoded system property is set, and then cut after its
	 * last '/'. If there is no '/', it is cut after its last backslash, so C:\docs\a.txt becomes
	 * a.txt and a\b/c becomes c.
	 */
	protected String getFileName( Map<String, String > headers) {
		String fileName = null;
		String s = getHeaderValue( headers, "Content-disposition");
		Logger2.log( 10000, this, StringDecoder.decode("") + s); //$NON-NLS-1$
		if ( s.startsWith( "form-data") || s.startsWith( "attachment")) { //$NON-NLS-1$ //$NON-NLS-2$
			int i = s.indexOf( StringDecoder.decode("")); //$NON-NLS-1$
			int j = s.indexOf( '\"', i + 10);
			if (i != -1 && j != -1) {
				fileName = s.substring(i + 10, j).trim();
				
				if ( fileName != null && System.getProperty( StringDecoder.decode("")) == null ) { //$NON-NLS-1$
					// XML entities are unescaped unless the property is set
					fileName = StringEscapeUtils.unescapeXml( fileName );
				}
				
				if (fileName != null) {
					int k;
					if ( ( k = fileName.lastIndexOf( '/' ) ) == -1 ) {
						k = fileName.lastIndexOf( '\\');
					}
					if ( k >= 0 ) {
						Logger2.log( 10000, this, StringDecoder.decode("") + fileName); //$NON-NLS-1$
						fileName = fileName.substring( k + 1);
					}
				}
				Logger2.log( 10000, this, StringDecoder.decode("") + fileName); //$NON-NLS-1$
			}
		}
		return fileName;
	}

	@Override
	public void doGet ( HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse ) throws ServletException, IOException {
		processRequest( httpservletrequest, httpservletresponse );
	}

	/**
	 * Needs a content type starting with multipart/ and a known content length; when either is
	 * missing it prints a message and returns without reading the body.
	 */
	private void handleMultipart( HttpServletRequest request ) {
		if ( request == null ) {
			throw new NullPointerException( StringDecoder.decode("")); //$NON-NLS-1$
		}

		String contentType = null;
		if (((contentType = request.getHeader( "Content-type")) == null) || (!contentType.startsWith( "multipart/"))) { //$NON-NLS-1$
			System.out.println( StringDecoder.decode("") + contentType); //$NON-NLS-1$
		} else {
			int i;
			if ( request.getContentLength() == -1 ) {
				System.out.println( StringDecoder.decode("")); //$NON-NLS-1$
				return;
			}

			// An IOException anywhere in the walk prints its message and abandons the rest of the
			// body.
			try {
				if ( (i  = contentType.indexOf( StringDecoder.decode(""))) < 0 ) { //$NON-NLS-1$
					System.out.println( StringDecoder.decode("")); //$NON-NLS-1$
					return;
				}

				// The outer boundary is the rest of the content type, starting nine characters
				// past the start of the decoded marker.
				byte[] arrayOfByte = contentType.substring(i + 9).getBytes();

				ServletInputStream servletinputstream = request.getInputStream();

				MultipartStream multipartstream = new MultipartStream(	servletinputstream, arrayOfByte);
				multipartstream.setHeaderEncoding( "UTF-8"); //$NON-NLS-1$

				// skipPreamble returns false when no part follows the preamble, so an empty body
				// skips the loop.
				boolean hasMoreBytes_1 = multipartstream.skipPreamble();
				while ( hasMoreBytes_1 ) {
					Map headers = parseHeaders( multipartstream.readHeaders() );

					String fieldName = getFieldName( headers );
					if ( fieldName != null ) {
						String contentType_2 = getHeaderValue( headers, "Content-type"); //$NON-NLS-1$
						if (contentType_2 != null && contentType_2.startsWith( "multipart/mixed" )) { //$NON-NLS-1$
							// The nested boundary is taken from the part's own content type, again
							// nine characters past the decoded marker.
							multipartstream.setBoundary( contentType_2.substring( contentType_2.indexOf( StringDecoder.decode("" )) + 9).getBytes() ); //$NON-NLS-1$
							boolean hasMoreBytes_2 = multipartstream.skipPreamble();
							for (; hasMoreBytes_2; hasMoreBytes_2 = multipartstream.readBoundary()) {
								Map headers_3 = parseHeaders( multipartstream.readHeaders() );
								String fileName = getFileName( headers_3 );
								if ( fileName != null ) {
									System.out.println(StringDecoder.decode("") + fileName); //$NON-NLS-1$
								} else {
									// Parts without a file name have their data discarded so
									// readBoundary can reach the next nested boundary.
									multipartstream.discardBodyData();
								}
							}
							// Restoring the outer boundary is required before the readBoundary
							// call below, which must find the outer delimiter again.
							multipartstream.setBoundary( arrayOfByte );
						} else {
							String fileName_2 = getFileName( headers );
							if ( fileName_2 != null ) {
								System.out.println(StringDecoder.decode("") + fileName_2); //$NON-NLS-1$
							} else {
								System.out.println(StringDecoder.decode("")); //$NON-NLS-1$
							}
						}
					} else {
						// Parts without a field name are skipped by discarding their data up to
						// the next boundary.
						multipartstream.discardBodyData();
					}
					hasMoreBytes_1 = multipartstream.readBoundary();
				}
			} catch (IOException ioexception) {
				System.out.println(StringDecoder.decode("") + ioexception.getMessage()); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Lower-cases the lookup name to match the keys parseHeaders stores, so "Content-type" finds
	 * "content-type".
	 */
	protected final String getHeaderValue( Map<String, String> headers, String name) {
		return headers.get( name.toLowerCase());
	}

	/**
	 * The request encoding is set to UTF-8 before any parameter is read, because the servlet API
	 * applies it only to parameters read afterwards. Then come an optional five-second pause (when
	 * the decoded parameter equals the decoded value), the header and parameter dumps, the
	 * multipart walk, and finally the fixed reply.
	 */
	private void processRequest( HttpServletRequest request, HttpServletResponse response ) throws IOException {
		request.setCharacterEncoding( "UTF-8"); //$NON-NLS-1$
		response.setContentType("text/html"); //$NON-NLS-1$

		String n;
		if (((n = request.getParameter(StringDecoder.decode(""))) != null) && (n.equals(StringDecoder.decode("")))) { //$NON-NLS-1$
			System.out.println(StringDecoder.decode("")); //$NON-NLS-1$
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException ex8) {
				ex8.printStackTrace();
			}
		}

		Enumeration headerNames = request.getHeaderNames();
		System.out.println(StringDecoder.decode("")); //$NON-NLS-1$
		while ( headerNames.hasMoreElements() ) {
			String name = (String) headerNames.nextElement();
			System.out.println( name + StringDecoder.decode("") + request.getHeader( name ) + StringDecoder.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Enumeration paramNames = request.getParameterNames();
		System.out.println( StringDecoder.decode("")); //$NON-NLS-1$
		while ( paramNames.hasMoreElements() ) {
			String name = (String) paramNames.nextElement();
			System.out.println( name + StringDecoder.decode("") + request.getParameter( name ) + StringDecoder.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		handleMultipart( request );

		PrintWriter printwriter = response.getWriter();
		printwriter.println( StringDecoder.decode("")); //$NON-NLS-1$
	}
}
