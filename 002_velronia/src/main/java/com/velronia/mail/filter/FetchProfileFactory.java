/*
 * Builds a JavaMail fetch profile that requests whole IMAP messages; any throwable during
 * construction is logged through PerfLog and null is returned, so callers must check for null.
 */
package com.velronia.mail.filter;

import com.velronia.perflog.PerfLog;
import com.sun.mail.imap.IMAPFolder;

import javax.mail.FetchProfile;

import unnamed.StringDecoder;

public class FetchProfileFactory
{
	FetchProfile createFetchProfile()
	{
		try {
			FetchProfile profile = new FetchProfile();
			profile.add( IMAPFolder.FetchProfileItem.MESSAGE);
			return profile;
		} catch (Throwable t) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + t.getMessage());
			return null;
		}
	}
}
