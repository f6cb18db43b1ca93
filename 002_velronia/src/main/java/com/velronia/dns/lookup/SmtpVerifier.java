/*
 * Probes SMTP servers over plain sockets to judge whether an address is accepted and to record
 * what a server announces. The main path runs from verifyAddress or verifyOnHost, which split the
 * address and resolve a mail host through DnsLookup, to runSession. runSession greets the server
 * through sendCommandAndReadReply, may upgrade to TLS, sends sender and recipient commands and
 * maps each reply through parseReplyCode into the RESULT_ codes. Each instance keeps mutable state
 * that every session overwrites (state, lastReplyCode, stage), and the static localDomain is
 * shared by all instances. checkMailbox and queryHost run their own shorter conversations, and
 * lookupAddresses calls queryHost for each DNS record of a domain.
 */
package com.velronia.dns.lookup;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;
import com.velronia.dns.ProtocolLevel;
import com.velronia.smtp.tls.ProtocolVersion;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SmtpVerifier {
	
	/**
	 * Results of the latest runSession: greeting, saved extension lines, host address, mail domain
	 * and the auth and STARTTLS flags read by the getters below. queryHost and lookupAddresses
	 * build their own SessionState objects and never touch this one.
	 */
	private SessionState state = new SessionState();
	
	
	/*
	 * 
	 *     Session Results 
	 *     
	 */		
	public static final int RESULT_SKIPPED		= 5;
	
	/* 
	 * 
	 *  Result code 
	 *   
	 */
	private static final int RESULT_VALID		= 1;
	private static final int RESULT_TEMP_FAILURE	= 2;
	
	/**
	 * Codes returned by parseReplyCode, runSession and the verify methods, in one range with
	 * RESULT_SKIPPED (5) and RESULT_VALID (1) above; runSession also returns RESULT_UNKNOWN when
	 * any exception ends a session.
	 */
	public static final int RESULT_UNKNOWN			= 0;
	public static final int RESULT_REJECTED			= 2;
	public static final int RESULT_MALFORMED		= 3;
	public static final int RESULT_UNREACHABLE		= 4;
	
	
	public static final int DEFAULT_CODE		= 1;
		
	/**
	 * Static, so the two-argument constructor changes it for every instance. It supplies the
	 * sender domain in runSession and checkMailbox, and is appended to the local host name when
	 * that name lacks the expected separator.
	 */
	private static String localDomain = null;
	
	
	/**
	 * Looks only at lastReplyCode, which parseReplyCode sets from the last reply it parsed; a 550
	 * reply makes this true, while 554 maps to RESULT_REJECTED but gives false here.
	 */
	public boolean isRejectedCode () {
		if ( lastReplyCode == 450 || lastReplyCode == 550 || lastReplyCode == 551 ) {
			return true;
		}
		return false;
	}
	
	public int getLastReplyCode () {
		return lastReplyCode;
	}
	
	public static final String EMPTY 	= "";
	
	private VerifyListener listener;
	
	
	/**
	 * Progress markers kept in stage: sendCommandAndReadReply sets GREETED, runSession sets
	 * MAIL_FROM and RCPT_TO, and sendQuit sets DONE. The value is appended to the error log when a
	 * session fails, showing where it stopped.
	 */
	public static final byte STAGE_INIT 	= 0;
	public static final byte STAGE_GREETED  = 1;
	public static final byte STAGE_MAIL_FROM = 2;
	public static final byte STAGE_RCPT_TO  = 3;
	public static final byte STAGE_DONE  	= 4;

	private byte stage = STAGE_INIT;
	
	
	/**
	 * Leaves an already set localDomain unchanged, so a value given through the two-argument
	 * constructor survives later instances.
	 */
	public SmtpVerifier (VerifyListener listener) {

		if ( localDomain == null ) {
			localDomain = System.getProperty( unnamed.A.j(""), unnamed.A.j("") );
		}

		this.listener = listener;
		
	}

	public byte getStage () {
		return stage;
	} 
	

	/**
	 * A null domain here lets the next one-argument constructor load localDomain from the system
	 * property again.
	 */
	public SmtpVerifier (VerifyListener listener, String domain) {
		
		localDomain = domain;

		this.listener = listener;
		
	}
	
	/**
	 * authSupported is set by runSession only after an accepted sender, and only when skipEhlo is
	 * false; it becomes 1 when the follow-up probe gets a valid reply.
	 */
	public boolean isAuthSupported() {
		if ( state.authSupported == 1 ) {
			return true;
		} else {
			return false;
		}
	}

	
	/**
	 * startTls is set only when runSession runs with useStartTls, which runSessionDefault never
	 * passes.
	 */
	public boolean isStartTlsSupported() {
		if ( state.startTls == 1 ) {
			return true;
		} else {
			return false;
		}
	}

	
	
	/**
	 * Runs two verifications with no listener and prints the numeric result codes.
	 */
	public static void main (String[] args) {
		SmtpVerifier verifier = new SmtpVerifier(null);
		
		int result = verifier.verifyAddress(unnamed.A.j(""));
		System.out.println(unnamed.A.j("") + result);

		result = verifier.verifyAddress(unnamed.A.j(""));
		System.out.println(unnamed.A.j("") + result);
		
	}
	
	
	/**
	 * Reads candidate addresses line by line and keeps those containing the separator string. For
	 * each, it writes one line per reachable mail host (address, host and greeting) to an
	 * auto-flushing output file and to standard output; a failure for one address is printed and
	 * the loop goes on.
	 */
	public static void verifyFile (String[] args) {
		SmtpVerifier verifier = new SmtpVerifier(null);
		
		List<String>list = new ArrayList<String>(10);
		
		String inputFilename  = unnamed.A.j("");
		
		File file = new File(inputFilename);
		
		PrintWriter unresolvedOuput = null;
		
		try {
			unresolvedOuput = new PrintWriter(
					new FileWriter(unnamed.A.j("")), true);
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		
		FileUtils2.readLines(list, file);
		
		
		for ( int i=0; i<list.size(); i++ ) {
			String email = list.get(i).toString().trim();
			
			if ( email.indexOf(unnamed.A.j("")) != -1 ) {
				
				List<SessionState> results;
				
				try {
					// An empty DNS server name is passed through to DnsLookup.resolveRecords;
					// hosts that fail inside lookupAddresses are dropped, so results may be
					// shorter than the record list.
					results = verifier.lookupAddresses("", email);
					for ( int j = 0; j<results.size(); j++ ) {
						SessionState result = results.get(j);						
						String outPut = email + unnamed.A.j("") + result.address + unnamed.A.j("") + result.greeting;
						
						unresolvedOuput.println(outPut);
						System.out.println(outPut);
					}

				} catch (Exception e) {
					System.out.println ( unnamed.A.j("") + email + unnamed.A.j("") + e.getMessage() );
				}
	 
			}
			
		}
		
		unresolvedOuput.flush();
		unresolvedOuput.close();
		
		
		if (System.currentTimeMillis() > 0) {
			return;
		}
		
		int result = 0;
		
		result = verifier.verifyAddress(unnamed.A.j(""));
		result = verifier.verifyAddress(unnamed.A.j(""));
		System.out.println(unnamed.A.j("") + result);


		try {
			if ( verifier.checkMailbox(unnamed.A.j(""), 25) ) {
				System.out.println(unnamed.A.j(""));
			} else {
				System.out.println(unnamed.A.j(""));
			}
		} catch (ErrorCodeException e) {
			System.out.println (e.getMessage());
		}

	}	

	
	/**
	 * Uses port 25 with skipEhlo false, so runSession sends its follow-up probe after the
	 * recipient check.
	 */
	public int verifyAddress (String address) {
		return verifyOnHost(address, 25, false);
	}

	/**
	 * skipEhlo true suppresses the follow-up probe in runSession, so the result stays the parsed
	 * recipient reply.
	 */
	public int verifyAddress (String address, boolean skipEhlo) {
		return verifyOnHost(address, 25, skipEhlo);
	}

	/**
	 * Code of the last reply parseReplyCode parsed; left unchanged for empty or non-numeric
	 * replies and when the status check returns RESULT_SKIPPED.
	 */
	private int lastReplyCode = 0;

	
	/**
	 * Every server line passes through here, so the listener sees replies in the order they
	 * arrive, null included.
	 */
	private void logResponse (String reply) {
		PerfLog.logAt(10000, EMPTY, unnamed.A.j("") + reply);
		if ( listener != null ) {
			listener.onResult(reply);
		}
	}
	
	/**
	 * Commands reach the listener before they are written to the socket.
	 */
	private void emitCommand (String command) {
		PerfLog.logAt(10000, EMPTY, unnamed.A.j("") + command);
		if ( listener != null ) {
			listener.onLookup(command);
		}		
	}
	
	
	
	/**
	 * Takes the first three characters as the reply code; for "550 unknown user" it stores 550 in
	 * lastReplyCode and returns RESULT_REJECTED, and "250 OK" gives RESULT_VALID.
	 */
	public int parseReplyCode (String reply, int defaultCode) {
		if ( reply == null || reply.length() == 0 ) {
			return RESULT_UNKNOWN;
		}
		
		int code = 0;
		
		try {
			code = Integer.parseInt(reply.substring(0, 3));
 		} catch (NumberFormatException e) {
			return RESULT_UNKNOWN;
		}

		
		// When the system property matches, a reply that ProtocolVersion reads as a transient
		// failure returns RESULT_SKIPPED before lastReplyCode is recorded.
		boolean statusCheck = System.getProperty(unnamed.A.j(""), "").equals(unnamed.A.j("")) ? true : false;
		
		ProtocolVersion status = new ProtocolVersion(reply);
		if ( statusCheck ) {
			if ( status.isValid() && status.getCategory() == ProtocolLevel.TRANSIENT_FAILURE ) {
				return RESULT_SKIPPED;
			}
		}
		
		lastReplyCode = code;
		
		// 451, 452 and 552 share RESULT_VALID with 250 and 251; any code not listed, such as 421,
		// gives RESULT_UNKNOWN.
		switch (code) {
		case 250: case 251: case 451: case 452: case 552:
			return RESULT_VALID;
			
		case 450:
		case 551:
		case 550: 
		case 530:
		case 554:
		case 570:
			return RESULT_REJECTED;
		default:
			return RESULT_UNKNOWN;
		}
		
		
	}

	
	/**
	 * Returns RESULT_MALFORMED both for an address missing a local part or domain and for a domain
	 * whose host lookup yields nothing; the two cases differ only in the logged message. The third
	 * argument becomes runSession's skipEhlo.
	 */
	public int verifyOnHost (String address, int port, boolean assumeEhlo) {	
		
		String domain 	 = getMailDomain(address);
		String localPart = getLocalPart(address);
		
		
		if ( domain == null || domain.trim().length() == 0 || localPart == null || localPart.trim().length() == 0 ) {
			logResponse ( unnamed.A.j("") );
			return RESULT_MALFORMED;
		}
		
		String mxEntry = DnsLookup.resolveHost(EMPTY, domain);
		if ( mxEntry == null || mxEntry.trim().length() == 0 ) {
			logResponse(unnamed.A.j("") + domain);
			return RESULT_MALFORMED;
		}
		int result = verifyWithSender(mxEntry, address, port, assumeEhlo);
		
		return result;

	}

	
	public int verifyWithPort (String address, int port) {
		return verifyOnHost(address, port, false);		
	}
	
	public int verifyWithSender (String mxEntry, String toAddress, int port, boolean skipEhlo) {
		return runSessionDefault (mxEntry, null, toAddress, port, skipEhlo);
	}
	
	/**
	 * Splits at the first occurrence of the separator string and returns everything after it; a
	 * null or blank address, or one with no separator, gives EMPTY rather than null.
	 */
	public static String getMailDomain (String address) {

		if ( address == null || address.trim().length() == 0 ) {
			return EMPTY;
		}
		
		int nameDomainSeparator = address.indexOf(unnamed.A.j(""));
		if( nameDomainSeparator < 0 ) {
			return EMPTY;
		}
		
		return address.substring(nameDomainSeparator+1, address.length());
	}
	

	/**
	 * Counterpart of getMailDomain: the text before the first separator, or EMPTY.
	 */
	public static String getLocalPart (String address) {
		if ( address == null || address.trim().length() == 0 ) {
			return EMPTY;
		}
		
		int nameDomainSeparator = address.indexOf(unnamed.A.j(""));
		if( nameDomainSeparator < 0 ) {
			return EMPTY;
		}
		
		return address.substring(0, nameDomainSeparator);
		
	}
	
	/**
	 * Only meaningful after runSession, which fills state.replies with extension lines stripped of
	 * their four-character code prefix; each line is lowercased, so the match ignores case.
	 */
	public boolean hasAuthExtension () {
		for(Iterator<String> iterator = this.state.replies.iterator(); iterator.hasNext(); ) {
			if ( 	iterator.next().toLowerCase().startsWith(unnamed.A.j("")) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same scan as hasAuthExtension with a different prefix.
	 */
	public boolean hasStartTlsExtension () {
		for(Iterator<String> iterator = this.state.replies.iterator(); iterator.hasNext(); ) {
			if ( 	iterator.next().toLowerCase().startsWith(unnamed.A.j("")) ) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Runs without the STARTTLS probe and without assumed answers; a null helo makes runSession
	 * build the sender from localDomain.
	 */
	public int runSessionDefault (String mxEntry, String helo, String fromAddress, int smtpPort, boolean skipEhlo) {
		return runSession (mxEntry, helo, fromAddress, smtpPort, skipEhlo, false, false);
	}
	
	/**
	 * fromAddress is the address sent in the recipient command, whose reply decides the result,
	 * and its domain is used for the follow-up probes. A RESULT_SKIPPED sender reply returns at
	 * once without QUIT, though the finally block still closes everything; any Throwable yields
	 * RESULT_UNKNOWN.
	 */
	public int runSession (String mxEntry, String helo, String fromAddress, int smtpPort, boolean skipEhlo, boolean useStartTls, boolean assumeEhlo) {

		String domain 	 = getMailDomain(fromAddress);

		PerfLog.logAt(10000, EMPTY, unnamed.A.j("") + fromAddress + unnamed.A.j("") + domain);
		
		
		Socket socket = null;
		
		LineNumberReader 	smtpReader = null;
		PrintWriter 		writer  = null;
		String localHost = null;
		
		try {
			// This is the name the greeting command announces: qualified with localDomain when it
			// lacks the separator string, or EMPTY if it cannot be resolved.
			localHost = InetAddress.getLocalHost().getHostName();

			if ( localHost.indexOf(unnamed.A.j("")) == -1 ) {
				localHost = localHost + unnamed.A.j("") + localDomain;
			}
			
		} catch (UnknownHostException e1) {
			localHost = EMPTY;
		}
		
		PerfLog.logAt(10000, EMPTY, unnamed.A.j("") + localHost);
	
		int returnCode = 0;
		
		// The unencrypted socket, kept so it can be closed after a TLS upgrade
		Socket plainSocket = null;

		// Replaced each session so extension lines from an earlier server do not reach
		// hasAuthExtension or hasStartTlsExtension.
		state.replies = new ArrayList<String>();
		state.address = mxEntry;
		
		state.mailDomain = EmailValidator.getDomain(fromAddress);
		
		try {
			
			// With a 10 second read timeout, a silent server ends the session through the catch
			// block with RESULT_UNKNOWN instead of blocking.
			socket = new Socket(mxEntry, smtpPort);
			socket.setSoTimeout(10000);

			smtpReader = new LineNumberReader(new InputStreamReader(socket.getInputStream()));
			writer  = new PrintWriter(new BufferedOutputStream(socket.getOutputStream()));
			
			String serverCode = null;
			String greeting 	= null;
			
			int repsonseCode;
				
			// ============ Say EHLO and send the command 
			repsonseCode = sendCommandAndReadReply(localHost, smtpReader, writer, true);
			
			//Check if we need to startTLS
			if ( repsonseCode == RESULT_VALID ) {
				
				// Reached when sendCommandAndReadReply saw its marker extension line. The TLS
				// command is sent and its one reply line read before the socket is wrapped, so the
				// handshake starts only after the server has answered.
				SSLSocketFactory factory = createSslSocketFactory();
				
				String startTls = unnamed.A.j("");
				
				emitCommand(startTls);
				
				writer.print(startTls);
				writer.flush();

				greeting = smtpReader.readLine();
				logResponse (greeting);				
			
				// Kept so finally can close it; autoClose is true, so closing the SSL socket
				// normally closes this one as well, which is why finally checks isClosed first.
				plainSocket = socket;
				SSLSocket sslSocket = (SSLSocket) factory.createSocket(socket, socket.getInetAddress().getHostAddress(),  socket.getPort(), true);
				sslSocket.setUseClientMode(true);

				socket = sslSocket;
				
				socket.setSoTimeout(10000);
				// New reader and writer are needed because the old ones wrap the unencrypted
				// streams. The greeting is repeated with isFirst false, so no banner is read on
				// the encrypted channel.
				smtpReader = new LineNumberReader(new InputStreamReader(socket.getInputStream()));
				writer  = new PrintWriter(new BufferedOutputStream(socket.getOutputStream()));
				
				startTls = unnamed.A.j("");
				emitCommand(startTls);

				repsonseCode = sendCommandAndReadReply(localHost, smtpReader, writer, false);
				
				
			} 						
			
				String mailFrom = null;
			
				// With no helo argument the sender command is built from localDomain; otherwise
				// helo is placed in it.
				if ( helo == null ) {
					mailFrom = unnamed.A.j("") + localDomain + unnamed.A.j("");
				} else {
					mailFrom = unnamed.A.j("") + helo + unnamed.A.j("");
				}
				
				stage = STAGE_MAIL_FROM;
				emitCommand(mailFrom);
				
				writer.print(mailFrom);
				writer.flush();
				
				serverCode = smtpReader.readLine();
				logResponse (serverCode);
			
				repsonseCode = parseReplyCode(serverCode, RESULT_VALID);
				
				// Returns before QUIT; the finally block still closes the connection.
				if ( repsonseCode == RESULT_SKIPPED ) {
					return repsonseCode;
				}
				
				// If the sender is rejected, that code is the result and no recipient command is
				// sent.
				returnCode = repsonseCode;
				
				if ( repsonseCode == RESULT_VALID ) { //Valid sender

					
					String rcptTo = unnamed.A.j("") + fromAddress + unnamed.A.j("");
					
					emitCommand(rcptTo);
					
					writer.print(rcptTo);
					writer.flush();
					
					stage = SmtpVerifier.STAGE_RCPT_TO;
					
					serverCode = smtpReader.readLine();
					logResponse (serverCode);
				
					// Example: a 550 reply makes returnCode RESULT_REJECTED (2) and lastReplyCode
					// 550.
					returnCode = parseReplyCode(serverCode, RESULT_TEMP_FAILURE);
					
					if ( returnCode == RESULT_SKIPPED ) {
						return returnCode;
					}
					
					// ============= Process AUTH ================
					
					if ( !skipEhlo ) {
						// With assumeEhlo no command is sent and the probe counts as not valid, so
						// authSupported becomes 0.
						if ( assumeEhlo ) {
							repsonseCode = RESULT_TEMP_FAILURE;
						} else {
							mailFrom = unnamed.A.j("") + domain + unnamed.A.j("");
							emitCommand(mailFrom);
							writer.print(mailFrom);
							writer.flush();
							
							serverCode = smtpReader.readLine();
							logResponse (serverCode);
				
							repsonseCode = parseReplyCode(serverCode, RESULT_TEMP_FAILURE);
						}
						// A valid probe reply replaces the recipient result with
						// RESULT_UNREACHABLE (4); a 550 recipient reply followed by a 250 probe
						// reply returns 4, not 2.
						if ( repsonseCode == RESULT_VALID ) {
							returnCode = RESULT_UNREACHABLE;
							state.authSupported = 1;
						} else {
							state.authSupported = 0;
						}
						
					}


					// ============= Process STARTTLS ================
					
					if ( useStartTls ) {
						
						// Same probe pattern as the auth block, but it only sets state.startTls
						// and leaves returnCode alone.
						if ( assumeEhlo ) {
							repsonseCode = RESULT_TEMP_FAILURE;
						} else {
							mailFrom = unnamed.A.j("") + domain + unnamed.A.j("");
							emitCommand(mailFrom);
							writer.print(mailFrom);
							writer.flush();
							
							serverCode = smtpReader.readLine();
							logResponse (serverCode);
				
							repsonseCode = parseReplyCode(serverCode, RESULT_TEMP_FAILURE);
						}
						if ( repsonseCode == RESULT_VALID ) {
							state.startTls = 1;
						} else {
							state.startTls = 0;
						}
						
					}

				}	
				
				// ============= Say QUIT ================
				sendQuit(writer);
				
		} catch (Throwable e) {
			// The stage is logged with the message so a failure can be placed in the conversation.
			PerfLog.logAt(10000, this, e.getMessage());
			logResponse(EMPTY + e.getMessage() + unnamed.A.j("") + this.stage);
			returnCode = RESULT_UNKNOWN;
		} finally {
			
			// Closes reader, writer, then socket; errors here are swallowed so they cannot replace
			// the code already chosen.
			try {
				if ( smtpReader != null ) {
					smtpReader.close();
				}
				if ( writer != null ) {
					writer.close();
				}				
				if ( socket != null ) {
					socket.close();
				}
				if ( plainSocket != null && plainSocket.isClosed() == false) {
					plainSocket.close();
				}				
			} catch (Throwable e) {
			}

		}
		
		
		return returnCode;
	}

	/**
	 * Picks the factory by a system property. If building the custom context fails, the error is
	 * logged and the JVM default factory is returned, so the TLS upgrade always gets a factory.
	 */
	private SSLSocketFactory createSslSocketFactory () {
		
		
		if ( System.getProperty(unnamed.A.j(""), unnamed.A.j("")).equals(unnamed.A.j("")) ) {
		
			// Accepts any server certificate; only enabled through the system property
			TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
				public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
				}
				public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
				}
			}
			};
			
			SSLContext sslContext;
			try {
				sslContext = SSLContext.getInstance("SSL");
				sslContext.init(null, trustAllCerts, new SecureRandom());
				return sslContext.getSocketFactory();
			} catch (Exception e) {
				PerfLog.logAt(10000, this, unnamed.A.j("") + e.getMessage());
				return (SSLSocketFactory) SSLSocketFactory.getDefault();
			}

		} else {
			return (SSLSocketFactory) SSLSocketFactory.getDefault();
		}
	
	}

	/**
	 * No reply is read for QUIT; the caller closes the streams right after.
	 */
	private void sendQuit(PrintWriter writer) {
		String quit = unnamed.A.j("");
		emitCommand(quit);
		writer.print(quit);
		writer.flush();
		stage = STAGE_DONE;
	}

	/**
	 * Returns RESULT_VALID when a saved extension line matches the marker prefix and -1 otherwise;
	 * runSession uses that value to decide on the TLS upgrade. With isFirst the server banner is
	 * read first and stored in state.greeting.
	 */
	private int sendCommandAndReadReply(String localHost, LineNumberReader smtpReader, PrintWriter writer, boolean isFirst) throws IOException {
		String serverCode;
		int repsonseCode = -1;
		if ( isFirst ) {
			serverCode = smtpReader.readLine();
			logResponse ( serverCode );
			//This should be the greeting
			this.state.greeting = serverCode;
		
		}
		String localHelo = unnamed.A.j("") + localHost + "\r\n";
		
		emitCommand(localHelo);
		
		writer.print(localHelo);
		writer.flush();
		
		stage = STAGE_GREETED;
		
		// Reads a multi-line reply until a line whose fourth character is a space, or until the
		// stream ends or gives a line shorter than three characters.
		while ( true ) {
			serverCode = smtpReader.readLine();
			logResponse (serverCode);
			
			if ( serverCode == null || serverCode.length() < 3 ) {
				break;
			}
			
			// This prefix sends the greeting again and skips the last-line check, so reading goes
			// on for the new reply.
			if ( serverCode.startsWith(unnamed.A.j("")) ) {
				localHelo = unnamed.A.j("") + localHost + "\r\n";
				
				emitCommand(localHelo);
				
				writer.print(localHelo);
				writer.flush();
				
				continue;
			} else if ( serverCode.startsWith(unnamed.A.j("")) ) {
				// Lines with this prefix are ignored and never end the loop.
				continue;
			} else if ( serverCode.startsWith(unnamed.A.j("")) || serverCode.startsWith(unnamed.A.j("")) ) {
				//Save this line
				
				String extension = serverCode.substring(4);
				// substring(4) drops the three-digit code and the character after it; a line like
				// "250-SIZE 1000" is stored as "SIZE 1000".
				state.replies.add(extension);
				// Only the first matching line sets the result.
				if ( repsonseCode == -1 && extension.toUpperCase().startsWith(unnamed.A.j("")) ) {
					repsonseCode = RESULT_VALID;
				}
			}
			
			// A space after the code marks the last line of the reply
			if ( serverCode.charAt(3) == ' ' ) {
				break;
			}

		}
		return repsonseCode;
	}
	
	/**
	 * Resolves the host unless mailbox is already an IP address, greets it with a 30 second
	 * timeout, and sends the sender and recipient commands; the sender reply is logged, but only
	 * the recipient reply decides the result. A reply that parses to RESULT_UNKNOWN throws
	 * ErrorCodeException carrying it, and I/O errors are wrapped the same way.
	 */
	public boolean checkMailbox (String mailbox, int smtpPort) throws ErrorCodeException {
		
		if ( mailbox == null || mailbox.trim().length() == 0 ) {
			throw new ErrorCodeException(unnamed.A.j(""));
		}
		
		String mailExchanger = null;
		
		if ( FileUtils2.isIpAddress(mailbox) ) {
			mailExchanger = mailbox;
		} else {
			mailExchanger = DnsLookup.resolveHost(EMPTY, mailbox);
		}
		
		if ( mailExchanger == null || mailExchanger.trim().length() == 0 ) {
			throw new ErrorCodeException (unnamed.A.j("") + mailbox);
		}
		
		Socket socket = null;
		String localHost	= null;
		int socketTimeout	= 30000;
		
		try {
			localHost = InetAddress.getLocalHost().getHostName();

			if ( localHost.indexOf(unnamed.A.j("")) == -1 ) {
				localHost = localHost + unnamed.A.j("") + localDomain;
			}
			
		} catch (UnknownHostException e1) {
			localHost = EMPTY;
		}
		
		try {
			
			socket = new Socket(mailExchanger, smtpPort);
			socket.setSoTimeout(socketTimeout);

			
			LineNumberReader 	smtpReader = null;
			PrintWriter 		writer  = null;
	
			smtpReader = new LineNumberReader(new InputStreamReader(socket.getInputStream()));
			writer = new PrintWriter(new BufferedOutputStream(socket.getOutputStream()));
			
			String serverCode = null;
					
			// ============ Read the greeting and introduce ourselves
			serverCode = smtpReader.readLine();
			logResponse(serverCode);
				
			String heloFromLocal = unnamed.A.j("") + localHost + "\r\n";
				
			emitCommand(heloFromLocal);
			writer.print(heloFromLocal); 
			writer.flush();
				
			// ============= Read all the replies till the reply hits -space-
			while (	true ) {
				
				// Unlike sendCommandAndReadReply, no extension lines are saved here.
				serverCode = smtpReader.readLine();
				logResponse(serverCode);
				
				if ( serverCode == null || serverCode.length() < 3 ) {
					break;
				}
				
				if ( serverCode.startsWith(unnamed.A.j("")) ) {
						
					heloFromLocal = unnamed.A.j("") + localHost + "\r\n";
					
					emitCommand(heloFromLocal);
					writer.print(heloFromLocal); 
					writer.flush();
					continue;
				} else if ( serverCode.startsWith(unnamed.A.j("")) ) {
					continue;
				} else if ( serverCode.charAt(3) == ' ' ) {
					break;
				}
				
			};
							
					
			String mailFrom = unnamed.A.j("") + localDomain + unnamed.A.j("");
				
			emitCommand(mailFrom);
			writer.print(mailFrom);
            writer.flush();
				
            serverCode = smtpReader.readLine();
			logResponse(serverCode);
							

			//Check if the mailbox is valid
			String rcptTo = unnamed.A.j("");
				
			emitCommand(rcptTo);
			writer.print(rcptTo); 
			writer.flush();

			serverCode = smtpReader.readLine();
			logResponse(serverCode);

			// Example: "250 OK" returns true, "550 ..." returns false, and an unlisted code such
			// as 421 throws below.
			int repsonseCode = parseReplyCode(serverCode, RESULT_TEMP_FAILURE);
				
			boolean isValidMailbox = false;
			if ( repsonseCode == RESULT_VALID ) {
				isValidMailbox = true;
			}
				
				
			//Handshake is over.. now say QUIT
			String quit = unnamed.A.j("");
				
			emitCommand(quit);
			writer.print(quit);
			writer.flush();
				
			
			smtpReader.close();
			writer.close();
			socket.close();
			
			// Checked after QUIT and closing, so the conversation ends before the exception is
			// thrown.
			if ( repsonseCode == 0 ) {
				throw new ErrorCodeException(unnamed.A.j("") + serverCode);
			} else {
				return isValidMailbox;
			}
			
			
		} catch (IOException e) {			
			throw new ErrorCodeException(EMPTY + e.getMessage(), e);
		}

	}
	
	/**
	 * An argument without the separator string is taken as the domain itself. Each DNS record's
	 * toString becomes a host name; blank ones are skipped, and failing hosts are reported on
	 * standard output and left out, so the result can be shorter than the records or even empty.
	 */
	public List<SessionState> lookupAddresses (String dnsServer, String email) throws ErrorCodeException {
		
		List<SessionState> results = new ArrayList<SessionState>();
		
		if ( email == null || email.trim().length() == 0 ) {
			throw new ErrorCodeException(unnamed.A.j(""));			
		}
		
		String domain = null;
		
		if ( email.indexOf(unnamed.A.j("")) >= 0 ) {
			domain = getMailDomain(email); 
		} else {
			domain = email;
		}
		
		if ( domain == null || domain.trim().length() == 0 ) {
			throw new ErrorCodeException(unnamed.A.j(""));
		}
		
		List list = DnsLookup.resolveRecords(dnsServer, domain);
		
		if ( list.size() == 0 ) {
			throw new ErrorCodeException(unnamed.A.j("") + domain);
		}
		
		for (int i=0; i<list.size(); i++ ) {
			DnsRecord record = (DnsRecord) list.get(i);
			String mx = record.toString();
			if ( mx == null || mx.trim().length() <= 0 ) {
				continue;
			}
			try {
				SessionState state2 = queryHost(mx, 25);
				results.add(state2);
			} catch (Exception e) {
				System.out.println(unnamed.A.j("") + domain + unnamed.A.j("") + e.getMessage());
			}
		}
		
		return results;
	}

	/**
	 * Fills a fresh local SessionState, leaving the instance's state field untouched. It stores
	 * the banner as greeting, greets, and sends QUIT without reading a reply; nothing goes to the
	 * listener.
	 */
	public SessionState queryHost (String name, int smtpPort) throws ErrorCodeException {
		
		SessionState state = new SessionState();
		state.address = name;
		
		Socket socket = null;
		String localHost	= null;
		int socketTimeout	= 10000;
		
		try {
			localHost = InetAddress.getLocalHost().getHostName();

			if ( localHost.indexOf(unnamed.A.j("")) == -1 ) {
				// Here the local name is only suffixed, without localDomain.
				localHost = localHost + unnamed.A.j("");
			}
			
		} catch (UnknownHostException e1) {
			localHost = EMPTY;
		}
		
		try {
			
			socket = new Socket(name, smtpPort);
			socket.setSoTimeout(socketTimeout);

			
			LineNumberReader 	smtpReader = null;
			PrintWriter 		writer  = null;
	
			smtpReader = new LineNumberReader(new InputStreamReader(socket.getInputStream()));
			writer = new PrintWriter(new BufferedOutputStream(socket.getOutputStream()));
			
			String serverCode = null;
					
			// ============ Read the greeting and introduce ourselves
			serverCode = smtpReader.readLine();
			state.greeting = serverCode;

			String heloFromLocal = unnamed.A.j("") + localHost + "\r\n";
				
			writer.print(heloFromLocal); 
			writer.flush();
				
			// ============= Read all the replies till the reply hits -space-
			while (	( serverCode = smtpReader.readLine()) != null ) {
					
				
				if ( serverCode == null || serverCode.length() < 3 ) {
					break;
				}
				
				// Lines with this prefix are printed and skipped. The final line, with a space at
				// index 3, is not saved; every other line is saved whole, code included, unlike
				// runSession.
				if ( serverCode.startsWith(unnamed.A.j("")) ) {
					System.out.println(serverCode);
					continue;
				} else if ( serverCode.charAt(3) == ' ' ) {
					break;
				} else {
					state.replies.add(serverCode);
				}
				
			};
							
					
			//Handshake is over.. now say QUIT
			String quit = unnamed.A.j("");
				
			writer.print(quit);
			writer.flush();
				
			
			smtpReader.close();
			writer.close();
			socket.close();

			return state;
			
		} catch (IOException e) {			
			// Logged before wrapping so the failure is recorded even when a caller such as
			// lookupAddresses only prints it.
			PerfLog.logAt(10000, this, e.getMessage());
			throw new ErrorCodeException(EMPTY + e.getMessage(), e);
		}

	}

}
