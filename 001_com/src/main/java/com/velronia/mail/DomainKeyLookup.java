/*
 * Serves DKIM public key records to jDKIM from an in-memory map instead of DNS. addRecord files
 * each record under selector + "._domainkey." + domain, and getRecords builds the same name to
 * look it up. checkSignatureHeader separately reads a message's headers and reports whether a
 * DKIM-Signature header exists and its parsed record passes validate.
 */
package com.velronia.mail;

import com.velronia.core.log.Logger2;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

import org.apache.james.jdkim.api.PublicKeyRecordRetriever;
import org.apache.james.jdkim.api.SignatureRecord;
import org.apache.james.jdkim.exceptions.PermFailException;
import org.apache.james.jdkim.exceptions.TempFailException;
import org.apache.james.jdkim.tagvalue.SignatureRecordImpl;

import unnamed.StringDecoder;

public class DomainKeyLookup implements PublicKeyRecordRetriever
{
	private static final String DOMAINKEY_LABEL = "._domainkey.";

	/**
	 * Each name maps to the records added for it. A name can hold an empty list when addRecord was
	 * called with a null record.
	 */
	private Map<String,List<String>> recordsByDomain = new HashMap<String,List<String>>();

	@Override
	public List<String> getRecords(CharSequence aNullAlgorithm, CharSequence aSelector, CharSequence aDomain) throws TempFailException, PermFailException
	{
		// Requests are served only when aNullAlgorithm equals one decoded value; any other value
		// gets PermFailException. An unknown name returns null, while a name registered with no
		// records throws TempFailException.
		if (StringDecoder.decode("").equals(aNullAlgorithm))
		{
			String domain_portion = new StringBuilder().append(aSelector).append(DOMAINKEY_LABEL).append(aDomain).toString();
			List l = (List)recordsByDomain.get(domain_portion);
			if (l != null && l.size() <= 0)
				throw new TempFailException(StringDecoder.decode(""));
			return l;
		}
		
		throw new PermFailException(StringDecoder.decode(""));
	}

	public DomainKeyLookup()
	{
	}

	public DomainKeyLookup(String aKeyRecord, CharSequence aDomain, CharSequence aSelector)
	{
		addRecord(aDomain.toString(), aSelector.toString(), aKeyRecord);
	}
	
	public void addRecord(String aDomain, String aSelector, String aKeyRecord)
	{
		String domain_portion = new StringBuilder().append(aSelector).append(DOMAINKEY_LABEL).append(aDomain).toString();
		List l;
		if ((l = (List)recordsByDomain.get(domain_portion)) == null)
		{
			l = new LinkedList();
			recordsByDomain.put(domain_portion, l);
		}
		
		// A null record still creates the entry, which makes getRecords throw TempFailException
		// for that name.
		if (aKeyRecord!=null)
			l.add(aKeyRecord);

	}
	
	public boolean checkSignatureHeader(InputStream aEmlStream)
	{
		try
		{
			InternetHeaders headers = new InternetHeaders(aEmlStream);
			// When several DKIM-Signature headers exist, getHeader joins their values with no
			// separator into one string.
			String s = headers.getHeader("DKIM-Signature", "");
			if (s==null || s.isEmpty())
				return false;
			
			// Parse the signature and run its checks; a malformed header throws.
	
			SignatureRecord signature = new SignatureRecordImpl(s);
			signature.validate();

		}
		catch (MessagingException e)
		{
			// Only MessagingException is caught here. Anything else thrown while parsing the
			// record or in validate reaches the caller.
			Logger2.log2(40000, this, new StringBuilder().append(StringDecoder.decode("")).append(e.getMessage()).toString());
			return false;
		}
		
		return true;
	}
}
