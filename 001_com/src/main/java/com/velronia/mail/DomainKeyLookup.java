package com.velronia.mail;

import com.velronia.core.log.Logger2;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

import unnamed.StringDecoder;

public class DomainKeyLookup implements w.u.w.z.w.k
{
	private static final String DOMAINKEY_LABEL = "._domainkey.";

	private Map<String,List<String>> recordsByDomain = new HashMap<String,List<String>>();

	@Override
	public List<String> F(CharSequence aNullAlgorithm, CharSequence aSelector, CharSequence aDomain) throws w.u.w.z.g.A, w.u.w.z.g.k
	{
		if (StringDecoder.decode("").equals(aNullAlgorithm))
		{
			String domain_portion = new StringBuilder().append(aSelector).append(DOMAINKEY_LABEL).append(aDomain).toString();
			List l = (List)recordsByDomain.get(domain_portion);
			if (l != null && l.size() <= 0)
				throw new w.u.w.z.g.A(StringDecoder.decode(""));
			return l;
		}
		
		throw new w.u.w.z.g.k(StringDecoder.decode(""));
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
		String domain_portion = new StringBuilder().append(aDomain).append(DOMAINKEY_LABEL).append(aSelector).toString();
		List l;
		if ((l = (List)recordsByDomain.get(domain_portion)) == null)
		{
			l = new LinkedList();
			recordsByDomain.put(domain_portion, l);
		}
		
		if (aKeyRecord!=null)
			l.add(aKeyRecord);

	}
	
	public boolean checkSignatureHeader(InputStream aEmlStream)
	{
		try
		{
			InternetHeaders headers = new InternetHeaders(aEmlStream);
			String s = headers.getHeader("DKIM-Signature", "");
			if (s==null || s.isEmpty())
				return false;
			
			// Parse the signature and run its checks; a malformed header throws.
	
			w.u.w.z.w.L signature = new app.rules.A(s);
			com.velronia.auth.G();
			signature.m_6();

		}
		catch (MessagingException e)
		{
			Logger2.log2(40000, this, new StringBuilder().append(StringDecoder.decode("")).append(e.getMessage()).toString());
			return false;
		}
		
		return true;
	}
}
