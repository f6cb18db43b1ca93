package com.velronia.wefmanager.archive;

import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.sradef.model.UserManager;
import com.velronia.errors.AppException;
import com.velronia.mail.attach.MimeParser;
import com.velronia.mail.attach.MailMessage;
import com.velronia.mail.filter.MimeRewriter;
import com.velronia.mail.filter.SourceCollector;
import com.velronia.mail.attach.SenderVerificationCache;
import com.velronia.util.ZipArchiver;
import com.velronia.util.FileUtils;
import com.velronia.core.log.Logger2;
import com.velronia.util.PatternFilenameFilter;
import com.velronia.util.ByteEncoder;
import com.velronia.util.Tokenizer;
import com.velronia.util.TempFileManager;
import com.velronia.files.FileInfoTool;
import com.velronia.regex.RegexUtils;
import com.velronia.net.server.ResponseLogger;
import com.velronia.net.server.SocketServer;
import com.velronia.net.server.ServerListener;
import com.velronia.net.server.LogBroadcaster;
import com.velronia.wefmanager.core.DataFolders;
import com.velronia.wefmanager.support.SessionManager;
import com.velronia.wefmanager.core.LicenseChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ContentType;
import javax.mail.internet.MailDateFormat;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParseException;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;

import mime.parser.core.MimeParseState;
import mime.stream.parser.PartParser;
import mime.stream.parser.SeparatorDetector;
import mime.stream.parser.Session2;
import unnamed.StringDecoder;

public class MessageProcessor implements ServerListener, ResponseLogger {

	private static final Object				logSource		= "";
	private SocketServer primaryTimer;
	private SocketServer secondaryTimer;
	private SocketServer tertiaryTimer;

	public static final String emptyText = "";

	private static String hostName;
	static {
		try {
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			hostName = "";
		}
	}

	public class ProcessResult {
		static final int	STATE_NONE			= 0;
		static final int	STATE_MISSING		= 1;
		static final int	STATE_INVALID		= 2;
		static final int	STATE_PARSE_FAILED	= 3;
		static final int	STATE_ERROR			= 4;
		static final int	STATE_DONE			= 5;
		static final int	STATE_EMPTY			= 6;

		/**
		 * List of extracted input message files
		 */
		public List<File>	files;
		/**
		 * True if attachments were extracted.
		 */
		public boolean		extracted	= false;
		public File		outputFile	= null;
		/**
		 * Indicates the current state/status of this process.
		 */
		public int			state		= STATE_NONE;

		public ProcessResult() {
			files = new ArrayList<File>(10);
		}

		/**
		 * Returns a complete list of all file names, including path
		 * information.
		 * 
		 * @return
		 */
		@Override
		public String toString() {
			String lineSepr = "\r\n"; //$NON-NLS-1$
			StringBuffer sb = new StringBuffer();
			if (extracted) {
				if (state == STATE_DONE) {
					sb.append(StringDecoder.decode("")).append(outputFile.getAbsolutePath()).append(lineSepr); //$NON-NLS-1$ //$NON-NLS-2$
					for (int i = 0; i < files.size(); i++) {
						sb.append(StringDecoder.decode("")).append(files.get(i).getAbsolutePath()).append(lineSepr); //$NON-NLS-1$
					}
				} else {
					sb.append(StringDecoder.decode("")).append(state); //$NON-NLS-1$
				}
			} else {
				sb.append(StringDecoder.decode("")); //$NON-NLS-1$
			}
			return sb.toString();
		}

		/**
		 * Returns a list of file names excluding path information.
		 * 
		 * @return
		 */
		public List<String> getFileNames(boolean escape) {
			List<String> list = new ArrayList<String>();
			if (files != null) {
				for (int i = 0; i < files.size(); i++) {
					if (escape) {
						list.add(StringEscapeUtils.escapeHtml(files.get(i).getName()));
					} else {
						list.add(files.get(i).getName());
					}
				}
			}
			return list;
		}
	};

	/**
	 * Private constructor; loads the name list.
	 */
	private MessageProcessor() {
		loadBlockedNames();
	}

	/**
	 * For testing only. Packages each matching file of a folder and moves the
	 * output into the output folder.
	 * 
	 * @param arg
	 */
	public static void main(String[] arg) {

		File inputFolder = new File(StringDecoder.decode("")); //$NON-NLS-1$
		PatternFilenameFilter fileFilter = new PatternFilenameFilter();
		fileFilter.addInclude( StringDecoder.decode("") ); //$NON-NLS-1$
		File[] files = inputFolder.listFiles( fileFilter );

		File outputFolder = new File( StringDecoder.decode("") ); //$NON-NLS-1$
		for( int i=0; i<files.length; i++ ) {
			ProcessResult processResult = MessageProcessor.getInstance().packWholeMessage(
					files[i],
					outputFolder,
					System.currentTimeMillis() + 10000000L,
					"");
			System.out.println( StringDecoder.decode("") ); //$NON-NLS-1$
			System.out.println( StringDecoder.decode("") + files[i].getAbsolutePath() ); //$NON-NLS-1$
			System.out.println( processResult.toString() );

			// Move the output from the temp folder to destination folder.
			File destinationFile = new File( outputFolder, files[i].getName() );
			if(processResult.extracted && processResult.state == ProcessResult.STATE_DONE){
				processResult.outputFile.renameTo( destinationFile );
			}
		}

		FileUtils.createDirectory(StringDecoder.decode(""));
		FileUtils.writeText( StringDecoder.decode(""), "" );
		System.exit(0);
	}

	/**
	 * Returns an instance of this class.
	 * 
	 * @return
	 */
	public static MessageProcessor getInstance() {
		if (instance == null) {
			instance = new MessageProcessor();

			// Initiate the Cache Cleaning Process
			CacheCleaner.getInstance();

			// Setup the logger to share messages
			LogBroadcaster.getInstance().addSink(instance);
		}

		return instance;
	}

	/**
	 * Registers the given files with a generated download and returns the
	 * response text.
	 * 
	 * @param files
	 * @param expirationDate
	 * @param password
	 * @return
	 */
	public String packFileList(List<File> files, long expirationDate, String password) {
		if (files == null) {
			Logger2.log(40000, this, StringDecoder.decode("")); //$NON-NLS-1$
			return null;
		}
		File folder = null;
		String[] names = new String[files.size()];
		for (int i = 0; i < files.size(); i++) {
			names[i] = files.get(i).getName();
			folder = files.get(i).getParentFile();
		}

		String msgId = sendEncoded(names, folder, expirationDate, password, //
				StringDecoder.decode(""), // //$NON-NLS-1$
				""); // //$NON-NLS-1$

		return msgId;
	}

	/**
	 * Compute the expiration date relative current time using the expiration
	 * time set in settings file.
	 * 
	 * @return
	 */
	public long computeExpiry() {
		return System.currentTimeMillis() + Settings.getInstance().getIntOrDefault( "", 7 ) * 86400000L;
	}

	private static final String lineSeparator = FileUtils.charToString(10);

	private static MessageProcessor	instance	= null;

	private Set<String>	blockedNames	= new HashSet<String>();

	/**
	 * Fills the name list from its file in the configuration folder.
	 */
	private void loadBlockedNames() {
		File file = new File(ServerSettings.getInstance().getConfigFilePath(), StringDecoder.decode(""));
		if (!file.exists()) {
			return;
		}
		FileUtils.readLines(blockedNames, file, true);
	}

	/**
	 * Starts the socket servers for the configured ports.
	 */
	public void stopTimersAndInit() {
		// Initiate polling for requests on the primary port
		int primaryPort = Settings.getInstance().getIntOrDefault( "", -1 ); //$NON-NLS-1$
		if (primaryPort > 0) {
			String bindToIP = Settings.getInstance().getValue( "" ); //$NON-NLS-1$
			if (bindToIP.trim().length() == 0) {
				bindToIP = null;
			}
			primaryTimer = new SocketServer();
			if (Settings.getInstance().hasFlag("") && !Settings.getInstance().isEnabled("")) { //$NON-NLS-1$ //$NON-NLS-2$
				primaryTimer.setVerbose(false);
			}
			primaryTimer.start(primaryPort, bindToIP, this);
		}

		// Initiate polling for requests on the secondary port
		int secondaryPort = Settings.getInstance().getIntOrDefault( "", -1 ); //$NON-NLS-1$
		if (secondaryPort > 0) {
			String bindToIP = Settings.getInstance().getValue( "" ); //$NON-NLS-1$
			if (bindToIP.trim().length() == 0) {
				bindToIP = null;
			}
			secondaryTimer = new SocketServer();
			secondaryTimer.start(secondaryPort, bindToIP, this);
		}

		// Initiate polling for requests on the tertiary port
		int tertiaryPort = Settings.getInstance().getIntOrDefault( "", -1 ); //$NON-NLS-1$
		if (tertiaryPort > 0) {
			String bindToIP = Settings.getInstance().getValue( "" ); //$NON-NLS-1$
			if (bindToIP.trim().length() == 0) {
				bindToIP = null;
			}
			tertiaryTimer = new SocketServer(true);
			tertiaryTimer.start(tertiaryPort, bindToIP, this);
		}
	}

	/**
	 * Stops the client or the server for receiving connections or any other
	 * periodic task.
	 */
	public void stopTimers() {
		if(primaryTimer!=null){
			primaryTimer.stop();
		}
		if(secondaryTimer!=null){
			secondaryTimer.stop();
		}
		if(tertiaryTimer!=null){
			tertiaryTimer.stop();
		}
	}

	@Override
	public boolean isReady() {
		if (Settings.getInstance().isEnabled("") && System.getProperty( StringDecoder.decode("") ) != null && System.getProperty( StringDecoder.decode("") ).equals( StringDecoder.decode("") )) {
			return true;
		}
		return false;
	}

	/**
	 * The <code>from</code> address is given. This API has to verify that the
	 * address is a valid / whitelisted email address.
	 */
	@Override
	public boolean verify(String fromEmail, String extraInfo) {
		boolean isValidSender = false;
		isValidSender = UserManager.getInstance().checkAccess(fromEmail, extraInfo, (HttpServletRequest) null) > 0;
		if (!isValidSender) {
			String phoneBookFile = Settings.getInstance().getString( "", "" ); //$NON-NLS-1$ //$NON-NLS-2$
			int rebuildIntervalMins = Settings.getInstance().getIntOrDefault( "", 0 ); //$NON-NLS-1$
			if (!phoneBookFile.isEmpty() && rebuildIntervalMins > 0) {
				isValidSender = SenderVerificationCache.getInstance().checkAddress(fromEmail, extraInfo);
			}
		}
		return isValidSender;
	}

	@Override
	public boolean requiresAuth() {
		return true;
	}

	static final long DEFAULT_MAX_FILE_SIZE = 5 * 1024 * 1024;

	public long getMaxFileSize() {
		long maxFileSize = FileUtils.parseSize(Settings.getInstance().getString( "", "" )); //$NON-NLS-1$ //$NON-NLS-2$
		if (maxFileSize < 0) {
			return DEFAULT_MAX_FILE_SIZE;
		}
		return maxFileSize;
	}

	/**
	 * Returns null if the message may pass, otherwise the rejection text.
	 */
	@Override
	public String resolve(String peerInfo, String sender, String recipient) {
		if (Settings.getInstance().isEnabled("")) { //$NON-NLS-1$
			return null;
		}

		/*
		 * Names found in the loaded list pass without further checks
		 */
		String decodedSender = MimeParser.decodeHeader( recipient );
		if (decodedSender != null && decodedSender.length() > 0 && blockedNames.contains( decodedSender.toLowerCase().trim() )) {
			return null;
		}

		if (peerInfo != null && peerInfo.trim().length() != 0) {
			return null;
		}

		/*
		 * Get the phone book file name
		 */
		String phoneBookFile = Settings.getInstance().getString( "", "" ); // //$NON-NLS-1$ //$NON-NLS-2$
		/*
		 * Get the refresh interval
		 */
		int rebuildIntervalMins = Settings.getInstance().getIntOrDefault( "", 0 ); // //$NON-NLS-1$
		/*
		 * Should we verify against the full email domain name?
		 */
		int allowWholeDomain = Settings.getInstance().getIntOrDefault( "", 0 ); // //$NON-NLS-1$

		if (!phoneBookFile.isEmpty() && rebuildIntervalMins > 0 && (allowWholeDomain == 0 || allowWholeDomain == 1)) {
			try {
				if( SenderVerificationCache.getInstance().isSenderAllowed( recipient, "", allowWholeDomain == 1 ) ) { //$NON-NLS-1$
					return null;
				}
			} catch (AppException e) {
				Logger2.log(30000, this, StringDecoder.decode("") + e.getMessage()); //$NON-NLS-1$
			}
		}
		// Blocked
		return StringDecoder.decode("");
	}

	/**
	 * Create a directory for working on a single request.
	 * 
	 * @param expirationDate
	 * @return
	 */
	public File createWorkDir(long expirationDate) {
		int random = FileUtils.randomInt(100, 10000000);
		String workDir = DataFolders.getInstance().getFolderPath( 1 )
					   + FileUtils.separator + expirationDate + "" + random + FileUtils.separator; // //$NON-NLS-1$ //$NON-NLS-2$
		File workDirFile = new File( workDir );
		workDirFile.mkdirs();
		return workDirFile;
	}

	@Override
	public void logInfo(String msg) {
		Logger2.log(10000, "", msg); //$NON-NLS-1$
	}

	@Override
	public void logDebug(String msg) {
		Logger2.log(10000, "", msg); //$NON-NLS-1$
	}

	@Override
	public void onError(String msg) {
		Logger2.log(40000, this, msg);
	}

	/**
	 * Creates two template used to inject some data into the outgoing message.
	 * The first template is appended above the outgoing message, and the second
	 * template is appended below the outgoing message.
	 * 
	 * @param msgId
	 * @param maxDownloads
	 * @param userEmails
	 * @return String array where the first index contains the header text and
	 *         the second index contains the footer text.
	 */
	public String[] buildTemplates(String msgId, long maxDownloads, List<String> userEmails) {
		File templateFileHeader = new File(ServerSettings.getInstance().getConfigFilePath(), //
			StringDecoder.decode("")); //$NON-NLS-1$
		File templateFileFooter = new File(ServerSettings.getInstance().getConfigFilePath(), //
			StringDecoder.decode("")); //$NON-NLS-1$
		/*
		 * Read or create the templateFileHeader
		 */
		String templateHeader = null;
		if (templateFileHeader.exists()) {
			try {
				templateHeader = FileUtils.readFile(templateFileHeader);
			} catch (IOException e1) {
				Logger2.log(40000, this, e1.getMessage());
			}
		}
		if (templateHeader == null || templateHeader.trim().length() == 0) {
			templateHeader = StringDecoder.decode("");
			FileUtils.writeFile(templateFileHeader, templateHeader);
		}
		/*
		 * Read or create the templateFileFooter
		 */
		String templateFooter = null;
		if (templateFileFooter.exists()) {
			try {
				templateFooter = FileUtils.readFile(templateFileFooter);
			} catch (IOException e1) {
				Logger2.log(40000, this, e1.getMessage());
			}
		}
		if (templateFooter == null || templateFooter.trim().length() == 0) {
			templateFooter = StringDecoder.decode("");
			FileUtils.writeFile(templateFileFooter, templateFooter);
		}
		Hashtable<String, String> map = new Hashtable<String, String>();
		map.put(StringDecoder.decode(""), msgId); //$NON-NLS-1$
		map.put(StringDecoder.decode(""), //$NON-NLS-1$ 
			StringDecoder.decode("") + FileUtils.join(userEmails, StringDecoder.decode(""))); //$NON-NLS-1$ //$NON-NLS-2$
		map.put(StringDecoder.decode(""), FileUtils.formatDuration(maxDownloads)); //$NON-NLS-1$

		templateHeader = FileUtils.replaceTokens(templateHeader, map, StringDecoder.decode("")); //$NON-NLS-1$
		map.put(StringDecoder.decode(""), //$NON-NLS-1$
			StringDecoder.decode("") + FileUtils.join(userEmails, StringDecoder.decode(""))); //$NON-NLS-1$ //$NON-NLS-2$
		templateFooter = FileUtils.replaceTokens(templateFooter, map, StringDecoder.decode("")); //$NON-NLS-1$
		String[] templates = new String[] {
			templateHeader, templateFooter
		};
		return templates;
	}

	/**
	 * Creates and returns the body of the output message
	 * 
	 * @param initialMessage
	 * @param processResult
	 * @param msgContFile
	 * @return
	 */
	private String buildBody(String initialMessage, ProcessResult processResult, File msgContFile, long maxDownloads, String subject) {
		String[] encodedText = buildResponseTemplates(processResult, msgContFile, maxDownloads, subject, StringDecoder.decode(""), ""); //$NON-NLS-1$ //$NON-NLS-2$

		StringBuffer sb = new StringBuffer("");
		String LINE_SEPR = "\r\n"; // //$NON-NLS-1$
		sb.append(initialMessage).append(LINE_SEPR).append(StringDecoder.decode("")).append(LINE_SEPR).append(StringDecoder.decode("")) // //$NON-NLS-1$ //$NON-NLS-2$
			.append(LINE_SEPR).append(LINE_SEPR).append(encodedText[0]).append(LINE_SEPR);
		String body = sb.toString();
		return body;
	}

	/**
	 * Builds attachments.
	 * 
	 * @param processResult
	 * @param outputFolder
	 * @return
	 */
	private String[] buildResponseTemplates(ProcessResult processResult, File outputFolder, long maxDownloads, String msgId, String userEmail, String senderName) {
		String[] names = new String[processResult.files.size()];
		for (int i = 0; i < processResult.files.size(); i++) {
			names[i] = processResult.files.get(i).getName();
		}
		String msgInfo = sendEncoded(names, outputFolder, maxDownloads, msgId, userEmail, senderName);
		return buildTemplates(msgInfo, maxDownloads, processResult.getFileNames(true));
	}

	/**
	 * Returns the download text for the given files, using the first file's
	 * folder and the configured expiry.
	 */
	public String createDownloadText(List<File> files, String msgId, String userEmail, String senderName) {
		if (files != null && files.size() != 0) {
			ProcessResult processResult = new ProcessResult();
			processResult.files.addAll(files);
			long expiry = computeExpiry();
			return buildResponseTemplates(processResult, files.get(0).getParentFile(), expiry, msgId, userEmail, senderName)[0];
		}
		return "";
	}

	/**
	 * This is a wrapper around the send method in FolderRegistry.
	 * 
	 * @param fileNames
	 *            A list of files that need to be attached
	 * @param folder
	 *            The folder where these files exist
	 * @param expirationDate
	 *            Expiration date
	 * @param msgId
	 * @param senderEmail
	 * @param senderName
	 * @return The generated response, or an empty string if sending failed.
	 */
	private String sendEncoded(String[] fileNames, File folder, long expirationDate, String msgId, String senderEmail, String senderName) {
		try {
			String response = SessionManager.getInstance().registerSession(senderEmail,
																folder.getAbsolutePath(), 
																fileNames, 
																false, 
																true, 
																expirationDate, 
																msgId, 
																senderName, 
																emptyText, 
																emptyText, 
																emptyText, 
																false );
			return response;
		} catch (AppException e) {
			Logger2.logThrowable(40000, this, e.getMessage(), e);
		}
		return "";
	}

	/**
	 * Prepends the header to the message and forwards it to each receiver.
	 * Receivers that match the attachment filter get the message in
	 * <code>outputMessageFile</code> instead.
	 */
	private void forwardMessage(File inputMessageFile, File outputMessageFile, String subject, String from, List<String> receivers) {
		MailMessage message;
		try {
			message = new MailMessage(inputMessageFile);
		} catch (IOException e) {
			Logger2.logThrowable(40000, this, e.getMessage(), e);
			return;
		}
		String messageData = message.getText();
		if (messageData == null || messageData.trim().length() == 0) {
			Logger2.log(20000, this, StringDecoder.decode("") + subject);
			return;
		}
		// A message that already carries the separator line is not forwarded again
		if (messageData.indexOf(getSeparatorLine().trim()) >= 0) {
			Logger2.log(30000, this, StringDecoder.decode("") + subject + StringDecoder.decode("") + messageData);
			return;
		}
		/*
		 * Prepare the header
		 */
		boolean isText = from == null || from.trim().length() == 0;
		messageData = buildHeader(subject, isText) + messageData;
		message.setData(messageData.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		for (int i = 0; i < receivers.size(); i++) {
			String sendTo = receivers.get(i);
			if(outputMessageFile != null && matchesFilter(sendTo)) {
				List<String> receiver = new ArrayList<String>();
				receiver.add( sendTo );
				forwardMessage(outputMessageFile, null, subject, from, receiver);
			} else {
				RetryQueue.getInstance().forwardMessage(message, sendTo);
			}
		}
	}

	/**
	 * Receive a command from the client for further processing. The message
	 * file is processed on a separate thread.
	 * 
	 * @param fromEmail
	 * @param msgId
	 * @param extraInfo
	 * @param recipients
	 * @param peerInfo
	 * @param inputMessageFilePath
	 *            Path of a file on the local disk containing the incoming message
	 */
	@Override
	public String receive(String fromEmail, String msgId, String extraInfo, List<String> recipients, String peerInfo, byte[] inputMessageFilePath) {
		final File inputMessageFile = new File(new String(inputMessageFilePath));
		final List<String> recipients2 = new ArrayList<String>(recipients.size());
		
		recipients2.addAll(recipients);
		
		Logger2.log(10000, this, StringDecoder.decode("") + inputMessageFile.length() + StringDecoder.decode("") + FileUtils.formatBytes(inputMessageFile.length())); //$NON-NLS-1$ //$NON-NLS-2$
		// Start a thread for the message processor
		Runnable msgProcEngine = new Runnable() {
			@Override public void run() {
				processFile(msgId, extraInfo, recipients2, inputMessageFile);
			}
		};
		new Thread(msgProcEngine).start();

		return null;
	}

	private String processFile(String emailSubject, String msgId, List<String> recipients, File messageFile) {
		boolean valid = true;
		
		if(messageFile.exists()) {
			LicenseChecker licenseChecker = new LicenseChecker();
			valid = licenseChecker.isFolderPermitted(msgId, recipients);
			if(valid==false) {
				Logger2.log(20000, this, StringDecoder.decode("") + msgId);
			}

		} else {
			Logger2.log(40000, this, StringDecoder.decode("") + messageFile.getAbsolutePath());
			return StringDecoder.decode("");
		}

		if (messageFile.length() < getMaxFileSize() && valid) {
			forwardMessage(messageFile, null, emailSubject, msgId, recipients);

		} else {
			File relayedFile = null;
			ProcessResult processResult = processArchive(emailSubject, messageFile);
			if (processResult.extracted == false) {
				forwardMessage(messageFile, null, emailSubject, msgId, recipients);

			} else {
				relayedFile = processResult.outputFile;
				forwardMessage(relayedFile, messageFile, emailSubject, msgId, recipients);
				// Delete the relayed file to free up space
				relayedFile.delete();
			}
		}

		processIfMatching(messageFile, emailSubject, recipients);

		/*
		 * Write some info to the log
		 */
		Logger2.log( 10000, this, StringDecoder.decode( "" ) + messageFile.getName() + StringDecoder.decode( "" ) + messageFile.length() ); //$NON-NLS-1$ //$NON-NLS-2$
		/*
		 * Delete the input file regardless of whether the message was
		 * successfully processed
		 */
		messageFile.delete();

		return null;
	}

	/**
	 * Copies the message without the extracted parts and appends the body
	 * with the download information.
	 */
	private File rewriteMessage(File messageFile, int[] fileMap, String originalContentTypeHeader, ProcessResult processResult, File msgContFile, long maxDownloads, String subject) throws IOException {
		FileReader instream = new FileReader(messageFile);
		LineNumberReader inreader = new LineNumberReader(instream);

		File outFile = File.createTempFile(StringDecoder.decode(""), null);
		FileOutputStream outstream = new FileOutputStream(outFile);

		String LINE_SEPR = "\r\n"; // //$NON-NLS-1$

		boolean writeEnabled = true;
		// A counter for traversing through the fileMap
		int fileMapCounter = -1;
		String line;
		while ((line = inreader.readLine()) != null) {
			if (line.equals("" + originalContentTypeHeader)) {
				// A sub boundary was detected.
				// Check if the sub part is a file attachment, decide whether to write or skip based on the fileMap value
				fileMapCounter++;
				if (fileMapCounter < fileMap.length && fileMap[fileMapCounter] == 0) {
					writeEnabled = false;
				} else {
					writeEnabled = true;
				}
			}
			if (writeEnabled == false) {
				continue;
			}

			outstream.write(line.getBytes());
			outstream.write(LINE_SEPR.getBytes());
		}
		instream.close();

		String msgBody = buildBody(originalContentTypeHeader, processResult, msgContFile, maxDownloads, subject);
		msgBody = msgBody + StringDecoder.decode("") + originalContentTypeHeader + "" + LINE_SEPR; //$NON-NLS-1$ //$NON-NLS-2$

		outstream.write(msgBody.getBytes());

		outstream.close();

		outFile.deleteOnExit();
		return outFile;
	}

	private String buildHeader(String subject, boolean isText) {

		MailDateFormat format = new MailDateFormat();
		String msgTime = format.format( new Date(System.currentTimeMillis()));

		String LINE_SEPR = isText ? StringDecoder.decode("") : "";
		String header = StringDecoder.decode("") + subject + //$NON-NLS-1$
								StringDecoder.decode("") + hostName + //$NON-NLS-1$
								StringDecoder.decode("") + msgTime + "\r\n" + getSeparatorLine() + LINE_SEPR; //$NON-NLS-1$
		
		return header;
		
	}
	
	private String getSeparatorLine(){
		return StringDecoder.decode("") + lineSeparator + "\r\n"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Processes a single archive file.
	 * @param subject
	 * @param representativeFile
	 * @return
	 */
	public ProcessResult processArchive(String subject, File representativeFile) {
		if (representativeFile==null) {
			return (new ProcessResult());			
		}
		Logger2.log(10000, logSource, StringDecoder.decode("")); //$NON-NLS-1$

		long expDate = computeExpiry();
		File userFolder = createWorkDir(expDate);
		Logger2.log(10000, logSource, StringDecoder.decode("") + expDate + StringDecoder.decode("") + userFolder); //$NON-NLS-1$ //$NON-NLS-2$
		DataFolders.getInstance().getFolder(1);
		ProcessResult processResult = null;
		if (Settings.getInstance().isEnabled(StringDecoder.decode(""))) { //$NON-NLS-1$
			Logger2.log(10000, logSource, StringDecoder.decode("")); //$NON-NLS-1$
			processResult = MessageProcessor.getInstance().extractAttachments(representativeFile, userFolder, expDate, subject);
		} else {
			Logger2.log(10000, logSource, StringDecoder.decode("")); //$NON-NLS-1$
			processResult = MessageProcessor.getInstance().packWholeMessage(representativeFile, userFolder, expDate, subject);
		}
		Logger2.log(10000, logSource, StringDecoder.decode("")); //$NON-NLS-1$
		archiveInBackground(userFolder);
		Logger2.log(10000, logSource, processResult.extracted ? StringDecoder.decode("") : StringDecoder.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
		
		return processResult;
	}

	/**
	 * Zips the work folder on a background thread, unless disabled in the
	 * settings.
	 */
	private void archiveInBackground(final File userFolder) {
		if (Settings.getInstance().isEnabled(StringDecoder.decode(""))) { //$NON-NLS-1$
			return;
		}
		Runnable dummy = new Runnable() {

			@Override
			public void run() {
				try {
					String decryptedZipFileName = userFolder.getAbsolutePath() + "" + SessionManager.FILE_PREFIX + System.currentTimeMillis() + StringDecoder.decode("");
					File decryptedZipFileTemp = TempFileManager.getInstance().newFile( StringDecoder.decode("") );
					ZipArchiver.extractAll( userFolder.getAbsolutePath(), decryptedZipFileTemp.getAbsolutePath() );
					FileInfoTool.createOperations().move( decryptedZipFileTemp, new File( decryptedZipFileName ) );

					Logger2.log(20000, this, StringDecoder.decode("") + userFolder);
				} catch (Exception ex) {
					Logger2.log(40000, logSource, StringDecoder.decode("") + userFolder + StringDecoder.decode("") + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}

		};

		new Thread(dummy).start();

	}

	/**
	 * Extracts all named parts of the message into the given folder and
	 * rewrites the message without them. Returns the ProcessResult object.
	 * 
	 * @param messageFile
	 * @param zipPassword
	 * @return List of attached files
	 */
	private ProcessResult extractAttachments(File messageFile, File msgContFile, long maxDownloads, String zipPassword) {
		ProcessResult processResult = new ProcessResult();
		try {
			if (!messageFile.exists()) {
				processResult.state = ProcessResult.STATE_MISSING;
				return processResult;
			}

			SeparatorDetector pyThon = new SeparatorDetector();
			String contentType = pyThon.getSeparator(messageFile);
			if (contentType == null || contentType.length() == 0) {
				processResult.state = ProcessResult.STATE_INVALID;
				return processResult;
			}
			InputStream is = new FileInputStream(messageFile);
			MimeParseState config = new MimeParseState();
			config.setIgnoreErrors(true);
			PartParser mimeParser = new PartParser(is, contentType, config);
			List<Session2> sessions = mimeParser.parse();
			if ( (sessions==null) || (sessions.size()==0)) {
				processResult.state = ProcessResult.STATE_PARSE_FAILED;
				return processResult;
			}
			/*
			 * Integer array is used to determine what files were extracted.
			 */
			int[] fileMap = new int[sessions.size()];
			for(int i=0; i<sessions.size(); i++) {
				fileMap[i] = 1;
				String name = getAttachmentName(sessions.get(i), true);
				String encoding = getFirstValue("", sessions.get(i));
				File dupFile = (name != null && name.length() > 0) ? new File(msgContFile, name) : null;
				if (dupFile != null && isInsideFolder(msgContFile, dupFile)) {
					sessions.get(i).saveTo(dupFile);
					sessions.get(i).release();
					if (encoding != null && encoding.equalsIgnoreCase( "" )) { //$NON-NLS-1$
						convertLineEndings(dupFile);
					}
					fileMap[i] = 0;
					
					processResult.extracted = true;
					processResult.files.add(dupFile);
				} else {
					sessions.get(i).release();
				}
			}
			is.close();
			if (processResult.extracted) {
				File fileSansAtts = rewriteMessage(messageFile, fileMap, contentType, processResult, msgContFile, maxDownloads, zipPassword);
				processResult.outputFile = fileSansAtts;
				processResult.state = ProcessResult.STATE_DONE;
			} else {
				processResult.state = ProcessResult.STATE_EMPTY;
			}

		} catch (Exception ex) {
			Logger2.log(40000, this, ex.getMessage());
			processResult.state = ProcessResult.STATE_ERROR;
			return processResult;
		}

		return processResult;
	}

	/**
	 * Returns true if the given file lies within the given folder.
	 */
	private boolean isInsideFolder(File folder, File file) throws IOException {
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

	/**
	 * Packages the entire input message into an attachment.
	 * 
	 * @param messageFile
	 * @param msgContFile
	 * @param fileNames
	 * @param zipPassword
	 * @throws IOException
	 * @throws MessagingException
	 */
	private boolean packFiles(File messageFile, File msgContFile, long maxDownloads, String zipPassword, ProcessResult processResult, MimeRewriter attachmentExtractor, List<String> fileNames, SourceCollector routeCollector) throws IOException, MessagingException {
		List<File> files = new ArrayList<File>();

		for (int i = 0; i < fileNames.size(); i++) {
			processResult.files.add(new File(msgContFile, fileNames.get(i)));
		}

		String[] msgInfo = buildResponseTemplates(processResult, msgContFile, maxDownloads, zipPassword, StringDecoder.decode(""), ""); //$NON-NLS-1$ //$NON-NLS-2$

		boolean addOrigEml = Settings.getInstance().isEnabled(StringDecoder.decode(""));
		if(Settings.getInstance().isEnabled("")) {
			System.setProperty(StringDecoder.decode(""), ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			System.setProperty(StringDecoder.decode(""), StringDecoder.decode("")); //$NON-NLS-1$ //$NON-NLS-2$
		}

		File out = null;
		if(routeCollector.getMode() == 1){
			out = attachmentExtractor.processMessage(messageFile, msgContFile, files, msgInfo[0], msgInfo[1], addOrigEml, true);
		} else {
			out = attachmentExtractor.processSource(messageFile, msgContFile, files, msgInfo[0], true, routeCollector);
		}
		if(out==null){
			processResult.state = ProcessResult.STATE_PARSE_FAILED;
			return false; // There was a problem in extracting the attachments
		}
		processResult.extracted = true;
		processResult.state = ProcessResult.STATE_DONE;
		processResult.outputFile = out;
		return true;
	}

	private ProcessResult packWholeMessage(File msgFileName, File msgContFile, long expDate, String password) {
		ProcessResult processResult = new ProcessResult();

		try {
			if (!msgFileName.exists()) {
				processResult.state = ProcessResult.STATE_MISSING;
				return processResult;
			}
			/*
			 * Prepare to read the incoming message.
			 */
			MimeRewriter attachmentExtractor = new MimeRewriter();
			List<String> senders = new ArrayList<String>();
			SourceCollector routeCollector = new SourceCollector();
			/*
			 * Extract the current set of file names.
			 */
			attachmentExtractor.extractText(msgFileName, senders, routeCollector);

			if (senders.size() == 0) {
				processResult.state = ProcessResult.STATE_EMPTY;
				return processResult;
			}
			packFiles(msgFileName, msgContFile, expDate, password, processResult, attachmentExtractor, senders, routeCollector);
		} catch (Exception ex) {
			Logger2.log(40000, this, ex.getMessage());
			processResult.state = ProcessResult.STATE_ERROR;
		}
		return processResult;
	}

	/**
	 * Convert new line delimiters
	 */
	private void convertLineEndings(File dupFile) throws IOException {

		FileReader instream = new FileReader(dupFile);
		LineNumberReader inreader = new LineNumberReader(instream);

		File outFile = File.createTempFile("", null);
		FileOutputStream outstream = new FileOutputStream(outFile);

		String line;
		while ((line = inreader.readLine()) != null) {
			byte[] bytes = ByteEncoder.decode(line.toCharArray());
			outstream.write(bytes);
		}
		outstream.close();

		instream.close();
		// Once write out of the converted file is complete, delete the original file.
		if (!dupFile.delete()) {
			Logger2.log(40000, this, StringDecoder.decode("") + dupFile.getAbsolutePath());
		}
		// Rename the new file to the original file.
		if (!outFile.renameTo(dupFile)) {
			Logger2.log(40000, this, StringDecoder.decode("") + outFile.getAbsolutePath() + StringDecoder.decode("") + dupFile.getAbsolutePath());
		}
	}

	/**
	 * Returns the name of this attachment.
	 * 
	 * @param currentSession
	 * @return
	 */
	private String getAttachmentName(Session2 currentSession, boolean decode) {
		List<String> names = currentSession.getHeaders("");
		String name = null;
		try {
			if (names != null && names.size() != 0) {
				ContentDisposition contentDisposition = new ContentDisposition(names.get(0));
				name = contentDisposition.getParameter("");
			}
			if (name == null) {
				names = currentSession.getHeaders("");
				if (names != null && names.size() != 0) {
					ContentType contentType = new ContentType(names.get(0));
					name = contentType.getParameter("");
				}
			}
			if (name != null && decode) {
				return MimeUtility.decodeText(name);
			}
			return name;
		} catch (ParseException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		} catch (UnsupportedEncodingException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		return null;
	}

	private String getFirstValue(String headerName, Session2 message) {
		List<String> v = message.getHeaders(headerName);
		if (v == null) {
			return null;
		} else if (v.size() > 0) {
			return v.get(0);
		}
		return null;
	}

	/**
	 * Replaces each run of spaces, tabs and carriage returns with a single
	 * space and drops line feeds.
	 * 
	 * @param line
	 * @return
	 */
	public String collapseWhitespace(String line) {
		StringBuffer sb = new StringBuffer();

		boolean foundSpace = false;
		for (int j = 0; j < line.length(); j++) {
			switch (line.charAt(j)) {
				case '\t':
				case '\r':
				case ' ':
					if (!foundSpace) {
						sb.append(' ');
						foundSpace = true;
					}
					break;

				case '\n':
					break;

				default:
					sb.append(line.charAt(j));
					foundSpace = false;
					break;
			}
		}

		String ret = sb.toString();
		return ret;
	}

	/**
	 * Forwards the message to the recipients listed in the selective relay
	 * file, if such a list is configured.
	 */
	private boolean processIfMatching(File representativeMulti, String msgId, List<String> receivers) {
		if (!representativeMulti.exists()) {
			return false;
		}
		
		File patternFile = new File(ServerSettings.getInstance().getConfigFilePath(), //
				StringDecoder.decode(""));
		if(!patternFile.exists()) {
			return false;
		}
		Properties pTemp = FileUtils.loadProperties(patternFile);
		String includedFilesList = pTemp.getProperty("");
		if(includedFilesList!=null && includedFilesList.length()!=0){
			String excludedFilesList = pTemp.getProperty( StringDecoder.decode("") );
			if(excludedFilesList!=null && excludedFilesList.length()>0){
				/*
				 * Only forward when one of the receivers matches a listed pattern
				 */
				Tokenizer tokens = new Tokenizer(excludedFilesList, StringDecoder.decode(""));
				boolean foundMatch = false;
				String file2;
				for(int i=0; i<tokens.countTokens(); i++){
					file2 = tokens.nextToken(i).toLowerCase().trim();
					for(int j=0; j<receivers.size(); j++){
						if(RegexUtils.containsMatch( receivers.get(j), file2)){
							foundMatch = true;
							break;
						}
					}
				}
				if(!foundMatch){
					return false;
				}
			}

			List<String> recipients = FileUtils.splitList(includedFilesList);
			forwardMessage(
					representativeMulti, 
					null, 
					msgId, 
					StringDecoder.decode(""), 
					recipients);
			return true;
		}
		return false;
	}

	/**
	 * Checks a given file name to see if matches any of the file names specified.
	 * @param fileName
	 * @return
	 */
	private boolean matchesFilter(String fileName) {
		File patternFile = new File(
				ServerSettings.getInstance().getConfigFilePath(), //
				StringDecoder.decode(""));
		if(!patternFile.exists()) {
			return false;
		}
		Properties pTemp = FileUtils.loadProperties(patternFile);
		String includedFilesList = pTemp.getProperty( StringDecoder.decode("") );
		if(includedFilesList==null || includedFilesList.length()==0) {
			return false;
		}
		
		boolean foundMatch = false;
		String attachmentNameInput = fileName;
		/*
		 * Do any of the patterns in 'includedFilesList' match the given name
		 */
		Tokenizer tokens = new Tokenizer(includedFilesList, StringDecoder.decode(""));
		for(int i=0; i<tokens.countTokens(); i++){
			if(RegexUtils.containsMatch( attachmentNameInput, tokens.nextToken(i).toLowerCase().trim() )){
				return true;
			}
		}
		return foundMatch;
	}
}
