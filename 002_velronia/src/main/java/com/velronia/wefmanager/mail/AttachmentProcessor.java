package com.velronia.wefmanager.mail;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.mail.filter.AddressVerifier;
import com.velronia.mail.filter.EmailMessage;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.mail.filter.MimeRewriter;
import com.velronia.mail.filter.SourceCollector;
import com.velronia.util.Base64Files;
import com.velronia.util.FileUtils2;
import com.velronia.util.TempFileManager;
import com.velronia.util.Tokenizer;
import com.velronia.util.WildcardFileFilter;
import com.velronia.util.ZipArchive;
import com.velronia.fileops.FileInspector;
import com.velronia.mail.session.LogDispatcher;
import com.velronia.mail.session.LogListener;
import com.velronia.mail.session.BaseHandler;
import com.velronia.mail.session.SocketServer;
import com.velronia.perflog.PerfLog;
import com.velronia.regex.RegexUtils;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.config.UserManager;
import com.velronia.wefmanager.core.LicenseChecker;
import com.velronia.wefmanager.support.SessionManager;
import com.velronia.wefmanager.support.StorageDirectories;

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

import mime.parser.core.EncodingDetector;
import mime.parser.core.MailPartInfo;
import mime.parser.core.MimeParseState;
import mime.parser.core.MimeParser;

import unnamed.StringDecoder;

/**
 * Singleton created by getInstance; as a BaseHandler it takes session callbacks (isEnabled,
 * isAllowed, sendMessage, handleRequest) and as a LogListener it receives log messages from
 * LogDispatcher.
 */
public class AttachmentProcessor implements BaseHandler, LogListener {
	/**
	 * Created lazily on the first call to getInstance and kept for the life of the class.
	 */
	private static AttachmentProcessor instance = null;
	/**
	 * Resolved once in the static block below and written into every header built by buildHeader.
	 */
	private static String hostName;

	public static final String EMPTY = "";
	/**
	 * Random ten-character text fixed for the life of the loaded class; getSeparatorLine embeds
	 * it, so saveEntries only recognises headers written by this same running process.
	 */
	private static final String marker = FileUtils2.randomString(10);
	/**
	 * Outcome of one extraction attempt: status holds one of the constants below, extracted is
	 * true only when attachments were pulled out, archive is the rewritten message file and files
	 * lists the extracted attachment files.
	 */
	public static class ArchiveResult {
		// Constants
		static final int NOT_FOUND 	= 1;
		/**
		 * Set when EncodingDetector returns null or nothing for the file, so it cannot be split
		 * into parts.
		 */
		static final int NOT_ARCHIVE = 2;
		/**
		 * Set when the parser yields no parts or when the MimeRewriter returns no archive file.
		 */
		static final int FAILED  	= 3;
		/**
		 * Set when any exception escapes an extraction method; files added before the exception
		 * stay in the list.
		 */
		static final int ERROR   	= 4;
		/**
		 * Set only together with extracted = true and a non-null archive.
		 */
		static final int ARCHIVED	= 5;
		/**
		 * Set when the file parsed but no part carried a file name, or when the rewriter found no
		 * text parts.
		 */
		static final int NO_ENTRIES = 6;
		/**
		 * Default for a new result; process also returns it unchanged when given a null file.
		 */
		static final int NONE   	= 0;

		// Status
		public boolean 	extracted	= false;
		/**
		 * toString prints this number as it is when it is not ARCHIVED.
		 */
		public int 		status 		= NONE;

		// Archived results
		public File 			archive 	= null;
		/**
		 * Filled in extraction order by the extract methods, or with caller-supplied files in
		 * archiveAndEmail; archiveResults reads it to build the list of registered names.
		 */
		List<File> files 	= new ArrayList<File>(10);

		/**
		 * Returns the names of the files held in this result
		 * @param escape  should the file names be HTML escaped?
		 * @return the list of file names
		 */
		public List<String> getFileNames(boolean escape) {
			// Only File.getName is used, so directory parts never appear; with escape set, names
			// go through escapeHtml so they can be placed in the HTML mail body.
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
		@Override
		public String toString(){
			// Builds the text that main prints: for an ARCHIVED result the archive path and then
			// one line per extracted file, for other extracted results the status number, and a
			// single fixed line when nothing was extracted.
			String eol = "\r\n";
			StringBuffer sb = new StringBuffer();
			if (extracted) {
				if (status == ARCHIVED) {
					sb.append(StringDecoder.decode("")).append(archive.getAbsolutePath()).append(eol);
					for (int i = 0; i < files.size(); i++) {
						sb.append(StringDecoder.decode("")).append(files.get(i).getAbsolutePath()).append(eol);
					}
				} else {
					sb.append(StringDecoder.decode("")).append(status);
				}
			} else {
				sb.append(StringDecoder.decode(""));
			}
			return sb.toString();
		}
	}
	
	/**
	 * Loaded once by the constructor through loadExcludedNames; handleRequest looks up the
	 * lowercased, trimmed recipient address here.
	 */
	private Set<String> excludedNames = new HashSet<String>();		// Addresses for which handleRequest returns null
	/**
	 * This and the next two fields are set by startSchedulers only when their interval setting is
	 * positive and stay null otherwise; stopSchedulers checks for null.
	 */
	private SocketServer cleanupTask;
	private SocketServer purgeTask;
	private SocketServer archiveTask;
	/**
	 * Used only as the source object passed to PerfLog in process and in the thread started by
	 * copyInBackground.
	 */
	private static final Object lock = "";
	
	static {
		try {
			// Runs once at class load; on UnknownHostException the host name stays empty and
			// headers still get built.
			hostName = InetAddress.getLocalHost().getHostName();			
		} catch (UnknownHostException e){
			hostName = "";
		}
	}
	private AttachmentProcessor() {
		// The excluded-address set is read only here, so changes to that file take effect only
		// when a new instance is created.
		loadExcludedNames();
	}
	/**
	 * Returns the singleton instance of this class
	 */
	public static AttachmentProcessor getInstance() {
		// On the first call this creates the instance, starts the TempFileCleaner singleton and
		// adds the instance to LogDispatcher, so these steps happen once.
		if (instance == null) {
			instance = new AttachmentProcessor();
			TempFileCleaner.getInstance();
			LogDispatcher.getInstance().addListener(instance);
		}
		return instance;
	}
	@Override
	public boolean isEnabled(){
		// True only when the setting is unset and the system property is present and equals the
		// expected value; both conditions must hold.
		if (ServerSettings.getInstance().isUnset("") && 
			 System.getProperty(StringDecoder.decode("")) != null && System.getProperty(StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isAllowed(String client, String authName) {
		// A user level above zero from UserManager grants access directly; otherwise
		// AddressVerifier is asked, but only when both a host setting is non-empty and a port
		// setting is positive.
		boolean isAllowed = UserManager.getInstance().getUserLevel(client, authName, (HttpServletRequest) null) > 0;
		
		if (!isAllowed) {
			String host = ServerSettings.getInstance().getString("", "");
			int port = ServerSettings.getInstance().getInt("", 0);
			
			if (!host.isEmpty() && port > 0) {
				isAllowed = AddressVerifier.getInstance().verify(client, authName);
			}
		}
		return isAllowed;
	}

	
	/**
	 * Processes the message file in a background thread
	 */
	@Override
	public String sendMessage(String client, String product, String processName, List<String> recipients, String messageBody, byte[] messageFileName) {
		// The message bytes hold the path of the message file
		final File file = new File(new String(messageFileName));
		
		// The copy lets the background thread use the recipients even if the caller changes its
		// list after this method returns.
		final List<String> list = new ArrayList<String>(recipients.size());		// Copy of the recipients for the background thread
		list.addAll(recipients);
		// Logs the file size both in raw bytes and formatted by FileUtils2.formatSize.
		PerfLog.logAt(10000, this, StringDecoder.decode("") + file.length() + StringDecoder.decode("") + FileUtils2.formatSize(file.length()));
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// product goes into archiveFile's client parameter, which later becomes the
				// subject text in the header and the session registration.
				archiveFile(product, processName, list, file);				
			}
		};
		// One new thread per message; the method returns null at once, so the caller never sees
		// the error text that archiveFile returns.
		new Thread(runnable).start();
		return null;
	}
	/**
	 * Decides between queuing the file unchanged and extracting its attachments. Example with a 5
	 * MB limit: a 2 MB file with a valid license is saved as it is, while an 8 MB file, or any
	 * file with an invalid license, goes through process. When extraction succeeds the rewritten
	 * archive is queued with the original as the fallback for excluded recipients, and the archive
	 * is then deleted; otherwise the original is queued.
	 */
	private String archiveFile(String client, String processName, List<String> recipients, File file) {
		String errorMessage = null;

		if (file.exists()) {
			boolean isSubscriptionValid = new LicenseChecker().isFolderPermitted(processName, recipients);
			if (!isSubscriptionValid) {
				PerfLog.logAt(20000, this, StringDecoder.decode("") + processName);
			}
			if (file.length() < getMaxSize() && isSubscriptionValid) {
				saveEntries(file, null, client, processName, recipients);
			} else {
				ArchiveResult results = process(client, file);					// Extract attachments from the email message
				if (results.extracted) {
					saveEntries(results.archive, file, client, processName, recipients);
					results.archive.delete();
				} else {
					saveEntries(file, null, client, processName, recipients);
				}
			} 
			// Runs after either branch and may send a further copy to configured addresses, so it
			// must come before the file is deleted below.
			tryExtractFiltered(file, client, recipients);

			PerfLog.logAt(10000, this, StringDecoder.decode("") + file.getName() + StringDecoder.decode("") + file.length());
			// The original file is removed only after every save has read it.
			file.delete();
		} else {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + file.getAbsolutePath());																									
			// The only case that returns a message is a missing file; no extraction is tried then.
			errorMessage = StringDecoder.decode("");
		}
		return errorMessage;
	}
	public long getRetentionDeadline() {
		// Adds whole days to the current time; the default of 7 gives 7 * 86400000 = 604800000 ms.
		// The long literal makes the product a long, so large day counts do not overflow int.
		return System.currentTimeMillis() + ServerSettings.getInstance().getInt("", 7) * 86400000L;
	}
	@Override
	public boolean isSecure(){
		// Always reports this handler as secure, whatever the configuration.
		return true;
	}
	@Override
	public void onInfo(String msg) {
		// onInfo and onError both log at level 10000 with EMPTY as the source, while error below
		// logs at level 40000 with this instance as the source.
		PerfLog.logAt(10000, EMPTY, msg);
	}
	@Override
	public void error(String msg) {
		PerfLog.logAt(40000, this, msg);
	}
	@Override
	public void onError(String msg) {
		PerfLog.logAt(10000, EMPTY, msg);
	}
	public String[] buildSubjectAndBody(String subject, long retentionDeadline, List<String> filenames) {
		// Both templates live in the server home directory; their file names come from
		// StringDecoder.
		File subjectFile = new File(ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode(""));
		File bodyFile = new File(ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode(""));
		String sbj = null;
		String bdy = null;
		
		// Retrieve the templates from the home directory. If the files didn't exist, create
		// them and put some default text
		if (subjectFile.exists()) {
			try {
				sbj = FileUtils2.readText(subjectFile);
			} catch (IOException e) {
				PerfLog.logAt(40000, this, e.getMessage());
			}
		}
		// A missing, unreadable or blank subject template is replaced by default text, which is
		// also written back so later calls read it from the file.
		if (sbj == null || sbj.trim().length() == 0) {
			sbj = StringDecoder.decode("");
			FileUtils2.writeText(subjectFile, sbj);
		}
		// Same for the body template
		if (bodyFile.exists()) {
			try {
				bdy = FileUtils2.readText(bodyFile);
			} catch (IOException e) {
				PerfLog.logAt(40000, this, e.getMessage());
			}
		}
		// The body template follows the same rule as the subject template: missing, unreadable or
		// blank means default text is used and saved.
		if (bdy == null || bdy.trim().length() == 0) {
			bdy = StringDecoder.decode("");
			FileUtils2.writeText(bodyFile, bdy);
		}
		Hashtable<String, String> params = new Hashtable<String, String>();
		// Placeholders available to the subject: the subject passed in, the joined file names and
		// the formatted retention deadline.
		params.put(StringDecoder.decode(""), subject);
		params.put(StringDecoder.decode(""), StringDecoder.decode("") + FileUtils2.join(filenames, StringDecoder.decode("")));
		params.put(StringDecoder.decode(""), FileUtils2.formatTimestamp(retentionDeadline));
		String transformedSubject = FileUtils2.replacePlaceholders(sbj, params, StringDecoder.decode(""));
		
		// This entry is put only after the subject has been filled, so it affects the body alone,
		// letting the body list the file names with a different separator.
		params.put(StringDecoder.decode(""), StringDecoder.decode("") + FileUtils2.join(filenames, StringDecoder.decode("")));
		String transformedBody = FileUtils2.replacePlaceholders(bdy, params, StringDecoder.decode(""));
		// Element 0 is the filled subject and element 1 the filled body; callers depend on this
		// order.
		return new String[]{transformedSubject, transformedBody};
	}

	/**
	 * Path is storage directory 1, then the deadline and a random number written side by side,
	 * then a separator; for example deadline 5000 and random 123 give a directory named 5000123.
	 * Putting the deadline first ties each directory name to its expiry, and the random part keeps
	 * two messages with the same deadline apart.
	 */
	public File createTempDirectory(long expirationTimeStamp) {
		StringBuffer sb = new StringBuffer();
		int r = FileUtils2.randomInt(100, 10000000);
	
		sb.append(StorageDirectories.getInstance().getDirectoryPath(1));
		sb.append(FileUtils2.SEPARATOR);
		sb.append(expirationTimeStamp).append(EMPTY).append(r).append(FileUtils2.SEPARATOR);
			
		File dir = new File(sb.toString());
		dir.mkdirs();
		return dir;
	}

	/**
	 * Line-based extraction path: saves every named part into tempdir and rewrites the message
	 * without those parts.
	 */
	private ArchiveResult extractEntries(File file, File tempdir, long expiration, String subject) {
		ArchiveResult result = new ArchiveResult();

		try {
			if (!file.exists()) {
				result.status = ArchiveResult.NOT_FOUND;
				return result;
			}
			EncodingDetector encodingDetector = new EncodingDetector();
			// The detected value is used below as the part separator line in writeFilteredFile and
			// as the boundary of the report part, so an empty result means the message cannot be
			// split.
			String encoding = encodingDetector.detectEncoding(file);
			if (encoding == null || encoding.length() == 0) {
				result.status = ArchiveResult.NOT_ARCHIVE;
				return result;
			}
			InputStream is = new FileInputStream(file);
			MimeParseState state = new MimeParseState();
			
			// Makes the parser keep going past malformed parts instead of stopping.
			state.setIgnoreErrors(true);

			MimeParser parser = new MimeParser(is, encoding, state);
			List<MailPartInfo> parts = parser.parse();
			if (parts == null || parts.size() == 0) {
				is.close();
				result.status = ArchiveResult.FAILED;
				return result;
			}
			// One entry per parsed part: 1 keeps the part in the rewritten message, 0 marks it as
			// extracted. For example, a text part followed by two named attachments gives mask [1,
			// 0, 0].
			int[] mask = new int[parts.size()];
			for (int i = 0; i < parts.size(); i++) {
				mask[i] = 1;
				// Passing true returns the MIME-decoded file name rather than the raw header
				// parameter.
				String filename 			= getFileName(parts.get(i), true);
				// First value of one part header, compared below to decide whether the saved file
				// must be decoded again.
				String contentTransferEncoding 	= getFirstValue("", parts.get(i));
				
				// Covers both a missing name and a name that could not be parsed, since
				// getFileName returns null on parse errors.
				if (filename == null || filename.length() <= 0) {
					// Parts without a file name stay in the message
					parts.get(i).release();
					continue;
				}
				// Only the last path element of the file name is used
				File attachment = new File(tempdir, new File(filename).getName());
				// The part content is written to the attachment file and the part is released
				// right after to free its data.
				parts.get(i).saveTo(attachment);
				parts.get(i).release();
				// In this case the saved file is rewritten through normalizeLineEndings, which
				// decodes it line by line as Base64.
				if (contentTransferEncoding != null && contentTransferEncoding.equalsIgnoreCase("") ) {
					normalizeLineEndings(attachment);
				}
				// Marks the part for removal from the rewritten message.
				mask[i] = 0;
				result.extracted = true;
				result.files.add(attachment);
			}
			// The input stream is closed before writeFilteredFile opens the same file again.
			is.close();
			if (result.extracted) {
				// Builds the copy without the extracted parts and with a report part added; this
				// is where the session is registered.
				result.archive = writeFilteredFile(file, mask, encoding, result, tempdir, expiration, subject);
				result.status = ArchiveResult.ARCHIVED;
			} else {
				result.status = ArchiveResult.NO_ENTRIES;
			}
		} catch (Exception exp) {
			// Any exception is logged and turned into ERROR; files gathered before it stay in the
			// result.
			PerfLog.logAt(40000, this, exp.getMessage());
			result.status = ArchiveResult.ERROR;
		}
		return result;
	}
	/**
	 * Rewriter-based extraction path: MimeRewriter lists the names of the parts it extracted, and
	 * addAttachments builds the archive from them.
	 */
	private ArchiveResult extractAll(File file, File tempdir, long expiration, String subject) {
		ArchiveResult result = new ArchiveResult();

		try {
			if (!file.exists()) {
				result.status = ArchiveResult.NOT_FOUND;
				return result;
			}
			MimeRewriter rewriter = new MimeRewriter();
			
			List<String> parts = new ArrayList<String>();
			SourceCollector sourceCollector = new SourceCollector();
			
			// Fills parts with extracted names and lets sourceCollector record which rewrite mode
			// applies.
			rewriter.extractText(file, parts, sourceCollector);
			if (parts.size() == 0) {
				result.status = ArchiveResult.NO_ENTRIES;
				return result;
			}
			addAttachments(file, tempdir, expiration, subject, result, rewriter, parts, sourceCollector);

		} catch (Exception exp) {
			PerfLog.logAt(40000, this, exp.getMessage());
			result.status = ArchiveResult.ERROR;
		}
		return result;
	}
	/**
	 * Resolves each extracted name inside tempdir, registers them and builds subject and body
	 * through archiveResults, then asks the rewriter for the archive file. The mode from
	 * sourceCollector picks processMessage, which gets both subject and body, or processSource,
	 * which gets only the subject. A null archive gives FAILED and false.
	 */
	private boolean addAttachments(File file, File tempdir, long expiration, String subject, ArchiveResult result, MimeRewriter rewriter, List<String> parts, SourceCollector sourceCollector) throws IOException, MessagingException {
		List<File> perfLogAtachments = new ArrayList<File>();
		
		for (int i = 0; i < parts.size(); i++) {
			result.files.add(new File(tempdir, parts.get(i)));
		}
		String[] subjBody = archiveResults(result, tempdir, expiration, subject, StringDecoder.decode(""), EMPTY);
		File archive = null;
		boolean copyLogs = ServerSettings.getInstance().isUnset(StringDecoder.decode(""));
		
		// The system property is set before the rewriter runs, in both branches, so it always
		// reflects the current setting.
		if (ServerSettings.getInstance().isUnset("")) {
			System.setProperty(StringDecoder.decode(""), "");
		} else {
			System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));					
		}
		
		if (sourceCollector.getMode() == 1) {
			archive = rewriter.processMessage(file, tempdir, perfLogAtachments, subjBody[0], subjBody[1], copyLogs, true);	
		} else {
			archive = rewriter.processSource(file, tempdir, perfLogAtachments, subjBody[0], true, sourceCollector);
		}
		// The result is marked ARCHIVED only when the rewriter returned a file.
		if (archive == null) {
			result.status = ArchiveResult.FAILED;
			return false;
		}
		result.extracted = true;
		result.status = ArchiveResult.ARCHIVED;
		result.archive = archive;
		return true;
	}
	/**
	 * Builds the extra MIME part appended by writeFilteredFile: the boundary line, two header
	 * lines, a blank line and then the filled subject template as content. Calling archiveResults
	 * here is what registers the extracted files for the line-based path.
	 */
	private String buildReport(String boundary, ArchiveResult result, File tempdir, long expiration, String subject) {
		String[] subjBody = archiveResults(result, tempdir, expiration, subject, StringDecoder.decode(""), EMPTY);			// Build subject/body of mail message
		String eol = "\r\n";
		StringBuilder sb = new StringBuilder();
		sb.append(boundary).append(eol);
		sb.append(StringDecoder.decode("")).append(eol);
		// The second line ending leaves a blank line, which ends the part headers before the
		// content.
		sb.append(StringDecoder.decode("")).append(eol).append(eol);
		sb.append(subjBody[0]);
		sb.append(eol);	
		return sb.toString();
	}
	/**
	 * Collects the plain file names, registers them through createArchive and feeds the returned
	 * text in as the subject before filling the templates. When registration fails createArchive
	 * returns EMPTY, and the templates are still filled.
	 */
	private String[] archiveResults(ArchiveResult result, File tempdir, long expiration, String subject, String path, String name) {
		String[] files 		= new String[result.files.size()];
		for (int i = 0; i < result.files.size(); i++) {
			files[i] = result.files.get(i).getName();
		}
		subject = createArchive(files, tempdir, expiration, subject, path, name);
		// The HTML-escaped names go into the templates, while the plain names above go to the
		// session registration.
		String[] subjBody 	= buildSubjectAndBody(subject, expiration, result.getFileNames(true));						// Build subject/body of mail message
		return subjBody;
	}
	/**
	 * Queues one message file for a list of recipients. It returns without queuing when the file
	 * cannot be read, when its text is blank, or when the text already holds this run's separator
	 * line, which stops messages written by this class from being processed again. When original
	 * is given, recipients on the exclusion list get the original file through a recursive call
	 * with original null, so the recursion goes only one level deep.
	 */
	private void saveEntries(final File file, File original, String subject, String path, List<String> recipients) {
		EmailMessage emailMessage = null;
		try {
			emailMessage = new EmailMessage(file);
		} catch (IOException e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
			return;
		}
		String body = emailMessage.getText();
		if (body == null || body.trim().length() == 0) {
			PerfLog.logAt(20000, this, StringDecoder.decode("") + subject);
			return;
		}
		// The marker is compared trimmed, so a match does not depend on the line ending around it.
		if (body.indexOf(EMPTY + getSeparatorLine().trim()) >= 0) {	
			PerfLog.logAt(30000, this, StringDecoder.decode("") + subject + StringDecoder.decode("") + body);
			return;
		}			
		// A blank or null path makes buildHeader add the extra ending text after the separator
		// line.
		boolean isFromAuth = (path == null || path.trim().length() == 0);
		body = buildHeader(subject, isFromAuth) + body;
		// The body is set once, before the loop, and the same message object is handed over for
		// every recipient.
		emailMessage.setBody(body);
		for (int k = 0; k < recipients.size(); k++) {
			String recipient = recipients.get(k);
			if (original != null && matchesExclusion(recipient)) {
				// Save the original file for the excluded recipient, one recipient at a time
				List<String> list = new ArrayList<String>();
				list.add(recipient);
				saveEntries(original, null, subject, path, list);
			} else {
				// Recipients that are not excluded, or any recipient when original is null, get
				// the rewritten message.
				MessageSpool.getInstance().addRecipients(emailMessage, recipient);
			}
		}
	}
	/**
	 * A missing list file leaves the set empty, so handleRequest excludes nobody.
	 */
	private void loadExcludedNames() {
		File list = new File(ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode(""));
		if (!list.exists()) {
			return;
		}
		FileUtils2.readLinesInto(excludedNames, list, true);
	}

	/**
	 * Command-line run of the rewriter path: each file matching the wildcard in the input
	 * directory is extracted, its result printed, and a successful archive renamed into the output
	 * directory under the input file's name. It calls getInstance, so the singleton setup also
	 * runs here.
	 */
	public static void main(String[] args) {
		File in = new File(StringDecoder.decode(""));
		WildcardFileFilter filter = new WildcardFileFilter();
		filter.addInclude(StringDecoder.decode(""));
		File[] files = in.listFiles(filter);
		String subject = EMPTY;
		long timeout = 10000000L;
		File dir = new File(StringDecoder.decode(""));
		
		for (int i = 0; i < files.length; i++) {
			ArchiveResult results = AttachmentProcessor.getInstance().extractAll(files[i], dir, System.currentTimeMillis() + timeout, subject);
			System.out.println(StringDecoder.decode(""));
			System.out.println(StringDecoder.decode("") + files[i].getAbsolutePath());
			System.out.println(results.toString());
			File out = new File(dir, files[i].getName());
			if (results.extracted && results.status == ArchiveResult.ARCHIVED) {
				results.archive.renameTo(out);
			}
		}
		FileUtils2.ensureDirectory(StringDecoder.decode(""));
		FileUtils2.copyFiles(StringDecoder.decode(""), EMPTY);
		System.exit(0);
	}
	public long getMaxSize() {
		// Any negative value from parseSize falls back to 5 * 1024 * 1024 = 5242880 bytes.
		long val = FileUtils2.parseSize(ServerSettings.getInstance().getString("", EMPTY));
		if (val < 0) {
			val = 5 * 1024 * 1024;
		}
		return val;
	}
	/**
	 * When the setting is set, zips the whole temp directory in a new thread and copies the zip
	 * next to it. File.getAbsolutePath has no trailing separator, so the copy's name begins with
	 * the directory's own name. Failures are only logged.
	 */
	private void copyInBackground(File tempdir) {
		if (ServerSettings.getInstance().isUnset(StringDecoder.decode(""))) {
			return;
		}
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					File sentFile = new File(tempdir.getAbsolutePath() + EMPTY + SessionManager.FILE_PREFIX + System.currentTimeMillis() + StringDecoder.decode(""));
					File zipFile = TempFileManager.getInstance().createTempFileNamed(StringDecoder.decode(""));
					
					// Runs after extraction, because process calls this only once the extract
					// method has returned, so the zip holds the extracted files.
					ZipArchive.zipDirectory(tempdir.getAbsolutePath(), zipFile.getAbsolutePath());
					FileInspector.selectImplementation().copyFile(zipFile, sentFile);
					PerfLog.logAt(20000, this, StringDecoder.decode("") + tempdir);
				} catch (Exception exp) {
					PerfLog.logAt(40000, lock, StringDecoder.decode("") + tempdir + StringDecoder.decode("") + exp.getMessage());
				}		
			}
		};
		(new Thread(runnable)).start();
	}
	/**
	 * Creates a retention directory named after the deadline, runs the extraction path chosen by
	 * the setting, and starts the background copy. A null file returns a NONE result with
	 * extracted false, which makes archiveFile queue the original.
	 */
	public ArchiveResult process(String id, File file) {
		if (file == null) {
			return new ArchiveResult();		// Indicates nothing was done!
		}
		PerfLog.logAt(10000, lock, StringDecoder.decode(""));
		long expiration = getRetentionDeadline();
		File dir = createTempDirectory(expiration);
		PerfLog.logAt(10000, lock, StringDecoder.decode("") + expiration + StringDecoder.decode("") + dir);			
		StorageDirectories.getInstance().getDirectory(1);
		ArchiveResult results;
		if (ServerSettings.getInstance().isUnset(StringDecoder.decode(""))) {
			PerfLog.logAt(10000, lock, StringDecoder.decode(""));
			results = getInstance().extractEntries(file, dir, expiration, id);
		} else {
			PerfLog.logAt(10000, lock, StringDecoder.decode(""));
			results = getInstance().extractAll(file, dir, expiration, id);
		}
		PerfLog.logAt(10000, lock, StringDecoder.decode(""));
		copyInBackground(dir);

		PerfLog.logAt(10000, lock, (results.extracted ? StringDecoder.decode("") : StringDecoder.decode("")));
		return results;
	}
	/**
	 * Returns null both when the header is absent and when its value list is empty.
	 */
	private String getFirstValue(String header, MailPartInfo mailPartInfo) {
		List<String> values = mailPartInfo.getHeaders(header);
		if (values == null) {
			return null;
		}
		if (values.size() > 0) {
			return values.get(0);
		}
		return null;
	}
	/**
	 * Takes the parameter from the first value of one header parsed as a ContentDisposition, and
	 * falls back to the first value of another header parsed as a ContentType. With decode set,
	 * MimeUtility.decodeText turns encoded words into plain text. Parse or charset errors are
	 * logged and give null, so that part stays in the message.
	 */
	private String getFileName(MailPartInfo mailPartInfo, boolean decode) {
		List<String> values = mailPartInfo.getHeaders("");
		String filename = null;
		try {
			if (values != null && values.size() != 0) {
				ContentDisposition cp = new ContentDisposition(values.get(0));
				filename = cp.getParameter("");
			}
			if (filename == null) {
				values = mailPartInfo.getHeaders("");
				if (values != null && values.size() != 0) {
					ContentType cd = new ContentType(values.get(0));
					filename = cd.getParameter("");					
				}	
			}
			if (filename != null && decode) {
				return MimeUtility.decodeText(filename);
			}
			return filename;
		} catch (ParseException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());			
		} catch (UnsupportedEncodingException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
		}
		return null;
	}
	/**
	 * Decodes each line separately as Base64 and writes only the decoded bytes, so the line
	 * endings of the input are dropped. The result goes to a file in the default temp directory,
	 * which then replaces the source through delete and rename; failure of either step is only
	 * logged.
	 */
	private void normalizeLineEndings(File source) throws IOException {
		FileReader fr = new FileReader(source);
		LineNumberReader lnr = new LineNumberReader(fr);
		
		File temp = File.createTempFile(EMPTY, null);
		FileOutputStream fos = new FileOutputStream(temp);
		String line;
		
		while ((line = lnr.readLine()) != null) {
			byte[] bytes = Base64Files.decode(line.toCharArray());
			fos.write(bytes);
		}
		fos.close();
		fr.close();
		
		if (!source.delete()) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + source.getAbsolutePath());
		}
		if (!temp.renameTo(source)) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + temp.getAbsolutePath() + StringDecoder.decode("") + source.getAbsolutePath());
		}
	}
	/**
	 * Copies the message line by line, using the boundary line to count parts: ctr starts at -1,
	 * so the first boundary selects mask[0]. With mask [1, 0, 0], lines before the first boundary
	 * and part 0 are written, while the second and third boundaries and their content are skipped.
	 * Boundaries beyond the mask keep writing. The decision is made before writing, so a removed
	 * part's own boundary line is dropped too.
	 */
	private File writeFilteredFile(File file, int[] mask, String encoding, ArchiveResult result, File temp, long retentionDeadline, String id) throws IOException {
		FileReader fr = new FileReader(file);
		LineNumberReader lnr = new LineNumberReader(fr);
		File fullContent = File.createTempFile(StringDecoder.decode(""), null);
		FileOutputStream fos = new FileOutputStream(fullContent);
		String eoln = "\r\n";
		String line;
		int ctr = -1;
		boolean write = true;
		while ((line = lnr.readLine()) != null) {
			if (line.equals(EMPTY + encoding)) {
				ctr++;
				if (ctr < mask.length && mask[ctr] == 0) {
					write = false;
				} else {
					write = true;
				}
			}
			if (write) {
				// Every line is written back with CRLF, whatever line ending the input used.
				fos.write(line.getBytes());
				fos.write(eoln.getBytes());
			}
		}
		fr.close();		
		// The report part is appended after the copied lines, followed by further text and the
		// boundary.
		fos.write((buildReport(encoding, result, temp, retentionDeadline, id) + StringDecoder.decode("") + encoding + EMPTY + eoln).getBytes());
		fos.close();
		
		// The file is also removed at JVM exit; archiveFile deletes it earlier, after queuing.
		fullContent.deleteOnExit();
		return fullContent;
	}
	private String getSeparatorLine() {
		// The separator is a decoded prefix, the per-run marker and CRLF; saveEntries searches for
		// it to recognise text it has already wrapped.
		return StringDecoder.decode("") + marker + "\r\n";
	}
	/**
	 * Header text placed before the message body: the subject, the local host name and the current
	 * time in RFC 822 form from MailDateFormat, then the separator line. The separator is always
	 * written; includeMarker only adds the extra ending text after it.
	 */
	private String buildHeader(String strippedSubject, boolean includeMarker) {
		Date date = new Date(System.currentTimeMillis());
		MailDateFormat dateFormat = new MailDateFormat();
		StringBuilder sb = new StringBuilder();
		String dateString = dateFormat.format(date);
		String endingSeparator = EMPTY;
		if (includeMarker) {
			endingSeparator = StringDecoder.decode("");
		}
		sb.append(StringDecoder.decode("")).append(strippedSubject).append(StringDecoder.decode("")).append(hostName).append(StringDecoder.decode("")).append(dateString).append("\r\n").append(getSeparatorLine()).append(endingSeparator);
		
		return sb.toString();
	}
	/**
	 * Reads three separate interval settings and starts one SocketServer for each positive value,
	 * with this instance as the handler. A blank host setting becomes null before it is passed on.
	 * everyInMillis is reassigned before each check, so the three tasks do not affect each other.
	 */
	public void startSchedulers() {
		int everyInMillis = -1;
		if ((everyInMillis = ServerSettings.getInstance().getInt("", -1)) > 0) {

			String host = ServerSettings.getInstance().getRawString("");
			if (host.trim().length() == 0) {
				host = null;
			}
			cleanupTask = new SocketServer();
			// Verbose output is turned off only when the key is present and its value is set.
			if (ServerSettings.getInstance().containsKey("") && !ServerSettings.getInstance().isUnset("")) {
				cleanupTask.setVerbose(false);
			}
			cleanupTask.startBoundServer(everyInMillis, host, this);
		}
		if ((everyInMillis = ServerSettings.getInstance().getInt("", -1)) > 0) {

			String host = ServerSettings.getInstance().getRawString("");
			if (host.trim().length() == 0) {
				host = null;
			}
			purgeTask = new SocketServer();
			purgeTask.startBoundServer(everyInMillis, host, this);
		}	
		if ((everyInMillis = ServerSettings.getInstance().getInt("", -1)) > 0) {
			String host = ServerSettings.getInstance().getRawString("");
			if (host.trim().length() == 0) {
				host = null;
			}
			// Only this task is built with the boolean constructor argument.
			archiveTask = new SocketServer(true);
			archiveTask.startBoundServer(everyInMillis, host, this);
		}	
	}
	public void stopSchedulers() {
		// Only tasks that were started are stopped; the fields are not cleared, so a second call
		// stops the same servers again.
		if (cleanupTask != null) {
			cleanupTask.stopServer();
		}		
		if (purgeTask != null) {
			purgeTask.stopServer();
		}		
		if (archiveTask != null) {
			archiveTask.stopServer();
		}		
	}
	private String createArchive(String[] names, File dir, long expirationTimeStamp, String subject, String path, String name){
		try {
			// The string returned by SessionManager is used as the subject by archiveResults and
			// returned as it is by archiveFiles; an ErrorCodeException is logged and gives EMPTY.
			return SessionManager.getInstance().registerSession(path, dir.getAbsolutePath(), names, false, true, expirationTimeStamp, subject, name, EMPTY, EMPTY, EMPTY, false);
		} catch (ErrorCodeException exp) {
			String msg = exp.getMessage();
			PerfLog.logAt(40000, this, msg, exp);
			return EMPTY;
		}
	}
	/**
	 * Sends an extra copy of the message to a configured list of addresses. It needs the config
	 * file and a non-empty address list property. When the optional second list property is set,
	 * at least one recipient must contain one of its lowercased, trimmed tokens through
	 * RegexUtils.contains: with tokens t1 and t2 and recipients r1 and r2, a match of any pair is
	 * enough. Returns true only when the copy was queued.
	 */
	private boolean tryExtractFiltered(File emailFile, String origin, List<String> recipients) {
		if (!emailFile.exists()) { return false;	}
		File configFile = new File(ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode(""));
		if (!configFile.exists()) { return false; }										// File doesn't exist
		Properties config = FileUtils2.loadProperties(configFile);
		String domains = config.getProperty("");	
		if (domains == null || domains.length() == 0) { return false; }					// Nothing is set
		
		String completeList = config.getProperty(StringDecoder.decode("")); 
		if (completeList != null && completeList.length() > 0) {
			boolean found = false;

			Tokenizer tkns = new Tokenizer(completeList, StringDecoder.decode(""));
			for (int i = 0; i < tkns.countTokens(); i++) {
				String token = tkns.getToken(i).toLowerCase().trim();
				for (int j = 0; j < recipients.size(); j++) {
					if (RegexUtils.contains(recipients.get(j), token)) {
						found = true;
						// break leaves only the recipient loop, so the remaining tokens are still
						// checked, but found never goes back to false.
						break;
					}
				}
			}
			if (!found){
				return false;
			}
		}
		List<String> list = FileUtils2.splitList(domains);
		// Passes a decoded non-empty path, so the header here is built without the extra ending
		// text that isFromAuth adds.
		saveEntries(emailFile, null, origin, StringDecoder.decode(""), list);
		return true;
	}
	/**
	 * Uses the parent directory of the first file as the session directory, so all files are
	 * expected to sit there. Returns element 0 of archiveResults, the filled subject template; a
	 * null or empty list returns EMPTY without registering anything.
	 */
	public String archiveAndEmail(List<File> names, String subject, String path, String error){
		if (names == null || names.size() == 0) {
			return EMPTY;
		}
		ArchiveResult results = new ArchiveResult();
		results.files.addAll(names);
		File tempDir = names.get(0).getParentFile();
		long retentionDeadline = getRetentionDeadline();
		String[] subjBody = archiveResults(results, tempDir, retentionDeadline, subject, path, error);				// Create archive and build subject/body
		String recipient = subjBody[0];
		return recipient;
	}
	/**
	 * Registers the file names from the parent directory of the last file in the list; a null list
	 * is logged and returns null.
	 */
	public String archiveFiles(List<File> files, long retentionDeadline, String partialFilename){
		if (files == null) {
			PerfLog.logAt(40000, this, StringDecoder.decode(""));
			return null;
		}
		File tempDir = null;
		String[] names = new String[files.size()];
		
		for (int i = 0; i < files.size(); i++) {
			names[i] = files.get(i).getName();
			tempDir = files.get(i).getParentFile();
		}
		String tempFilename = createArchive(names, tempDir, retentionDeadline, partialFilename, StringDecoder.decode(""), EMPTY);
		return tempFilename;	
	}
	/**
	 * Reloads the config file on every call, which happens once per recipient in saveEntries. A
	 * missing file or an empty list property means no exclusion; otherwise any lowercased, trimmed
	 * token contained in the recipient counts as a match.
	 */
	private boolean matchesExclusion(String recipient) {
		File configFile = new File(ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode(""));
		if (!configFile.exists()) { return false; }										// File doesn't exist

		Properties config = FileUtils2.loadProperties(configFile);
		String completeList = config.getProperty(StringDecoder.decode("")); 
		if (completeList == null || completeList.length() == 0) {
			return false;
		}
		boolean found = false;
		Tokenizer tkns = new Tokenizer(completeList, StringDecoder.decode(""));
		for (int i = 0; i < tkns.countTokens(); i++) {
			String token = tkns.getToken(i).toLowerCase().trim();
			if (RegexUtils.contains(recipient, token)) {
				found = true;
				break;
			}
		}
		return found;
	}
	@Override
	public String handleRequest(String referenceId, String origin, String recipient) {
		if (ServerSettings.getInstance().isUnset("")) {
			return null;
		}
		String address = EmailValidator.extractAddress(recipient);
		if (address != null && address.length() > 0 && excludedNames.contains(address.toLowerCase().trim())) {
			return null;
		}
		if (referenceId != null && referenceId.trim().length() != 0) { return null; }
		String string = ServerSettings.getInstance().getString("", "");
		int number = ServerSettings.getInstance().getInt("", 0);
		int mode = ServerSettings.getInstance().getInt("", 0);

		// The verifier is asked only when the string setting is non-empty, the number is positive
		// and the mode is 0 or 1; mode 1 is passed as the flag.
		if (!string.isEmpty() && number > 0 && (mode == 0 || mode == 1)) {
			try {
				boolean isValid = AddressVerifier.getInstance().verifyRecipient(recipient, "", mode == 1);
				if (isValid) {
					return null;
				}
			} catch (ErrorCodeException exp) {
				// A verifier error is logged at level 30000 and does not make the method return
				// null; it falls through to the text below.
				PerfLog.logAt(30000, this, StringDecoder.decode("") + exp.getMessage());
			}
		}
		return StringDecoder.decode("");
	}
	public String collapseWhitespace(String string) {
		// Runs of spaces, tabs and carriage returns become one space; line feeds are dropped
		boolean consecutiveSpace = false;
		StringBuffer sb = new StringBuffer();
		// A line feed neither appends nor clears the space flag, so "a \n b" becomes "a b": the
		// space is written once, and the second space is skipped because the flag is still set.
		for (int i = 0; i < string.length(); i++) {
			switch (string.charAt(i)) {
			case ' ':
			case '\t':
			case '\r':	
				if (!consecutiveSpace) {
					sb.append(' ');
					consecutiveSpace = true;
				}
				break;
			case '\n':
				break;
			default:
				sb.append(string.charAt(i));
				consecutiveSpace = false;
			}
		}
		return sb.toString();
	}
}
