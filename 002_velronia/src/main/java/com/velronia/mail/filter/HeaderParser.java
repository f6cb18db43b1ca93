package com.velronia.mail.filter;

import com.velronia.mail.message.model.AddressUtils;
import com.velronia.util.FileUtils2;
import com.velronia.dns.lookup.DnsLookup;
import com.velronia.regex.RegexUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Set;

import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

import unnamed.StringDecoder;

public class HeaderParser {

	private InternetHeaders headers;
	private boolean parsed = false;
	private File file = null;

	public static final String RECEIVED_HEADER = "received";
	static final String ORIGINATING_IP_HEADER = "x-originatingip";
	// This is the standard mail header for the message subject.
	public static final String SUBJECT_HEADER = "Subject";


	public boolean isParsed() {
		return parsed;
	}

	public HeaderParser(File file){
		this.file = file;
		parsed = file.exists();
		if (parsed){
			parseFromFile();
		}
	}

	public HeaderParser (String message){
		parsed = false;
		if (message != null && message.length() > 0){
			parseFromString(message);
		}
	}

	/**
	 * Parses the headers from the given message text.
	 *
	 * @param message	the message text
	 */
	private void parseFromString(String message){
		try {
			headers = new InternetHeaders(FileUtils2.toInputStream(message));
			parsed = true;
		} catch (MessagingException e){
			parsed = false;
		}
	}

	/**
	 * Parses the headers from the file given to the constructor.
	 */
	private void parseFromFile(){
		try {
			InputStream stream = new FileInputStream(file);
			headers = new InternetHeaders(stream);
			stream.close();
			parsed = true;
		} catch (IOException e){
			parsed = false;
		} catch (MessagingException e){
			parsed = false;
		}
	}

	/**
	 * Wrapper around {@link InternetHeaders#getHeader(String, String)}.
	 * Note that multiple headers with the same name may be present in the
	 * header block of a message.  This method returns all of the header
	 * values as a single String, separated by the given delimiter
	 * string, into a single header value.
	 *
	 * @param		name	the name of the header
	 * @param		delimiter	the delimiter
	 * @return		the value fields for all headers with
	 *			this name
	 */
	public String getHeader(String name, String delimiter){
		return headers.getHeader(name, delimiter);
	}

	/**
	 * Returns the recipient of the message. A value in the special recipient
	 * header is used if present, otherwise the values of the matching headers
	 * are joined together.
	 *
	 * @return 	the recipient, an empty string if no header matches
	 */
	public String getRecipient(){

		// Check if we have a special recipient header field set.
		final String header = getHeaderValue("X-SMRecipient");
		if (header != null && header.trim().length() > 0){
			return header;
		}

		String[] head = {"", StringDecoder.decode("")};
		Enumeration v = headers.getMatchingHeaders(head);
		final StringBuffer a = new StringBuffer();
		while(v.hasMoreElements()){

			Header te = (Header)v.nextElement();
			if (te == null){
				continue;
			}

			String m = AddressUtils.cleanHeaderValue(te.getValue());
			if (a.length() == 0){
				a.append(m);
			} else {
				a.append(StringDecoder.decode("")).append(m);
			}
		}

		return a.toString();
	}


	/**
	 * Returns all values of the header with the given name, joined
	 * together into a single String.
	 *
	 * @param headerName	name of the header
	 * @return the joined values of the header
	 */
	public String getHeaderValue(String headerName){
		return getHeader(headerName, StringDecoder.decode(""));
	}

	/**
	 * Returns the value if the header exists otherwise it returns a null.
	 * @param header	name of the header
	 * @return the value in the header, if it exists otherwise a null.
	 */
	public String getRawHeader(String header){
		return headers.getHeader(header, null);
	}

	/**
	 * Gets the subject and returns it as is without any modification
	 *
	 * @return	original subject header with no modifications
	 */
	public String getSubject(){
		return getHeader(SUBJECT_HEADER, StringDecoder.decode(""));
	}

	/**
	 * Returns the source IP address from the originatingip header if it is set
	 * and valid.
	 *
	 * @return	The source IP address from the originatingip header, if it is valid
	 */
	private String getOriginatingIp(){

		// The originatingip header is only used when the system property check passes.
		if (!System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")).equals(StringDecoder.decode(""))){
			return null;
		}
		String originatingip = headers.getHeader(ORIGINATING_IP_HEADER, null);
		if (originatingip != null && originatingip.length() > 0 && FileUtils2.isValidIp(originatingip)){
			return originatingip;
		}
		return null;
	}

	/**
	 * Takes the single host name found between the two markers of the given
	 * line and looks up its IP address.
	 *
	 * @param ip the line which may contain the host name
	 * @return The IP address, null if none could be found.
	 */
	private String parseReceivedFrom(String ip){

		if (ip == null){
			return null;
		}

		ip = FileUtils2.normalize(ip);

		try {

			ip = ip.toLowerCase();
			int start = ip.indexOf(StringDecoder.decode(""));
			int end = ip.indexOf(StringDecoder.decode(""));

			if (start == -1 || end == -1){
				return null;
			}
			if (end < start){
				// The end marker comes before the start marker, so nothing can be identified.
				return null;
			}

			ip = ip.substring(start + 4, end);
			ip = ip.trim();

			// More than one word between the markers is not a single host name
			if (ip.indexOf(' ') != -1){
				return null;
			}


			DnsLookup dnsLookup = DnsLookup.getInstance();
			String theIp = dnsLookup.lookupOne(null, ip);
			return theIp;


		} catch (Throwable e){
			// Any failure means that no address could be found
		}
		return null;
	}

	/**
	 * Passes the source IP address.
	 *
	 * @return	Source IP address, or null if none could be found.
	 */
	public String getSourceIp(){
		String ip;

		ip = getOriginatingIp();
		if (ip != null){
			return ip;
		}

		String line = getRawHeader(RECEIVED_HEADER);
		return extractIpFromLine(line);
	}

	/**
	 * Returns the source IP as extracted from the header line of the message.
	 *
	 * @param line Line that may contain the IP
	 * @return Extracted Ip, null if the line is not formatted or does not contain any IP
	 */
	public String extractIpFromLine(String line){

		if (line == null || line.length() == 0){
			return null;
		}

		String ip = extractEmail(line);
		if (ip != null && FileUtils2.isValidIp(ip)){
			return ip;
		}

		ip = parseReceivedFrom(line);
		if (ip != null && FileUtils2.isValidIp(ip)){
			return ip;
		}

		return null;
	}

	/**
	 * The parameter value will be excluded. It looks through all the Received
	 * headers and looks for IP addresses in them and returns the first acceptable
	 * IP address
	 *
	 * @param noUse	This IP will not be used
	 * @return The IP address
	 */
	public String getSourceIpExcluding(Set<String> noUse){

		String ip;

		ip = getOriginatingIp();
		if (ip != null){
			return ip;
		}

		// We do not have a list to exclude from
		if (noUse == null || noUse.size() == 0){
			return getSourceIp();
		}

		String[] received;
		if ( (received = headers.getHeader(RECEIVED_HEADER)) != null){

			for(String line: received){
				ip = extractIpFromLine(line);
				if (ip != null && !noUse.contains(ip)){
					return ip;
				}
			}
		} else {
			// There are no Received headers.
			return null;
		}

		// None of the Received headers gave an IP that is not excluded.
		return null;
	}

	/**
	 * Extracts a value from the given header line by trying a series of
	 * patterns in turn.
	 *
	 * @param from	the header line
	 * @return the extracted value, an empty string if nothing matched
	 */
	public String extractEmail(String from){

		String str = RegexUtils.findFirstMatch(from, StringDecoder.decode(""));
		if (str.length() == 0){
			// Nothing matched the first pattern, so try the next one.
			str = RegexUtils.findFirstMatch(from, StringDecoder.decode(""));
		} else {
			// Strip the first and last characters
			str = str.substring(1, str.length() -1);
		}
		if (str.length() == 0){
			// Still nothing, so try another pattern.
			str = RegexUtils.findFirstMatch(from, StringDecoder.decode(""));
		} else if (str.startsWith(StringDecoder.decode("")) || str.startsWith(StringDecoder.decode(""))){
			// Strip the first and last characters
			str = str.substring(1, str.length() -1);
		}
		if (str.length() == 0){
			// Last attempt with the final pattern.
			StringDecoder.decode("");
			str = RegexUtils.findFirstMatch(from, StringDecoder.decode(""));
		}
		return str;
	}


}
