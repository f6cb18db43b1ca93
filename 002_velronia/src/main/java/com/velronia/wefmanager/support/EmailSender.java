package com.velronia.wefmanager.support;

import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.mail.filter.EmailValidator;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.util.UploadClient;
import com.velronia.util.Validatable;
import com.velronia.perflog.PerfLog;
import com.velronia.sradef.config.ServerConfig;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.sradef.auth.BaseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

import unnamed.StringDecoder;

/**
 *  Sends email to the given address 
 */
public class EmailSender implements Validatable
{
	public static final int RESULT_SENT_WEB = 2;
	private static final String CONFIG_KEY = "";
	public static final int RESULT_SENT = 1;
	public static final int RESULT_FAILED = 3;

	/**
	 *  Resolves the path to the template file and applies the value substitution 
	 */
	public static String renderTemplate( String template, String verificationKey)
	{
		File templateFile = new File( ServerConfig.getInstance().getResolvedProperty( false), StringDecoder.decode(""));

		// If there is no template file, just use the given template
		if ( !templateFile.exists())
			return template;

		try
		{
			String templateBody = FileUtils2.readFile( templateFile);
			String hostName = NetworkAddresses.getLocalHostName();
			
			Hashtable <String, String> vp = new Hashtable <String, String> ();
			vp.put( StringDecoder.decode(""), hostName);
			vp.put( StringDecoder.decode(""), template);
			vp.put( StringDecoder.decode(""), verificationKey);

			return FileUtils2.applyTemplate( templateBody, vp, StringDecoder.decode("")); 

		} catch ( FileNotFoundException ex) 
		{
			// This should not happen as we have checked at the beginning
			return template;
		} catch ( IOException ex) 
		{
			PerfLog.logAt( 40000, "", StringDecoder.decode("") + ex.getMessage());
		}

		return verificationKey;
	}

	public static String buildFooter()
	{
		StringBuffer footer = new StringBuffer();
		footer.append( StringDecoder.decode(""))
			.append( StringDecoder.decode(""))
			.append( NetworkAddresses.getLocalHostName()).append( StringDecoder.decode(""))
			.append( NetworkAddresses.getIPv4Address()).append( StringDecoder.decode(""))
			.append( StringDecoder.decode(""))
			.append( StringDecoder.decode(""));

		return footer.toString();
	}

	/**
	 *  Sends an email message but does not throw any exception if it fails to deliver the message. 
	 *  
	 *  @param	toAddress
	 *  @param  subject 
	 *  @param	body
	 */
	public int sendMail( String toAddress, String subject, String body) 
	{
		try
		{
			return sendFromAdmin( toAddress, subject, body, true);
		} catch ( ErrorCodeException ex) 
		{
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + ex.getMessage());
			return RESULT_FAILED;
		}
	}

	/**
	 *  Sends an email using the default sender name. This method throws an exception 
	 *  if it fails to deliver the message and summonsOnFailure is true.
	 *  
	 *  @param	toAddress
	 *  @param  subject 
	 *  @param	body
	 *  @param	summonsOnFailure - throw the delivery error instead of returning RESULT_FAILED
	 *
	 *  @return One of constants defined in the class 
	 */
	public int sendFromAdmin( String toAddress, String subject, String body, boolean summonsOnFailure) throws ErrorCodeException
	{
		String fromName = System.getProperty( "default.email.sender.name", StringDecoder.decode(""));
		return deliver( ServerSettings.getInstance().getRawString( "adminEmail"), fromName, toAddress, "", "", subject, body, null, true, true, summonsOnFailure);
	}

	public int sendQuietly( String toAddress, String subject, String body)
	{
		try
		{
			String fromName = System.getProperty( "default.email.sender.name", StringDecoder.decode(""));
			return deliver( ServerSettings.getInstance().getRawString( "adminEmail"), fromName, toAddress, "", "", subject, body, null, false, true, false);
		} catch ( ErrorCodeException e)
		{
			PerfLog.logAt( 40000, this, StringDecoder.decode("") + e.getMessage());
			return RESULT_FAILED;
		}
	}

	/**
	 *  Sends an email using the given parameters.
	 *  
	 *  @param	toAddress
	 *  @param  subject 
	 *  @param	body
	 *  @param	summonsOnFailure - throw the delivery error instead of returning RESULT_FAILED
	 *
	 *  @return One of constants defined in the class 
	 */
	public int deliver( String from, String fromName, String toAddress, String cc, String bcc, String subject, String body, List<File> attachments, boolean useBodyAsIs, boolean useWebAsSecondChoice, boolean summonsOnFailure) throws ErrorCodeException
	{
		EmailValidator es = BaseHandler.loadMailConfigWithSender( fromName);
		
		if ( from != null)
		{
			if ( EmailValidator.isValidAddress( from))
				es.setFrom( from);
		}
		
		if ( System.getProperty( "use.admin.email.in.from", "false").equalsIgnoreCase( StringDecoder.decode("")))
			es.setFrom( ServerSettings.getInstance().getRawString( "adminEmail"));
		
		es.setEncoding( "UTF-8");
		try
		{
			if ( ServerSettings.getInstance().isUnset( "useAdminAsSender"))
				es.getSession().getProperties().put( StringDecoder.decode(""), ServerSettings.getInstance().getRawString( "adminEmail"));
			
			es.send( toAddress, cc, bcc, subject, body, useBodyAsIs, attachments);
			return RESULT_SENT;
		} catch ( Throwable th)
		{
			// If allowed, try to send the message through the web service before giving up
			if ( useWebAsSecondChoice && ServerSettings.getInstance().isUnset( "useWebSmtp"))
			{
				UploadClient fc = new UploadClient();
				int status = fc.uploadAll( 2, ServerSettings.getInstance().getRawString( "company"), ServerSettings.getInstance().getRawString( ""), 
						from, fromName, toAddress, subject, body, useBodyAsIs, this, attachments);
				
				// Don't care about warnings
				if ( status == 1 || status == 2)
					return RESULT_SENT_WEB;
				else if ( status == -4)
					PerfLog.logAt( 30000, this, StringDecoder.decode(""));
			}
				
			if ( summonsOnFailure && ( th instanceof ErrorCodeException))
				throw ( ErrorCodeException) th;
			else
			{
				PerfLog.logAt( 40000, this, th.getClass().getName() + StringDecoder.decode("") + th.getMessage());
				return RESULT_FAILED;
			}
		}
	}

	@Override
	public boolean isValid()
	{
		com.velronia.wefmanager.core.LicenseChecker lm = new com.velronia.wefmanager.core.LicenseChecker();
		return lm.getInstallDays() > 0;
	}
}
