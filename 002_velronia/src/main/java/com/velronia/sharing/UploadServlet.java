/*
 * Handles GET and POST the same way: processRequest may pause, prints every header and parameter
 * to standard output, walks the multipart body, and then writes a fixed reply. handleMultipart
 * takes the boundary from Content-type and uses a commons-fileupload MultipartStream to step
 * through the parts. For each part, parseHeaders turns the raw header block into a map with
 * lowercase names, and getFieldName and getFileName read the quoted values from
 * Content-disposition. A multipart/mixed part swaps the stream to its inner boundary for the
 * nested loop and then restores the outer one.
 */
package com.velronia.sharing;

import com.velronia.perflog.PerfLog;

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

/**
 * Logs the request headers and parameters and the names of the files
 * sent in a multipart request, including nested multipart/mixed parts.
 */
public class UploadServlet extends HttpServlet {

    /**
     * Reads CRLF-terminated lines from the header block until an empty line, e.g. "A: 1\r\nA:
     * 2\r\n\r\n" gives {"a" -> "1,2"}.
     */
    protected Map <String, String> parseHeaders (String input) {
      Map <String, String> headers = new HashMap <String, String> ();
      
      char[] buffer = new char[1024];
      boolean bFinished = false;
      int offset = 0;
      try {
        while (! bFinished) {
          int b = 0;
          // Store read characters in buffer
          while (true) {
            // Reading past the end of input throws StringIndexOutOfBoundsException, and a line
            // over 1024 chars overflows the buffer; both are IndexOutOfBoundsException, which the
            // catch below handles.
            char c = input.charAt(offset ++);
            buffer[b ++] = c;
            if ((b >= 2) && 
                (buffer[b - 2] == '\r') &&
                (buffer[b - 1] == '\n'))
              break;
          }
          // Parse out contents of buffer if possible
          String line = new String (buffer, 0, b - 2);
          if (line.equals ("")) {
            bFinished = true;
          }
          else if (line.indexOf (':') == -1) {
            // A line without a colon is skipped; the outer loop resets b and reads the next line.
            continue;
          }
          else {
            // Names are lowercased so that getHeaderValue, which lowercases its argument, finds
            // them.
            String name = line.substring (0, line.indexOf (':')).trim ().toLowerCase ();
            String value = line.substring (line.indexOf (':') + 1).trim ();
            // A repeated header is folded into one comma-separated value in arrival order.
            if (getHeaderValue (headers, name) != null) {
              headers.put (name, getHeaderValue (headers, name) + ',' + value);
            }
            else {
              headers.put (name, value);
            }
          }
        }
      }
      catch (IndexOutOfBoundsException e) {
        // End of input or over-long line: return what was parsed so far
      }
      return headers;
    }
    
    public void doPost (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      processRequest(request, response);
    }
        
    private void handleMultipart(HttpServletRequest request) {
      if (request == null) {
        throw new NullPointerException(StringDecoder.decode(""));
      }
      
      // Bodies whose content type is not multipart are only logged and left unread.
      String contentType = request.getHeader("Content-type");
      if (contentType == null || !contentType.startsWith("multipart/")) {
        System.out.println(StringDecoder.decode("") + contentType);
        return;
      }
      
      final int contentLength = request.getContentLength();
      // -1 means the client sent no length, and such requests are not parsed.
      if (contentLength == -1) {
        System.out.println(StringDecoder.decode(""));
        return;
      }
      
      try {
        
        int idx = contentType.indexOf(StringDecoder.decode(""));
        if (idx < 0) {
          System.out.println(StringDecoder.decode(""));
          return;
        }
     
        // The boundary is everything from 9 characters after the match to the end of the header,
        // so any parameter that follows stays part of it.
        final byte[] boundary = contentType.substring(idx + 9).getBytes();
        
        ServletInputStream inputStream = request.getInputStream();
        MultipartStream reader = new MultipartStream (inputStream, boundary);
        
        // Part headers are decoded as UTF-8 before parseHeaders sees them.
        reader.setHeaderEncoding("UTF-8");
   
        // skipPreamble is true when a first part exists, and readBoundary stays true while more
        // parts follow the current boundary.
        for (boolean nextPart = reader.skipPreamble(); nextPart; nextPart = reader.readBoundary ()) {
               
            final Map<String, String> partHeaders = parseHeaders(reader.readHeaders());
            
            // Parts without a form-data field name have their body discarded so the stream reaches
            // the next boundary.
            if (getFieldName(partHeaders)!=null){

                final String partContentType = getHeaderValue(partHeaders, "Content-type");
               
                if (partContentType != null && partContentType.startsWith("multipart/mixed")) {
                  
                    int inner_idx = partContentType.indexOf(StringDecoder.decode(""));
                    byte[] inner_boundary = partContentType.substring(inner_idx + 9).getBytes();
               
                    // The nested loop searches for the inner boundary, and the outer one is put
                    // back once the nested parts end so the outer loop can continue.
                    reader.setBoundary(inner_boundary);
               
                    for(boolean innerNextPart = reader.skipPreamble(); innerNextPart; innerNextPart = reader.readBoundary()) {
                  
                      final Map<String, String> nestedPartHeaders = parseHeaders(reader.readHeaders());
                      String nestedFileName = getFileName(nestedPartHeaders);
          	          // Nested parts with a file name are logged; all others have their body
          	          // skipped.
          	          if(nestedFileName != null) {
          	            System.out.println(StringDecoder.decode("") + nestedFileName);
          	          } else {
          	            reader.discardBodyData();
          	          }
                    }
                    reader.setBoundary(boundary);
                } else {
                    String partFileName = getFileName(partHeaders);
                    if(partFileName != null) {
                      System.out.println(StringDecoder.decode("") + partFileName);
                    } else {
                      System.out.println(StringDecoder.decode(""));
                    }
                }
            } else {
               reader.discardBodyData();
            }
        }
        
    } catch (IOException e) {
        // MultipartStream's parse errors are IOException subclasses, so a malformed body ends the
        // walk here with only a log line.
        System.out.println(StringDecoder.decode("") + e.getMessage());
    }
  }
    
    /**
     * Lookup is by the lowercased name, matching the keys parseHeaders stores.
     */
    protected final String getHeaderValue(Map<String, String> headers, String name) {
        return (String) headers.get(name.toLowerCase());
    }
    
    protected String getFileName(Map<String, String> headers) {
      
        String fileName = null;
        String disposition = getHeaderValue(headers, "Content-disposition");
        
        PerfLog.logAt(10000, this, StringDecoder.decode("") + disposition);
        
        // Only form-data and attachment dispositions can yield a name; any other value returns
        // null.
        if (disposition.startsWith("form-data")  || 
            disposition.startsWith("attachment")){
          
          int namePos = disposition.indexOf(StringDecoder.decode(""));
          // The name runs from 10 characters after the match up to the next quote; e.g. a match at
          // 20 reads from 30 to the first '"' at or after 30.
          int endPos = disposition.indexOf('"', namePos + 10);
          
          if ((namePos != -1) && (endPos != -1)) {

            fileName = disposition.substring(namePos + 10, endPos).trim();
            
            if(fileName != null ) {
                
                // XML entities are unescaped only while this property is unset, e.g. "a&amp;b.txt"
                // becomes "a&b.txt".
                if (System.getProperty(StringDecoder.decode("")) == null) {
                  fileName = StringEscapeUtils.unescapeXml(fileName);
                }
                
                if(fileName != null ) {
                    // Drop any client-side directory part of the name
                    int separatorPos = fileName.lastIndexOf('/');
                    if (separatorPos == -1) {
                      // A backslash is only looked for when no '/' is present, so "C:\dir\f.txt"
                      // gives "f.txt" while "a/b\c" gives "b\c".
                      separatorPos = fileName.lastIndexOf('\\');
                    }
                    if(separatorPos >= 0) {
                        PerfLog.logAt(10000, this, StringDecoder.decode("") + fileName);
                      fileName = fileName.substring(separatorPos + 1);
                    }
                }
                
                PerfLog.logAt(10000, this, StringDecoder.decode("") + fileName);
            }
          }
        }
        return fileName;
    }
  
	protected String getFieldName(Map<String, String> headers) {
    
		String fieldName = null;
    
		String disposition;
    
		// Unlike getFileName, a missing Content-disposition here returns null.
		if (((disposition = getHeaderValue(headers, "Content-disposition")) != null) && disposition.startsWith("form-data")) {
      
			int namePos = disposition.indexOf(StringDecoder.decode(""));
      
			// The field name runs from 6 characters after the match up to the next quote.
			int endPos = disposition.indexOf('"', namePos + 6);
			
      if ((namePos != -1) && (endPos != -1)) {
      	fieldName = disposition.substring(namePos + 6, endPos);
    	}
      
		}
		return fieldName;
	}


    private void processRequest(HttpServletRequest request, HttpServletResponse response) throws IOException {
      
      // The encoding must be set before any getParameter call, since parameters are decoded on
      // first access.
      request.setCharacterEncoding("UTF-8");
      response.setContentType("text/html");
      
    	String msg = request.getParameter(StringDecoder.decode(""));
      // A parameter matching the decoded text makes the request wait five seconds; an interruption
      // is printed and processing goes on.
      if (msg!=null && msg.equals(StringDecoder.decode(""))){
        System.out.println(StringDecoder.decode(""));
        try {
          Thread.sleep(5000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        
      }
      	
      	
      	final Enumeration<String> headerNames = request.getHeaderNames();
      	
      	System.out.println(StringDecoder.decode(""));
      	while(headerNames.hasMoreElements()){
      		final String headerName = headerNames.nextElement();
      		System.out.println(headerName + StringDecoder.decode("") + request.getHeader(headerName) + StringDecoder.decode("") );
      	}
      	
      	System.out.println(StringDecoder.decode(""));
      	final Enumeration<String> parameterNames = request.getParameterNames();
      	while(parameterNames.hasMoreElements()){
      		final String parameterName = parameterNames.nextElement();
      		System.out.println(parameterName + StringDecoder.decode("") + request.getParameter(parameterName) + StringDecoder.decode("") );
      	}     
        
      // The multipart walk happens after the headers and parameters are printed, so its output
      // follows theirs.
      handleMultipart(request);
        
      PrintWriter out = response.getWriter();
      // The reply is written only after the body has been walked.
      out.println(StringDecoder.decode("") );
    }
    
    /**
     * GET is served exactly like POST.
     */
    public void doGet (HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
      processRequest(request, response);
      
    }
    
}
