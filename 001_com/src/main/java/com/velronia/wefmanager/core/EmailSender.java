package com.velronia.wefmanager.core;

import com.velronia.core.log.Logger2;
import com.velronia.mail.attach.MimeParser;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.sradef.auth.AbstractPage;
import com.velronia.sradef.model.ServerSettings;
import com.velronia.sradef.model.Settings;
import com.velronia.util.Checkable;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkUtils;
import com.velronia.util.RemoteLicenseClient;
import com.velronia.errors.AppException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import unnamed.StringDecoder;

public class EmailSender implements Checkable {


	private static final String emptyString = "";

	public static final int statusSent = 1;
	public static final int statusSentViaWebSmtp = 2;
	public static final int statusFailed = 3;

	/**
	 * Sends email using the built-in support of the application.
	 * 
	 * If sending fails and web smtp is enabled in Settings, the message is
	 * passed on to the web smtp service.
	 * 
	 * It also checks to see if the default "admin" email address is to be used
	 * as FROM.
	 * 
	 * @return statusSent, statusSentViaWebSmtp or statusFailed
	 */
	public int sendEmail(String emailAddress, String defaultSender, String subject, String header, String footer,
			String body, String gmtString, List<File> filesToAttach, boolean isHtml, boolean retries,
			boolean propagateException) throws AppException {
		
		int sent = statusFailed;

		// Create an instance of MimeParser
		EmailValidator mp = AbstractPage.loadMailConfigWithSender(defaultSender);

		if (emailAddress != null && MimeParser.isValidAddress(emailAddress)) {
			mp.setFromAddress(emailAddress);
		}

		// Next modify the From email address if the specific flag has
		// been set.
		if (System.getProperty("use.admin.email.in.from",
				"false").equalsIgnoreCase(StringDecoder.m(""))) {
			mp.setFromAddress(Settings.getInstance().getString("adminEmail"));
		}

		// Send out in UTF-8.
		mp.setCharset("UTF-8");
		try {
			// Put the admin address into the mail properties if configured
			if (Settings.getInstance().getBoolean("useAdminAsSender")) {
				mp.getMailSession().getProperties()
						.put(StringDecoder.m(""),
								Settings.getInstance().getString("adminEmail"));
			}

			mp.send(subject, header, footer, body, gmtString, isHtml, filesToAttach);
			sent = statusSent;
		} catch (Throwable thr) {

			// LETS TRY SENDING BY WEB SMTP
			if (retries && Settings.getInstance().getBoolean("useWebSmtp")) {
				RemoteLicenseClient rlc = new RemoteLicenseClient();
				int ret = rlc.submit(2, Settings.getInstance().getString("company"),
						Settings.getInstance().getString(""),
						emailAddress, defaultSender, subject, body, gmtString, isHtml, this, filesToAttach);

				if (ret == 1 || ret == 2) {
					return statusSentViaWebSmtp;
				}
				if (ret == -4) {
					Logger2.log(30000, this, StringDecoder.m(""));
				}
			}

			if (propagateException && thr instanceof AppException) {
				throw (AppException) thr;
			} else {
				String msg = thr.getClass().getName() + StringDecoder.m("") + thr.getMessage();
				Logger2.log(40000, this, msg);
				sent = statusFailed;
			}
			
		}
		return sent;
	}

	/**
	 * Applies the template file from the home folder to the body. If the
	 * template file is not there, then the original body will be returned.
	 * 
	 * @param body
	 *            Body
	 * @return Returns the body with the template applied to it.
	 */
	public static String applyTemplate(String subject, String body) {
		File template = new File(ServerSettings.getInstance().resolveHomePath(false),
				StringDecoder.m(""));
		if (!template.exists()) {
			return body;
		}
		try {
			String content = FileUtils2.readContents(template);
			String host = NetworkUtils.getHostName2();
			Hashtable<String, String> h = new Hashtable<String, String>();
			h.put(StringDecoder.m(""), host);
			h.put(StringDecoder.m(""), subject);
			h.put(StringDecoder.m(""), body);
			content = FileUtils2.replaceTokens(content, h, StringDecoder.m(""));
			return content;
		} catch (FileNotFoundException e) {
			// We dont expect to come here
		} catch (IOException e) {
			Logger2.log(40000, emptyString, StringDecoder.m("") + e.getMessage());
		}
		return body;
	}
	
	/**
	 * Builds a signature containing the host name and the local IP address.
	 */
	public static String buildSignature() {
		StringBuffer sig = new StringBuffer();
		sig.append(StringDecoder.m("")).append(StringDecoder.m(""))
				.append(NetworkUtils.getHostName2()).append(StringDecoder.m("")).append(NetworkUtils.getLocalIpAddress()).append(StringDecoder.m(""))
				.append(StringDecoder.m("")).append(StringDecoder.m(""));

		return sig.toString();
	}

	@Override
	public boolean isValid() {
		LicenseChecker checker = new LicenseChecker();
		if (checker.getInstallDays() > 0 ) {
			return true;
		}
		return false;
	}

	public int sendEmailSafely(String subject, String body, String gmtSign) {
		try {
			return sendAdminEmailChecked(subject, body, gmtSign, true);
		} catch (AppException e) {
			Logger2.log(40000, this, StringDecoder.m("") + e.getMessage());
			return statusFailed;
		}
	}


	public int sendAdminEmail(String subject, String body, String gmtSign) {
		
		String fromAddress = System.getProperty("default.email.sender.name", StringDecoder.m(""));
		try {
			return sendEmail(Settings.getInstance().getString("adminEmail"), fromAddress, subject,
					emptyString, emptyString, body, gmtSign, null, false, true, false);
		} catch (AppException e) {
			Logger2.log(40000, this, StringDecoder.m("") + e.getMessage());
			return statusFailed;
		}
	}

	/**
	 * Sends email to admin
	 * @throws AppException 
	 */
	public int sendAdminEmailChecked(String subject, String body, String gmtSign, boolean propagateException) throws AppException {
		String fromAddress = System.getProperty("default.email.sender.name", StringDecoder.m(""));

		return sendEmail(Settings.getInstance().getString("adminEmail"), fromAddress, subject,
				emptyString, emptyString, body, gmtSign, null, true, true, propagateException);
	}

}
