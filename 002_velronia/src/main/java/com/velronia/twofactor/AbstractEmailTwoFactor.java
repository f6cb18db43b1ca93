/*
 * Email two-factor channel: sendChallenge draws a random code, keeps it in the HTTP session under
 * one fixed attribute and mails it, and checkCode later compares a submitted code with that
 * session value. When the address is rejected or mailing fails, a decoded marker replaces the code
 * in the session, and checkCode maps markers to EXPIRED or INVALID. Both calls must run in the
 * same session, sendChallenge first. Subclasses supply the MailSender.
 */
package com.velronia.twofactor;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.mail.filter.MailSender;
import com.velronia.util.ClientAddressResolver;
import com.velronia.util.FileUtils2;
import com.velronia.perflog.PerfLog;

import java.io.File;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

public abstract class AbstractEmailTwoFactor implements TwoFactorHandler {

	private static final String SESSION_KEY = "SessionVarForEmail2FA";
	
	public AbstractEmailTwoFactor() {
		super();
	}

	@Override
	public TwoFactorResult checkCode(HttpServletRequest req, String userId, String secret, String code) {
		// A null or empty code fails before the session is read.
		if ((code == null) || (code.isEmpty())) {
			return TwoFactorResult.FAILED;
		}
		
		String challenge = (String) req.getSession().getAttribute(SESSION_KEY);
		
		// Null means sendChallenge has stored nothing in this session; this is logged and fails.
		if (challenge == null) {
			PerfLog.logAt(10000, "TwoFactorAuth", StringDecoder.decode(""));
			return TwoFactorResult.FAILED;
		} else if (challenge.equals(StringDecoder.decode(""))) {
			return TwoFactorResult.EXPIRED;
		} else if (challenge.equals(StringDecoder.decode(""))) {
			return TwoFactorResult.INVALID;
		} else if (challenge.equals(code.trim())) {
			return TwoFactorResult.SUCCESS;
		} else {
			return TwoFactorResult.FAILED;
		}
	}

	protected boolean sendEmail(HttpServletRequest req, String code, String emailTo) {
		// The subject comes from a system property pattern with a decoded default, and
		// FileUtils2.resolvePath fills in the code; the same text serves as the plain-text body.
		String subjectPattern = System.getProperty(StringDecoder.decode(""), StringDecoder.decode(""));
		String subject = FileUtils2.resolvePath(subjectPattern, StringDecoder.decode(""), code);
		String body = subject;
		boolean isHTML = false;
		File fTemplate = new File("config", StringDecoder.decode(""));
		String template = FileUtils2.readFile(StringDecoder.decode("") + System.getProperty(StringDecoder.decode(""), StringDecoder.decode("")), fTemplate);
		// A non-empty template turns the mail into HTML and fills its placeholders with the code,
		// the client address and the current date.
		if (!template.isEmpty()) {
			isHTML = true;
			Hashtable<String, String> map = new Hashtable<String, String>();
			map.put(StringDecoder.decode(""), code);
			map.put(StringDecoder.decode(""), ClientAddressResolver.getClientAddress(req));
			map.put(StringDecoder.decode(""), FileUtils2.currentDate());
			body = FileUtils2.fillTemplate(template, map, StringDecoder.decode(""));
		}
		MailSender sender = getMailSender("");
		// Only ErrorCodeException is caught, logged and reported as false; other exceptions reach
		// the caller.
		try {
			sender.send(emailTo, "", "", subject, body, isHTML);
			return true;
		} catch (ErrorCodeException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
			return false;
		}
	}

	protected abstract MailSender getMailSender(String emailTo);

	@Override
	public void sendChallenge(HttpServletRequest req, String userId, String secret) {
		String to = secret;
		// A null, empty or malformed address sends nothing and stores a marker, so checkCode hits
		// a marker branch before comparing codes and cannot return SUCCESS.
		if (to == null || to.isEmpty() || !EmailValidator.isValid(to)) {
			req.getSession().setAttribute(SESSION_KEY, StringDecoder.decode(""));
			PerfLog.logAt(10000, "TwoFactorAuth", StringDecoder.decode("") + secret);
			return;
		}
		// The code lies between 100000 and 999999 and is stored as its decimal string before
		// mailing; if sending fails, a marker overwrites it so that code no longer matches.
		int code = FileUtils2.randomInt(100000, 999999);
		req.getSession().setAttribute(SESSION_KEY, code + "");
		if (!sendEmail(req, code + "", to)) {
			req.getSession().setAttribute(SESSION_KEY, StringDecoder.decode(""));
		}
	}

	@Override
	public String getDestination(String userId) {
		return null;
	}
	
	
}
