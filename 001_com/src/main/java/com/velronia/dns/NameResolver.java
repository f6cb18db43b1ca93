/*
 * Sends a name query to a line-based server and can follow a referral found in the reply. lookup
 * enters resolveUrl at depth 1. When no server is given, resolveUrl chooses one from the ending of
 * the name, calls the inherited connect, and then sends the query with fetch. If the server came
 * from the catch-all branch, the reply is tested against three patterns in order. The first usable
 * link goes to resolve, which calls resolveUrl again with the depth raised by one and joins both
 * answers.
 */
package com.velronia.dns;

import com.velronia.util.FileUtils;

import com.velronia.regex.RegexUtils;
import unnamed.StringDecoder;

import java.io.IOException;
import java.io.InputStream;

public final class NameResolver extends LineProtocolClient
{
	private static final String EMPTY_A = "";
	private static final String EMPTY_B = "";
	private static final String EMPTY_C = "";
	/**
	 * DEFAULT_DEPTH is passed to setDefaultPort in the constructor. It plays no part in limiting
	 * recursion; that limit is the literal checked at the start of resolveUrl.
	 */
	public static final int DEFAULT_DEPTH = 43;
	private static final String EMPTY_D = "";
	private static final String EMPTY_E = "";
	private static final String EMPTY_F = "";
	public static final String PUBLIC_EMPTY = "";
	private static final String EMPTY_G = "";
	private static final String EMPTY_H = "";
	private static final String EMPTY_I = "";
	private static final String EMPTY_J = "";
	private static final String EMPTY_K = "";

	/**
	 * Queries the server chosen for the given name. When no server was given and none
	 * matches the name, a referral found in the response is followed, up to a depth of 5.
	 */
	private String resolveUrl( String originalUrl, String domainName, int depth)
	{
		// lookup starts at depth 1 and each referral adds one, so a chain runs at most five
		// queries; a sixth call returns the decoded fallback without connecting.
		if ( depth > 5){
			return StringDecoder.decode( "");
		}

		// Lowercasing first lets the suffix tests below match names written in any case, and the
		// lowered name is also the text that gets sent.
		originalUrl = originalUrl.toLowerCase();

		boolean isToResolve = false;
		boolean isPageResolved = true;

		// Pick a server from the end of the name if none is given
		if ( domainName == null || domainName.trim().length() == 0){
			if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = StringDecoder.decode( "");
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = "";
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = "";
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = "";
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = "";
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = StringDecoder.decode( "");
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = StringDecoder.decode( "");
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = StringDecoder.decode( "");
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = StringDecoder.decode( "");
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = "";
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = StringDecoder.decode( "");
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = StringDecoder.decode( "");
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = "";
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = "";
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = "";
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = "";
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = "";
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = "";
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = "";
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = StringDecoder.decode( "");
			}
			else if ( originalUrl.endsWith( StringDecoder.decode( ""))) {
				domainName = StringDecoder.decode( "");
			}
			else if ( FileUtils.isIpAddress( originalUrl, true) == true) {
				// An address literal gets its own server and clears isPageResolved, so its reply
				// is returned without any referral search.
				domainName = StringDecoder.decode( ""); isPageResolved = false;
			}
			else {
				// Only this branch sets isToResolve, so only replies for names matching none of
				// the listed endings are searched for a referral.
				isToResolve = true;
				domainName = StringDecoder.decode( "");
				domainName = StringDecoder.decode( "");
			}
		}

		try {
			// connect runs before every fetch, and an IOException from either one lands in the
			// catch below.
			connect( domainName);
			// The query takes one of three forms depending on the chosen server: with text before
			// the name, with text after it, or the bare name.
			final String RESOLVED_PAGE_NAME = domainName.equalsIgnoreCase( StringDecoder.decode( ""))?
					fetch( new StringBuilder( StringDecoder.decode( "")).append( originalUrl).toString()) :
					(	domainName.equals( "")?
							fetch( originalUrl + StringDecoder.decode( "")) :
							fetch( originalUrl)
					);

			if ( isPageResolved == true && isToResolve == true){
				String inside, tilde, link;

				// Follow a referral to another server, if the response names one
				if (	(tilde = RegexUtils.findMatch( RESOLVED_PAGE_NAME, StringDecoder.decode( ""))) != null &&
						tilde.length() > 0 && (inside = tilde.substring( 16)) != null && inside.length() > 0 &&
						!(link = inside.substring( 14)).equals(StringDecoder.decode( "")) &&
						!link.equalsIgnoreCase( domainName))
				{
					// Each branch requires a non-empty link that differs from the current server,
					// so a reply that names the same server is returned as it is. The first
					// pattern skips 16 and then 14 characters of its match, the second skips 14,
					// and the third skips 7 and trims.
					return resolve( originalUrl, domainName, depth, RESOLVED_PAGE_NAME, link);
				}

				else if (	(tilde = RegexUtils.findMatch( RESOLVED_PAGE_NAME, StringDecoder.decode( ""))) != null &&
						tilde.length() > 0 &&
						!(link = tilde.substring( 14)).equals(StringDecoder.decode( "")) &&
						!link.equalsIgnoreCase( domainName))
				{
					return resolve( originalUrl, domainName, depth, RESOLVED_PAGE_NAME, link);
				}

				else if (	(tilde = RegexUtils.findMatch( RESOLVED_PAGE_NAME, StringDecoder.decode( ""))) != null &&
						tilde.length() > 0 &&
						!(link = tilde.substring(7).trim()).equals(StringDecoder.decode( "")) &&
						!link.equalsIgnoreCase( domainName))
				{
					return resolve( originalUrl, domainName, depth, RESOLVED_PAGE_NAME, link);
				}
			}
			// No referral to follow
			return RESOLVED_PAGE_NAME;
		}
		catch ( IOException e) {
			// A failed connect or read returns the same decoded value as the depth cut-off.
			return StringDecoder.decode( "");
		}
	}

	public NameResolver() {
		this.setDefaultPort( DEFAULT_DEPTH);
	}


	/**
	 * linkedAddress is the server that gave the referral.
	 */
	private String resolve( String originalAddress, String linkedAddress, int depth, String original, String link) {
		if (link.startsWith( "")) {
			link = link.substring(1);
		}
		if (link.endsWith( "")) {
			link = link.substring(0, link.length() - 1);
		}

		String recursiveResolve;
		// A non-blank link skips the server choice in the nested call, which leaves isToResolve
		// false, so that call searches for no further referral. A null result or the fallback
		// value keeps the first server's reply.
		if (	(recursiveResolve = this.resolveUrl( originalAddress, link, depth + 1)) != null &&
				recursiveResolve.equals(StringDecoder.decode( "")) == false)
		{
			// The joined result holds the referring server, the link and the nested reply, in that
			// order.
			recursiveResolve = new StringBuilder( StringDecoder.decode( "")).append( linkedAddress).append( StringDecoder.decode( "")).append( link).append( StringDecoder.decode( "")).append( recursiveResolve).toString();
			return recursiveResolve;
		}
		else {
			return original;
		}
	}

	public String fetch(final String address) throws IOException{
		// fetch returns the reply as a String through readResponse, while fetchStream returns it
		// as an InputStream through sendCommand; both pass false.
		return this.readResponse( false, address);
	}

	public InputStream fetchStream( String address) throws IOException{
		return this.sendCommand( false, address);
	}


	/**
	 * Looks up the given name at the given server; when the server is empty it is
	 * chosen from the name.
	 */
	public String lookup( String originalAddress, String domainName)
	{
		return this.resolveUrl( originalAddress, domainName, 1);
	}
}
