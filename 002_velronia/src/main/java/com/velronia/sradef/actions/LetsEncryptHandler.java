/*
 * Runs a web flow that obtains a Let's Encrypt certificate for the server through ACME, and a
 * background check that renews it. Each request enters through checkAccess, which picks a handler
 * from a page parameter. The handlers check the chosen challenge, configure a CertificateManager
 * loaded by reflection, create the keystore and point the server's SSL settings at it. The steps
 * of one flow share state through the HTTP session: beginCertificateRequest stores SessionParams,
 * and the DNS branch of completeChallenge stores the client that installCertificate reads later.
 * Renewal runs outside any request: the periodic runner calls startStatusCheck, which runs
 * checkCertificateStatus on a new thread.
 */
package com.velronia.sradef.actions;

import com.velronia.letsencrypt.CertConfig;
import com.velronia.letsencrypt.CertificateManager;
import com.velronia.letsencrypt.CertificateStore;
import com.velronia.letsencrypt.LetsEncryptException;
import com.velronia.letsencrypt.NameValuePair;
import com.velronia.core.exceptions.CheckedWrapperException;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.http.HttpFetcher;
import com.velronia.http.UrlFetcher;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.util.FileUtils2;
import com.velronia.util.PlatformInfo;
import com.velronia.util.TempFileManager;
import com.velronia.util.ZipArchive;
import com.velronia.perflog.PerfLog;
import com.velronia.codes.PropertiesReader;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.util.Option;
import com.velronia.sradef.util.PeriodicTaskRunner;
import com.velronia.sradef.util.Refreshable;
import com.velronia.sradef.auth.BaseHandler;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Subclasses supply the certificate and backup paths, the context path and the mail sender. Every
 * page handler reads the inherited request field, but the background renewal path through
 * checkCertificateStatus never touches it, so the no-argument constructor only serves that path.
 */
public abstract class LetsEncryptHandler extends BaseHandler {
	/**
	 * Negative values report failures. Only STATUS_HOST_ERROR and STATUS_REDIRECT_ERROR are
	 * compared here, against the status that verifyChallengeFile parses from the verification
	 * response.
	 */
	public static final int STATUS_TIMEOUT = -7;
	public static final int STATUS_INVALID_STATE = -6;
	public static final int STATUS_NOT_FOUND = -5;
	public static final int STATUS_REDIRECT_ERROR = -4;
	public static final int STATUS_CHALLENGE_FAILED = -3;
	public static final int STATUS_HOST_ERROR = -2;
	public static final int STATUS_ERROR = -1;
	public static final int STATUS_UNKNOWN_ERROR = -100;
	
	private static final String LOG_SOURCE = "LetsEncHandler";
	
	protected static final String DNS_CHALLENGE_TYPE = "dns";
	protected static final String SELF_CHALLENGE_TYPE = "self";
	protected static final String OTHER_CHALLENGE_TYPE = "other";
	
	protected static final String INTRO_PAGE = "LetsEncryptIntro.jsp";
	protected static final String THANKS_PAGE = "LetsEncryptThanks.jsp";
	
	/**
	 * The worker key is set only by the DNS branch of completeChallenge and is read by
	 * installCertificate. The params key is set by beginCertificateRequest and is read by both
	 * completeChallenge and installCertificate.
	 */
	protected static final String SESSION_WORKER_KEY = "LetsEncryptSessionWorker";
	protected static final String SESSION_PARAMS_KEY = "LetsEncryptSessionParams";

	/**
	 * This relative path resolves against the working directory. It is the forced root for the
	 * self challenge and the default web root of every AccountConfig.
	 */
	protected static final String DEFAULT_WEB_ROOT = "htdocs/webapps/ROOT";
	/**
	 * The value is read once, when the class loads, from the "password" system property, with a
	 * fixed fallback. Every keystore created here uses it, and saveKeystore writes it into the
	 * server settings.
	 */
	protected static final String KEYSTORE_PASSWORD = System.getProperty("password", "password");

	protected static final int MAX_RETRIES = 3;
	
	// Runs the certificate status check on every periodic refresh
	public void registerCallback() {
		// Each refresh only starts a thread through startStatusCheck, so the periodic runner never
		// waits on a renewal.
		Refreshable pathRegister = new Refreshable() {
			@Override
			public void refresh() {
				startStatusCheck();
			}

			@Override
			public String getIdentifier() {
				return unnamed.A.j("");
			}
		};
		
		PeriodicTaskRunner.getInstance().register(pathRegister);
	}

	/**
	 * Decides which ACME server URL AccountConfig uses.
	 */
	private enum Environment {
		PRODUCTION,
		STAGING
	}

	/**
	 * Holds the user's choices between the challenge request and its completion in the session.
	 * During background renewal it is rebuilt instead from the properties that
	 * applyCertificateSettings stored.
	 */
	private static class SessionParams {
		public boolean staging; // use the staging ACME server
		public String hostName;
		public String challengeType;
		/**
		 * Neither webRootPath nor staging is checked, so a complete object can still carry a null
		 * web root. When this is false, issueCertificate skips issuing and returns its fixed
		 * failure text.
		 */
		public boolean isComplete() {
			
			if ( hostName != null && hostName.length() > 0 
					&& challengeType != null && challengeType.length() > 0 )
				return true;
			else
				return false;
		}	
		public String webRootPath; //dir where the challenge file is written
	}
	
	/**
	 * Called by checkAccess after all request attributes are set and just before the forward, so
	 * subclasses can add or change attributes.
	 */
	protected void onPrepare() {
	}
	
	/**
	 * Each call starts a fresh, unpooled thread. Any Throwable is caught and logged so that it
	 * never escapes the thread. The status code that checkCertificateStatus returns is dropped.
	 */
	public void startStatusCheck() {

		Runnable worker = new Runnable() {
			
			public void run() {
				
				try {
					checkCertificateStatus();
				}
				catch(Throwable t) {
					PerfLog.logAt(40000, this, unnamed.A.j("") + t.getMessage(), t);
				}
			}
		};
		
		new Thread(worker).start();
	}
	
	protected abstract String getBackupPath();
	
	protected abstract String getCertificatePath();
	
	protected abstract String getContextPath();
	
	protected abstract int sendDnsChallenge(String to, String subject, String message);
	
	/**
	 * A system property, when set, overrides the directory. Otherwise a platform-dependent fixed
	 * path is returned.
	 */
	protected String getCertificateDirectory() {
		
		String alternative = System.getProperty(unnamed.A.j(""));
		if (alternative != null) {
			return alternative;
		}
		
		if (PlatformInfo.isSolaris()) {
			return unnamed.A.j("");
		}
		else {
			return unnamed.A.j("");
		}
	}

	/**
	 * The old backup is deleted before the rename. Returns true only after the rename succeeds. It
	 * returns false when there is no current certificate file, when the old backup cannot be
	 * deleted, or when the rename fails, and it logs the last two cases.
	 */
	public boolean rotateCertificateFile() {
		File oldName = new File(getCertificatePath());
		
		if (oldName.exists()) {
			
			File newName = new File(getBackupPath());
			if (newName.exists() && newName.delete() == false) {
				PerfLog.logAt(40000, this, unnamed.A.j("") + newName + unnamed.A.j(""));
				return false;
			}
			
			if (oldName.renameTo(newName)) {
				return true;
			}
			else {
				PerfLog.logAt(40000, this, unnamed.A.j("") + oldName + unnamed.A.j("") + newName + unnamed.A.j(""));
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * The name is eight random characters plus a fixed suffix. verifyChallengeFile detects a
	 * failed write by checking that the file exists and is not empty.
	 */
	protected File createRandomFile(String parentPath) {
		String rand = FileUtils2.randomString(8);
		String name = rand + unnamed.A.j("");
		File target = new File(parentPath, name);
		FileUtils2.writeString(target, unnamed.A.j(""));
		return target;
	}

	/**
	 * For DNS the text is the same whatever the flags are. For other challenge types, each branch
	 * first tries its own template file under the server home. If that file is missing, or reading
	 * it throws IOException (which is logged), the branch falls back to built-in text. The
	 * setup-with-keystore branch gives the success text, the setup-only branch gives another, and
	 * the final branch gives the failure text that includes errorMessage.
	 */
	protected String getChallengeContent(String name, String challengeType, String errorMessage, boolean needsToSetup, boolean needsKeystore) {
		
		if (challengeType.equalsIgnoreCase(DNS_CHALLENGE_TYPE)) {
			return unnamed.A.j("") + getContextPath() + unnamed.A.j("") + unnamed.A.j("");
		}
		else if (needsToSetup) {
			if (needsKeystore) {
				File contentFile = new File(ServerConfig.getInstance().getHomeWithSeparator(), unnamed.A.j(""));
				if (contentFile.exists()) {
					try {
						return FileUtils2.readFileToString(contentFile);
					}
					catch (IOException e) {
						PerfLog.logAt(40000, this, unnamed.A.j("") + contentFile + unnamed.A.j("") + e.getMessage());
					}
				}

				return unnamed.A.j("") + name + unnamed.A.j("") + getContextPath() + unnamed.A.j("");
			}
			
			File contentFile = new File(ServerConfig.getInstance().getHomeWithSeparator(), unnamed.A.j(""));
			if (contentFile.exists()) {
				try {
					return FileUtils2.readFileToString(contentFile);
				}
				catch (IOException e) {
					PerfLog.logAt(40000, this, unnamed.A.j("") + contentFile + unnamed.A.j("") + e.getMessage());
				}
			}
			
			return unnamed.A.j("") + name + unnamed.A.j("") + unnamed.A.j("") + getContextPath() + unnamed.A.j("");
		}
		
		File contentFile = new File(ServerConfig.getInstance().getHomeWithSeparator(), unnamed.A.j(""));
		if (contentFile.exists()) {
			try {
				return FileUtils2.readFileToString(contentFile);
			}
			catch (IOException e) {
				PerfLog.logAt(40000, this, unnamed.A.j("") + contentFile + unnamed.A.j("") + e.getMessage());
			}
		}
		
		return unnamed.A.j("") + name + unnamed.A.j("") + errorMessage;
	}

	/**
	 * 0 - No renewal time stored
	 * 1 - Renewal is not due yet
	 * 2 - DNS challenge; the administrator was notified
	 * 3 - Certificate was renewed
	 * 4 - Renewal failed
	 */
	protected int checkCertificateStatus() {

		PerfLog.logAt(10000, LOG_SOURCE, unnamed.A.j(""));
		
		// The value is the stored renewal time, not the certificate's expiry. Zero means nothing
		// is stored. A time later than now means renewal is not due, for example when renewalAfter
		// is tomorrow, so the method returns 1 without loading the store.
		long expDate = getExpiryTime();
		if (expDate == 0) {
			PerfLog.logAt(10000, LOG_SOURCE, unnamed.A.j(""));
			return 0;
		}
		else if (expDate > System.currentTimeMillis()) {
			PerfLog.logAt(10000, LOG_SOURCE, unnamed.A.j(""));
			return 1;
		}

		// A store that fails to load counts as a failed renewal (4).
		CertificateStore store = new CertificateStore();
		try {
			store.load();
			PerfLog.logAt(10000, LOG_SOURCE, unnamed.A.j(""));
		}
		catch (IOException e1) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + e1.getMessage());
			return 4;
		}

		String challengeType = store.getProperties().getProperty("challengeType");
		PerfLog.logAt(10000, LOG_SOURCE, unnamed.A.j("") + challengeType);
		
		// DNS challenges are not reissued unattended. The administrator is mailed instead, and 2
		// is returned whatever the mail result is.
		if ( challengeType.equals(DNS_CHALLENGE_TYPE) ) {
			PerfLog.logAt(20000, this, unnamed.A.j(""));
			
			String adminEmail = ServerSettings.getInstance().getRawString("adminEmail");
			String subject = getChallengeLabel(challengeType, true);
			String message = getChallengeContent("", challengeType, null, true, false);
			int emailOk = sendDnsChallenge(adminEmail, subject, message);
			// A send result of 3 is only logged at the 40000 level and does not change the
			// returned code.
			if (emailOk == 3) {
				PerfLog.logAt(40000, this, unnamed.A.j(""));
			}
			return 2;
		}
		else {
			PerfLog.logAt(20000, this, unnamed.A.j(""));

			CertificateManager worker = createAcmeClient();
			// A null result from getProperties(true) means no stored settings are available, so
			// renewal fails with 4.
			if (worker.getProperties(true) == null) {
				PerfLog.logAt(40000, this, unnamed.A.j(""));
				return 4;
			}

			SessionParams params = new SessionParams();
			params.challengeType = worker.getStoredProperties().getProperty("challengeType");
			params.hostName = worker.getStoredProperties().getProperty("hostName");
			// The stored staging flag is compared without regard to case. When the property is
			// absent, a default is used.
			params.staging = worker.getStoredProperties().getProperty("staging", unnamed.A.j("")).equalsIgnoreCase(unnamed.A.j(""));
			params.webRootPath = worker.getStoredProperties().getProperty("webRootPath");
			// Only the self challenge falls back to the default root. An "other" challenge keeps
			// its stored web root even when that is empty.
			if (params.challengeType.equalsIgnoreCase(SELF_CHALLENGE_TYPE) && (params.webRootPath == null || params.webRootPath.isEmpty())) {
				// The self challenge falls back to the default web root
				params.webRootPath = DEFAULT_WEB_ROOT;
			}

			// A null result means success. The success path sends a success mail, calls
			// onCertificateReady and returns 3. A non-null result is the failure reason, which is
			// passed into the failure mail before 4 is returned.
			String error = issueCertificate(worker, params);
			if (error == null) {
				PerfLog.logAt(20000, this, unnamed.A.j(""));
				
				String message = getChallengeContent(params.hostName, challengeType, null, true, true);
				String subject = getChallengeLabel(challengeType, true);
				String adminEmail = ServerSettings.getInstance().getRawString("adminEmail");
				int emailOk = sendDnsChallenge(adminEmail, subject, message);
				if (emailOk == 3) {
					PerfLog.logAt(40000, this, unnamed.A.j(""));
				}
				
				onCertificateReady();
				
				return 3;
			}

			PerfLog.logAt(40000, this, unnamed.A.j("") + error);
			
			String message = getChallengeContent(params.hostName, challengeType, error, false, false);
			String subject = getChallengeLabel(challengeType, false);
			String adminEmail = ServerSettings.getInstance().getRawString("adminEmail");
			int emailOk = sendDnsChallenge(adminEmail, subject, message);
			if (emailOk == 3) {
				PerfLog.logAt(40000, this, unnamed.A.j(""));
			}
			
			return 4;
		}
	}
	
	
	/**
	 * Called only after a successful background renewal in checkCertificateStatus, not after the
	 * interactive install paths.
	 */
	protected void onCertificateReady() {
	}
	
	// Downloads OpenSSL in the background when it is missing
	public void ensureOpenSsl() {
		// Acts only when PlatformInfo reports Solaris and the fixed OpenSSL file is absent. The
		// download runs on its own thread so that checkAccess does not wait for it.
		if (PlatformInfo.isSolaris()) {
			// 0. See if file exists. If it does, there's nothing to do, return
			File file = new File(unnamed.A.j(""), unnamed.A.j(""));
			if (file.exists()) {
				return;
			}
			
			//1. Download asynchronously
			Runnable worker = new Runnable() {
				@Override
				public void run() {
					downloadOpenSsl();
				}
			};
			
			new Thread(worker).start();
		}
	}
	
	// Download, unzip and put the contents in the right folder
	protected void downloadOpenSsl() {
		// The target directory is created first. The archive goes to a unique temp file, and a
		// system property can replace the default download URL. Extraction happens only when
		// downloadVerified succeeds against the URL plus a companion resource built from it. Every
		// failure is logged, never thrown.
		File targetLocation = new File(unnamed.A.j(""));
		if (targetLocation.exists() == false) {
			targetLocation.mkdirs();
		}
		
		File target = TempFileManager.getInstance().createUniqueTempFile();
		String url = System.getProperty("http://downloads.example/files/opensslWin32.zip", unnamed.A.j(""));
		if (UrlFetcher.downloadVerified(target, url, url + unnamed.A.j(""))) {
			try {
				ZipArchive.extractZip(target.getAbsolutePath(), unnamed.A.j(""));
			}
			catch (ErrorCodeException e) {
				PerfLog.logAt(40000, this, unnamed.A.j("") + url + unnamed.A.j("") + unnamed.A.j("") + e.getMessage());
			}
		}
		else {
			PerfLog.logAt(40000, this, unnamed.A.j("") + url + unnamed.A.j(""));
		}
	}
	
	public LetsEncryptHandler(HttpServletRequest request) {
		// Stores the request in the inherited field that every page handler reads.
		this.request = request;
	}
	
	public LetsEncryptHandler() {
	}
	
	protected CertificateManager createAcmeClient() {
		// If the fixed archive file exists, the class is loaded through a URLClassLoader.
		// Otherwise the default class loader is used. Any failure is logged and null is returned.
		// completeChallenge and beginCertificateRequest check for that null.
		String className = unnamed.A.j("");
		File file = new File(unnamed.A.j(""), unnamed.A.j(""));
		try {
			if (file.exists()) {
				URL url1 = file.toURI().toURL();
				// The parent loader is this class's loader, so CertificateManager resolves to the
				// same type on both sides and the cast below succeeds.
				ClassLoader loader = new URLClassLoader(new URL[] { url1 }, getClass().getClassLoader());
				return (CertificateManager) Class.forName(className, true, loader).newInstance();
			}
			else {
				return (CertificateManager) Class.forName(className).newInstance();
			}
		}
		catch (ClassNotFoundException e) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + e.getMessage());
		}
		catch (IllegalAccessException e) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + e.getMessage());
		}
		catch (InstantiationException e) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + e.getMessage());
		}
		catch (Throwable t) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + t.getClass().getName() + unnamed.A.j("") + t.getMessage());
		}
		return null;
	}

	@Override
	public boolean checkAccess() {

		Option option = null;
		// A missing or unrecognised page id falls to the last branch, which first starts the
		// OpenSSL check and then shows prepareChallenge.
		String pageId = request.getParameter(unnamed.A.j(""));

		if ( pageId != null && pageId.equals(unnamed.A.j("")) ) {
			option = handleChallengeRequest();
		}
		else if ( pageId != null && pageId.equals(unnamed.A.j("")) ) {
			option = completeChallenge();
		}
		else if ( pageId != null && pageId.equals(unnamed.A.j("")) ) {
			option = buildIntroPage();
		}
		else if ( pageId != null && pageId.equals(unnamed.A.j("")) ) {
			option = getChallengePage();
		}
		else if ( pageId != null && pageId.equals(unnamed.A.j("")) ) {
			option = installCertificate();
		}
		else if ( pageId != null && pageId.equals(unnamed.A.j("")) ) {
			option = renewCertificate();
		}
		else {
			// Make sure OpenSSL is available
			ensureOpenSsl();
			
			option = prepareChallenge();
		}

		// common setup
		if (option.getName().equals(unnamed.A.j(""))) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j("") + getContextPath() + unnamed.A.j(""));
		}
		else {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j("") + getContextPath() + unnamed.A.j(""));
		}
		
		// A three-row table of label and target pairs, the first of which is labelled Home.
		request.setAttribute(unnamed.A.j(""), new String[][] {
				{"Home", unnamed.A.j("")},
				{unnamed.A.j(""), unnamed.A.j("")},
				{unnamed.A.j(""), unnamed.A.j("")}});
		
		request.setAttribute(unnamed.A.j(""), option.getValue());
		onPrepare();
		forwardOrRedirect(option.getName());
		// Returns the enabled flag of the option. The handlers here set it to true only for pages
		// that proceed normally, and every error path leaves it at its default.
		return option.isEnabled();
	}
	
	/**
	 * Runs checkCertificateStatus synchronously within the request. If renewal is due, simply
	 * opening this page can reissue the certificate or mail the administrator. Each of the codes 0
	 * to 4 maps to its own message.
	 */
	protected Option buildIntroPage() {
		Option option = new Option();

		// Determine if it is renewal or creation
		int status = checkCertificateStatus();
		
		if (status == 0) {
			option.setValue(unnamed.A.j(""));
		}
		else if (status == 1) {
			option.setValue(unnamed.A.j(""));
		}
		else if (status == 2) {
			option.setValue(unnamed.A.j(""));
		}
		else if (status == 3) {
			option.setValue(unnamed.A.j(""));
		}
		else if (status == 4) {
			option.setValue(unnamed.A.j(""));
		}

		option.setName(INTRO_PAGE);
		return option;
	}
	
	@SuppressWarnings("unchecked")
	protected Option installCertificate() {
		Option option = new Option();
		
		CertificateManager worker = (CertificateManager) request.getSession().getAttribute(SESSION_WORKER_KEY);
		SessionParams params = (SessionParams) request.getSession().getAttribute(SESSION_PARAMS_KEY);

		if (params == null || worker == null) {
			option.setValue(unnamed.A.j(""));
			option.setName(INTRO_PAGE);
			return option;
		}

		try {
			worker.getCertificateInfo();
			File file = worker.createCertificate(getCertificateDirectory(), getCertificatePath(), KEYSTORE_PASSWORD);
			if (file.exists()) {
				saveKeystore(file, params);
			}
		}
		catch (LetsEncryptException e) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + e.getMessage() + unnamed.A.j("") + e.getErrorCode());
			option.setValue(e.getMessage());
			option.setName(INTRO_PAGE);
			return option;
		}
		catch (CheckedWrapperException e) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + e.getMessage());
			option.setValue(e.getMessage());
			option.setName(INTRO_PAGE);
			return option;
		}

		applyCertificateSettings(true, option, params, worker);
		return option;
	}
	
	@SuppressWarnings("unchecked")
	protected Option completeChallenge() {
		Option option = new Option();
		
		SessionParams params = (SessionParams) request.getSession().getAttribute(SESSION_PARAMS_KEY);
		
		if (params == null) {
			option.setValue(unnamed.A.j(""));
			option.setName(INTRO_PAGE);
			return option;
		}
		
		AccountConfig config = createAccount(params.hostName, params.staging, params.challengeType);
		try {
			if (params.challengeType.equals(OTHER_CHALLENGE_TYPE)) {
				config.webRootPath = params.webRootPath;
			}
			CertificateManager worker = createAcmeClient();
			if (worker == null) {
				option.setValue(unnamed.A.j(""));
				option.setName(INTRO_PAGE);
				return option;
			}
			worker.configure(config);
			
			// A DNS challenge stops here. The records to publish are shown: the first one on its
			// own, and all of them as name-value rows. The configured worker is kept in the
			// session for installCertificate. An empty record list makes get(0) throw, and the
			// catch-all below turns that into an intro-page error.
			if ( params.challengeType.equals(DNS_CHALLENGE_TYPE) ) {

				List<NameValuePair> challengeRecordList = worker.getSettings();

				request.setAttribute(unnamed.A.j(""), challengeRecordList.get(0).getName());
				request.setAttribute(unnamed.A.j(""), challengeRecordList.get(0).getValue());

				List<String[]> allChallengeRecordsList = new ArrayList<>();				
				for (NameValuePair entry : challengeRecordList) {
					allChallengeRecordsList.add(new String[] {entry.getName(), entry.getValue()});
				}
				request.setAttribute(unnamed.A.j(""), allChallengeRecordsList);
				request.getSession().setAttribute(SESSION_WORKER_KEY, worker);
								
				option.setEnabled(true);
				option.setName(unnamed.A.j(""));
				return option;
			}

			// HTTP-based challenges are issued at once, and applyCertificateSettings records the
			// result with isDnsChallenge set to false.
			worker.getCertificateInfo();

			File file = worker.createCertificate(getCertificateDirectory(), getCertificatePath(), KEYSTORE_PASSWORD);
			if (file.exists()) {
				saveKeystore(file, params);
			}
			
			applyCertificateSettings(false, option, params, worker);
			return option;
		}
		catch (LetsEncryptException e) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + e.getMessage() + unnamed.A.j("") + e.getErrorCode());
			option.setValue(e.getMessage());
			option.setName(INTRO_PAGE);
			return option;
		}
		catch (Throwable t) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + t.getMessage() + unnamed.A.j("") + t.getClass().getName());
			option.setValue(t.getMessage());
			option.setName(INTRO_PAGE);
			return option;
		}
	}
	
	/**
	 * Builds a new store on each call and asks it for the renewal time without calling load first,
	 * unlike the other store users here.
	 */
	public long getExpiryTime() {
		CertificateStore store = new CertificateStore();
		return store.getRenewalTime();
	}
	
	/**
	 * Returns 1 only when the verification response reports status 200. It returns -2 for other
	 * positive statuses and 0 for non-positive ones or an unwritable file. It returns STATUS_ERROR
	 * when the fetch fails or the response does not parse, and in that case no message is set. In
	 * all cases after the file exists, the finally block deletes it.
	 */
	protected int verifyChallengeFile(String locationId, Option option, String rootPath, String challengeType) {

		String htmlError = null;
		
		if (challengeType.equals(SELF_CHALLENGE_TYPE)) {
			// Whatever root was submitted, the self challenge is always checked against the
			// default web root.
			rootPath = DEFAULT_WEB_ROOT;
		}
		
		File challengeFile = createRandomFile(rootPath);
		
		if ( challengeFile.exists() == false || challengeFile.length() == 0 ) {
			option.setValue(unnamed.A.j("") + rootPath + unnamed.A.j(""));
			return 0;
		}
		
		try {
			String verifyUrl = unnamed.A.j("") + locationId + "" + challengeFile.getName();
			// The hash is widened to long before the multiplication by 13, so it cannot overflow
			// int. For example, a hashCode of 1000000000 gives 13000000000 instead of a wrapped
			// value.
			long hash = verifyUrl.hashCode();
			verifyUrl = unnamed.A.j("") + verifyUrl + unnamed.A.j("") + (hash * 13L) + unnamed.A.j("") + verifyUrl.length();
			
			HttpFetcher httpHelper = new HttpFetcher();
			// Waits at most 30000 ms for the verification response, which is parsed as properties.
			String vpw = httpHelper.fetchText(verifyUrl, 30000);
			PropertiesReader reader = new PropertiesReader(vpw);
			
			if ( reader.isLoaded() == false ) {
				PerfLog.logAt(40000, this, unnamed.A.j("") + vpw);
				return STATUS_ERROR;
			}
			
			// A status that is missing or not numeric becomes -200. That falls to the non-positive
			// branch and its generic message.
			int statusCode = FileUtils2.parseIntOrDefault(reader.getValue(unnamed.A.j("")), -200);
			if (statusCode == 200) {
				return 1;
			}
			else if ( statusCode > 0 ) {
				
				PerfLog.logAt(40000, this, unnamed.A.j("") + statusCode + unnamed.A.j("") + reader.getValue("errorMsg"));
				// A 3xx status reports the location value from the response together with the
				// code. A 404 gets its own message, and every other positive code is reported with
				// its number.
				if (statusCode >= 300 && statusCode < 400) {
					String location = reader.getValue("location");
					htmlError = unnamed.A.j("") + location + unnamed.A.j("") + unnamed.A.j("") + statusCode;
				}
				else if ( statusCode == 404 ) {
					htmlError = unnamed.A.j("");
				}
				else {
					htmlError = unnamed.A.j("") + statusCode;
				}
				
				option.setValue(htmlError);
				return -2;
			}
			else {
				PerfLog.logAt(40000, this, unnamed.A.j("") + statusCode + unnamed.A.j("") + reader.getValue("errorMsg"));
				if ( statusCode == STATUS_HOST_ERROR ) {
					htmlError = unnamed.A.j("") + locationId + unnamed.A.j("");
				}
				else if ( statusCode == STATUS_REDIRECT_ERROR ) {
					htmlError = unnamed.A.j("") + locationId + unnamed.A.j("") + unnamed.A.j("") + unnamed.A.j("") + unnamed.A.j("");
				}
				else {
					htmlError = unnamed.A.j("");
				}
				
				option.setValue(htmlError);
				return 0;
			}
		}
		catch (IOException e) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + e.getMessage());
			return STATUS_ERROR;
		}
		finally {
			challengeFile.delete();
		}
	}
	
	/**
	 * The admin address is passed on only when EmailValidator accepts it. Otherwise the email
	 * stays null.
	 */
	protected AccountConfig createAccount(String locationId, boolean isStaging, String challengeType) {

		String adminEmail = null;
		if ( EmailValidator.isValid(ServerSettings.getInstance().getRawString("adminEmail"))) {
			adminEmail = ServerSettings.getInstance().getRawString("adminEmail");
		}
		
		Environment environment = isStaging ? Environment.STAGING : Environment.PRODUCTION;
		AccountConfig config = new AccountConfig(locationId, environment);
		config.email = adminEmail;
		config.challengeType = challengeType;
		return config;
	}
	
	// ACME settings for one host; the web root path can be replaced after creation
	private class AccountConfig implements CertConfig {

		private String serverUrl;
		private String dataFolder;
		private String email;
		private String hostName;
		private String webRootPath;
		private String challengeType;

		AccountConfig(String hostName, Environment environment) {
			this.hostName = hostName;
			// A relative folder name that resolves against the working directory.
			// applyCertificateSettings shows the absolute form of the same name.
			this.dataFolder = "letsEncrypt";
			this.webRootPath = DEFAULT_WEB_ROOT;
			// Production uses a fixed server URL, and staging uses the Let's Encrypt staging ACME
			// endpoint.
			this.serverUrl = environment == Environment.PRODUCTION ? unnamed.A.j("") : "acme://letsencrypt.org/staging";
		}

		@Override
		public String getLocation() {
			return serverUrl;
		}

		@Override
		public String getHostName() {
			return hostName;
		}

		@Override
		public String getEmail() {
			return email;
		}

		@Override
		public String getDataFolder() {
			return dataFolder;
		}

		@Override
		public String getWebRootPath() {
			return webRootPath;
		}

		@Override
		public String getChallengeType() {
			return challengeType;
		}
	}
	
	// Points the server's SSL settings at the new keystore
	protected void saveKeystore(File file, SessionParams params) throws CheckedWrapperException  {
		
		// The password key is registered before any value is set. The backup path, not the passed
		// file, is recorded as the certificate file name. Each value is set with flag 1, and the
		// settings are saved once at the end.
		ServerSettings.getInstance().registerKey("SslCertificatePassword");
		ServerSettings.getInstance().setValue("SslCertificateFileName", getBackupPath(), (short) 1);
		ServerSettings.getInstance().setValue("SslCertificatePassword", KEYSTORE_PASSWORD, (short) 1);
		ServerSettings.getInstance().setValue("SslCertKeystoreType", unnamed.A.j(""), (short) 1);
		ServerSettings.getInstance().save();
	}
	
	/**
	 * The result is always the intro page. Its value is set only when the store fails to load or
	 * ACME throws, so a successful renewal returns no message.
	 */
	protected Option renewCertificate() {
		Option option = new Option();
		option.setName(INTRO_PAGE);
		
		CertificateStore store = new CertificateStore();
		try {
			store.load();
		} catch (IOException exp) {
			option.setValue(unnamed.A.j(""));
			return option;
		}
		
		SessionParams params = new SessionParams();
		params.challengeType = store.getProperties().getProperty("challengeType");
		params.hostName = store.getProperties().getProperty("hostName");
		// Here staging needs an exact, case-sensitive match with the fixed marker, unlike the
		// case-insensitive comparison in checkCertificateStatus.
		params.staging = store.getProperties().getProperty("staging").equals(unnamed.A.j("")) ? true : false;
		params.webRootPath = store.getProperties().getProperty("webRootPath");

		AccountConfig config = createAccount(params.hostName, params.staging, params.challengeType);
		CertificateManager worker = createAcmeClient();
		try {

			worker.configure(config);
			
			File file = worker.createCertificate(getCertificateDirectory(), getCertificatePath(), KEYSTORE_PASSWORD);
			if (file.exists() == false) {
				return option;
			}
			saveKeystore(file, params);
		}
		catch (LetsEncryptException e) {
			option.setValue(e.getMessage() + unnamed.A.j("") + e.getErrorCode());
			return option;
		}
		catch (CheckedWrapperException e) {
			// Wrapped exceptions go to standard error instead of PerfLog, and the option is
			// returned without a message.
			e.printStackTrace();
			return option;
		}

		return option;
	}
	
	@SuppressWarnings("unchecked")
	protected Option prepareChallenge() {

		// A store that fails to load is ignored. The method goes on with whatever the store holds,
		// so with no renewal time the form path below is taken.
		CertificateStore store = new CertificateStore();
		try {
			store.load();
		} catch (IOException exp) {
			// continue with an empty store
		}
		
		long renewalTime = store.getRenewalTime();
		String isReset = request.getParameter(unnamed.A.j(""));
		// A certificate was already issued; show its details
		if ( renewalTime != 0 && isReset == null) {
			String challengeType = store.getProperties().getProperty("challengeType");
			if (challengeType == null || challengeType.isEmpty()) {
				Option option = new Option();
				option.setValue(unnamed.A.j(""));
				option.setName(INTRO_PAGE);
				return option;
			}
			
			String hostName = store.getProperties().getProperty("hostName");
			// A positive SSL port other than 443 is appended to the host. With 8443 the host gets
			// a separator and 8443, with 443 it stays unchanged, and a port of zero or below sets
			// an extra flag attribute instead.
			if (ServerSettings.getInstance().getInt("httpPortSSL", -1) > 0 && ServerSettings.getInstance().getInt("httpPortSSL", -1) != 443) {
				hostName = hostName + unnamed.A.j("") + ServerSettings.getInstance().getInt("httpPortSSL", -1);
			}

			if (ServerSettings.getInstance().getInt("httpPortSSL", -1) <= 0) {
				request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
			}
			
			request.setAttribute("hostName", hostName);
			request.setAttribute("challengeType", challengeType);
			request.setAttribute(unnamed.A.j(""), FileUtils2.formatDate(renewalTime));
			
			// A missing or unparsable expiry date becomes 0, which is still formatted and shown.
			long expDate = FileUtils2.parseLongOrDefault(store.getProperties().getProperty("expDate"), 0L);
			request.setAttribute("expDate", FileUtils2.formatDate(expDate));
					
			Option option = new Option();
			option.setEnabled(true);
			option.setName(unnamed.A.j(""));
			return option;
		}
		else {
			// With no issued certificate, or when the reset parameter is present, the intro form
			// is prefilled with whichever stored values exist.
			if (store.getProperties().get("challengeType") != null) {
				request.setAttribute(unnamed.A.j(""), store.getProperties().get("challengeType") );
			}
			if (store.getProperties().get("webRootPath") != null) {
				request.setAttribute(unnamed.A.j(""), store.getProperties().get("webRootPath") );
			}
			if (store.getProperties().get("hostName") != null) {
				request.setAttribute(unnamed.A.j(""), store.getProperties().get("hostName"));
			}
			Option option = new Option();
			option.setEnabled(true);
			option.setName(INTRO_PAGE);
			
			return option;
		}
	}
	
	/**
	 * Shares its page with the default branch of checkAccess, but does not start the OpenSSL
	 * check.
	 */
	protected Option getChallengePage() {
		return prepareChallenge();
	}
	
	protected Option handleChallengeRequest() {
		Option option = new Option();

		String hostName = request.getParameter("hostName");
		String webRootPath = request.getParameter(unnamed.A.j("")); // can be null
		String challengeType = request.getParameter("challengeType"); // dns, self, other
		// Staging is true only when the parameter is present and empty. For example, "staging="
		// gives true, while "staging=yes" or a missing parameter gives false.
		boolean staging = request.getParameter("staging") == null ? false : request.getParameter("staging").equals("");
		
		if (challengeType == null) {
			option.setName(INTRO_PAGE);
			return option;
		}

		// The "other" type must name an existing directory. The self type relies on the default
		// root, and DNS skips the file check entirely.
		if ( challengeType.equals(OTHER_CHALLENGE_TYPE) ) {
			
			if ( webRootPath == null || webRootPath.isEmpty() ) {
				option.setValue(unnamed.A.j(""));
				option.setName(INTRO_PAGE);
				return option;
			}
			
			File file = new File(webRootPath);
			if ( file.exists() == false ) {
				option.setName(INTRO_PAGE);
				option.setValue(unnamed.A.j(""));
				return option;
			}
			else if ( file.isFile() ) {
				option.setValue(unnamed.A.j(""));
				option.setName(INTRO_PAGE);
				return option;
			}
		}
		
		if ( (challengeType.equals(OTHER_CHALLENGE_TYPE) || challengeType.equals(SELF_CHALLENGE_TYPE) ) ) {

			// Only status 1 continues. Every other status shows the intro page with the message
			// that verifyChallengeFile set, if any.
			int status = verifyChallengeFile(hostName, option, webRootPath, challengeType);
			if ( status == 1 ) { // STATUS_SUCCESS
				beginCertificateRequest(option, hostName, challengeType, webRootPath, staging);
			}
			else {
				option.setName(INTRO_PAGE);
			}
		}
		else { // dns
			beginCertificateRequest(option, hostName, challengeType, webRootPath, staging);
		}
		
		return option;
	}
	
	/**
	 * The params are put into the session before the client is created, so they stay there even
	 * when creation fails. This client only supplies the server URI for the next page and is not
	 * kept, because completeChallenge creates its own.
	 */
	protected void beginCertificateRequest(final Option option, String hostName, String challengeType, String webRootPath, boolean staging) {
	
		SessionParams params = new SessionParams();
		params.hostName = hostName;
		params.challengeType = challengeType;
		params.webRootPath = webRootPath;
		params.staging = staging;
		request.getSession().setAttribute(SESSION_PARAMS_KEY, params);

		try {
			CertificateManager worker = createAcmeClient();
			if (worker == null) {
				option.setValue(unnamed.A.j(""));
				option.setName(INTRO_PAGE);
				return;
			}
			worker.configure(createAccount(hostName, staging, challengeType));
			
			URI allowed = worker.getServerUri();
			request.setAttribute(unnamed.A.j(""), allowed.toString());
			option.setName(unnamed.A.j(""));
		}
		catch (LetsEncryptException e) {
			option.setValue(e.getMessage());
			option.setName(INTRO_PAGE);
			return;
		}
	}
	
	// Returns null on success, otherwise the reason for the failure
	protected String issueCertificate(CertificateManager worker, SessionParams params) {
		
		try {
			if (params.isComplete()) {
				PerfLog.logAt(20000, this, unnamed.A.j("") + params.hostName + unnamed.A.j("") + params.staging);
				AccountConfig config = createAccount(params.hostName, params.staging, params.challengeType);
				config.webRootPath = params.webRootPath;
				worker.configure(config);
				worker.getCertificateInfo();
				int validity = FileUtils2.parseIntOrDefault(System.getProperty(""), 80);
				worker.getStoredProperties().put("renewalAfter", (System.currentTimeMillis() + (86400000L * validity)) + "");
				
				PerfLog.logAt(20000, this, unnamed.A.j(""));
				
				File file = worker.createCertificate(getCertificateDirectory(), getCertificatePath(), KEYSTORE_PASSWORD);
				if (file.exists()) {
					saveKeystore(file, params);
				}
				return null;
			}
		}
		catch (LetsEncryptException e) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + e.getMessage() + unnamed.A.j("") + e.getErrorCode());
			return e.getMessage();
		}
		catch (NullPointerException e) {
			PerfLog.logAt(40000, this, unnamed.A.j(""), e);
			return unnamed.A.j("");
		}
		catch (Throwable t) {
			PerfLog.logAt(40000, this, t.getClass().getName() + unnamed.A.j("") + t.getMessage(), t);
			return t.getMessage();
		}
		
		return unnamed.A.j("");
	}
	
	// Stores the renewal settings and fills the attributes of the thank-you page
	protected void applyCertificateSettings(boolean isDnsChallenge, Option option, SessionParams params, CertificateManager worker) {
		int validity = FileUtils2.parseIntOrDefault(System.getProperty(""), 80);
		worker.getStoredProperties().put("challengeType", "" + params.challengeType);
		worker.getStoredProperties().put("renewalAfter", (System.currentTimeMillis() + (86400000L * validity)) + "");
		worker.getStoredProperties().put("webRootPath", params.webRootPath == null ? "" : params.webRootPath);
		worker.getStoredProperties().put("hostName", params.hostName);
		worker.getStoredProperties().put("staging", params.staging ? unnamed.A.j("") : "false");
		try {
			worker.saveProperties();
		}
		catch (LetsEncryptException e) {
			PerfLog.logAt(40000, this, unnamed.A.j(""));
		}
		
		String hostName = params.hostName;
		if (ServerSettings.getInstance().getInt("httpPortSSL", -1) > 0 && ServerSettings.getInstance().getInt("httpPortSSL", -1) != 443) {
			hostName = hostName + unnamed.A.j("") + ServerSettings.getInstance().getInt("httpPortSSL", -1);
		}
		if (ServerSettings.getInstance().getInt("httpPortSSL", -1) <= 0) {
			request.setAttribute(unnamed.A.j(""), unnamed.A.j(""));
		}
		request.setAttribute(unnamed.A.j(""), new File("letsEncrypt").getAbsolutePath());
		request.setAttribute(unnamed.A.j(""), "" + isDnsChallenge);
		// The displayed renewal date is recomputed from the current time, so it may be a few
		// milliseconds later than the stored renewalAfter.
		request.setAttribute(unnamed.A.j(""), FileUtils2.formatDate(System.currentTimeMillis() + 86400000L * validity));
		request.setAttribute(unnamed.A.j(""), hostName);
		request.setAttribute("staging", "" + params.staging);
		option.setName(THANKS_PAGE);
	}
	
	/**
	 * Chooses the mail subject. DNS gets one label whatever the outcome, and the other types get
	 * separate success and failure labels.
	 */
	protected String getChallengeLabel(String challengeType, boolean isSuccess) {
		if (challengeType.equalsIgnoreCase(DNS_CHALLENGE_TYPE)) {
			return unnamed.A.j("");
		}
		if (isSuccess) {
			return unnamed.A.j("");
		}
		return unnamed.A.j("");
	}
}
