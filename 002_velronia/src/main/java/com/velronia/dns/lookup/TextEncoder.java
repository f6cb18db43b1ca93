/*
 * A whois client that chooses a server from the ending of the name when the caller gives none,
 * connects, sends the query and returns the reply. resolve starts resolveName at depth 1. When the
 * server came from the fallback branch, resolveName scans the reply for a referral and hands it to
 * followReferral, which queries the referred server through resolveName at depth + 1 and joins
 * both server names to that reply. Failures are not thrown to the caller; a fixed string is
 * returned instead.
 */
package com.velronia.dns.lookup;

import com.velronia.util.FileUtils2;
import com.velronia.regex.RegexUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A whois client. Picks a whois server from the name being looked up and follows referrals to other whois servers.
 * Port 43.
 */
public final class TextEncoder extends FingerClient {

	public static final int whoisPort = 43;
	private static final String suffixOne = "";
	public static final String defaultHostSuffix = "";
	private static final String suffixTwo = "";
	private static final String suffixThree = "";
	private static final String suffixFour = "";
	private static final String suffixFive = "";
	private static final String suffixSix = "";
	private static final String suffixSeven = "";
	private static final String suffixEight = "";
	private static final String suffixNine = "";
	private static final String suffixTen = "";
	private static final String suffixEleven = "";

	/**
	 * Returns the raw reply, the reply from a followed referral, or a fixed string when depth
	 * passes 5 or an IOException occurs.
	 */
	private String resolveName(String namePart2, String whoisDomain, int depth) {

		if (depth > 5) {
			return unnamed.A.j("");
		}

		boolean isIpAddress = false;
		String queryResults = null;
		// Lowercasing makes the ending checks below ignore the case of the name.
		namePart2 = namePart2.toLowerCase();
		try {
			// Referrals are only followed when no known server matched the name
			boolean offerAlternate = false;
			// A server given by the caller, including a referred host, skips this selection. Only
			// the first matching ending is used, so the order of these checks matters when one
			// ending is contained in another.
			if (whoisDomain == null || whoisDomain.trim().length() == 0) {

				if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = unnamed.A.j("");
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = "";
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = "";
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = "";
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = "";
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = unnamed.A.j("");
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = unnamed.A.j("");
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = unnamed.A.j("");
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = unnamed.A.j("");
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = "";
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = unnamed.A.j("");
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = unnamed.A.j("");
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = "";
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = "";
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = "";
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = "";
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = "";
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = "";
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = "";
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = unnamed.A.j("");
				} else if (namePart2.endsWith(unnamed.A.j(""))) {
					whoisDomain = unnamed.A.j("");
				} else if (FileUtils2.isIpAddress(namePart2, true)) {
					whoisDomain = unnamed.A.j("");
					offerAlternate = false;
					isIpAddress = true;
				} else {
					offerAlternate = true;
					whoisDomain = unnamed.A.j("");
					whoisDomain = unnamed.A.j("");
				}
			}

			// The connection must be open before query, which sends its input over it.
			connect(whoisDomain);

			// Depending on the chosen server, the name is sent with a prefix, with a suffix, or
			// unchanged.
			if (whoisDomain.equalsIgnoreCase(unnamed.A.j(""))) {
				queryResults = query(unnamed.A.j("") + namePart2);
			} else if (whoisDomain.equals("")) {
				queryResults = query(namePart2 + unnamed.A.j(""));
			} else {
				queryResults = query(namePart2);
			}

			// Three patterns are tried in turn. The first match that names a host different from
			// the current server is followed; the fixed substring offsets cut a leading label off
			// the match.
			if (offerAlternate && isIpAddress == false) {
				// Look for a referral to another whois server in the reply
				String alterativeHost;
				String altWhoisServer = RegexUtils.findFirstMatch(queryResults, unnamed.A.j(""));
				if (altWhoisServer != null && altWhoisServer.length() > 0) {
					String referLine = altWhoisServer.substring(16);
					if (referLine.length() > 0) {
						alterativeHost = referLine.substring(14);
						if (!alterativeHost.equals(unnamed.A.j("")) && !alterativeHost.equalsIgnoreCase(whoisDomain)) {
							return followReferral(namePart2, whoisDomain, depth, queryResults, alterativeHost);
						}
					}
				}

				altWhoisServer = RegexUtils.findFirstMatch(queryResults, unnamed.A.j(""));
				if (altWhoisServer != null && altWhoisServer.length() > 0) {
					alterativeHost = altWhoisServer.substring(14);
					if (!alterativeHost.equals(unnamed.A.j("")) && !alterativeHost.equalsIgnoreCase(whoisDomain)) {
						return followReferral(namePart2, whoisDomain, depth, queryResults, alterativeHost);
					}
				}

				altWhoisServer = RegexUtils.findFirstMatch(queryResults, unnamed.A.j(""));
				// When the last pattern finds nothing, or only the current server, the unchanged
				// reply is returned.
				if (altWhoisServer == null || altWhoisServer.length() <= 0) {
					return queryResults;
				}
				alterativeHost = altWhoisServer.substring(7).trim();
				if (alterativeHost.equals(unnamed.A.j("")) || alterativeHost.equalsIgnoreCase(whoisDomain)) {
					return queryResults;
				}
				return followReferral(namePart2, whoisDomain, depth, queryResults, alterativeHost);
			}
			return queryResults;

		} catch (IOException ex) {
			// Errors from connect or query are reported through the returned string, not thrown.
			return unnamed.A.j("");
		}
	}

	public TextEncoder() {
		setConnectTimeout(whoisPort);
	}

	/**
	 * Queries the referred whois server and prepends the referral to its reply. Returns the original reply when the
	 * referred server gives nothing.
	 */
	private String followReferral(String namePart2, String whoisDomain, int depth, String queryResults,
			String alterativeHost) {
		if (alterativeHost.startsWith("")) {
			alterativeHost = alterativeHost.substring(1);
		}
		if (alterativeHost.endsWith("")) {
			alterativeHost = alterativeHost.substring(0, alterativeHost.length() - 1);
		}

		// The referred host is passed as the server, so this call skips server selection and does
		// not scan its reply for further referrals.
		String recursiveResult = resolveName(namePart2, alterativeHost, depth + 1);
		// The combined text is returned only for a non-null reply that differs from the compared
		// string; otherwise the first server's reply is kept.
		if (recursiveResult != null && recursiveResult.equals(unnamed.A.j("")) == false) {
			return unnamed.A.j("") + whoisDomain + unnamed.A.j("") + alterativeHost + unnamed.A.j("")
					+ recursiveResult;
		}
		return queryResults;
	}

	/**
	 * Resolves a name via whois.
	 */
	public String resolve(String name, String suffix) {
		// Depth starts at 1, so the depth limit counts this first query.
		return resolveName(name, suffix, 1);
	}

	/**
	 * Sends a query to the connected whois server and returns the reply.
	 */
	public String query(String input) throws IOException {
		return sendCommand(false, input);
	}

	/**
	 * Sends a query and returns an input stream
	 */
	public InputStream openStream(String input) throws IOException {
		return openCommandStream(false, input);
	}

}
