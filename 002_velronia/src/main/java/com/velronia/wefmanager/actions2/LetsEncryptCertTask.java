/*
 * Fills in the site-specific hooks of LetsEncryptHandler. It supplies the context path, two
 * certificate file names (a new one and an existing one), a mail-based way to deliver the DNS
 * challenge, and a callback run once the certificate is ready.
 */
package com.velronia.wefmanager.actions2;

import com.velronia.perflog.PerfLog;
import com.velronia.sradef.actions.LetsEncryptHandler;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.util.ExitController;
import com.velronia.wefmanager.support.EmailSender;
import unnamed.StringDecoder;

public class LetsEncryptCertTask extends LetsEncryptHandler {

	@Override
	protected String getContextPath() {
		return StringDecoder.decode("");
	}

	@Override
	protected String getCertificatePath() {
		return LetsEncryptCertTask.NEW_CERT_FILE;
	}

	@Override
	protected int sendDnsChallenge(String rcpt, String subject, String body) {

	    int code;
	    // The shared footer goes before the body. A result of 3 is logged, and the caller gets the
	    // code either way.
	    if ((code=new EmailSender().sendMail(rcpt, subject, EmailSender.buildFooter() + body))==3)
	    	PerfLog.logAt(40000, this, StringDecoder.decode(""));
	    
	    return code;
	};

	@Override
	protected String getBackupPath() {
		return LetsEncryptCertTask.CERT_FILE;
	}
	
	@Override
	protected void onCertificateReady() {

		// The process exits with a report only when autoRestart is true; otherwise nothing happens
		// here.
		if (ServerSettings.getInstance().getBoolean("autoRestart")) {
			PerfLog.logAt(20000, this, StringDecoder.decode(""));
			ExitController.getInstance().exitWithReport("");
		}
	}

	private static final String NEW_CERT_FILE = "letenc.pfx.new";
	private static final String CERT_FILE	  = "letenc.pfx";
}
