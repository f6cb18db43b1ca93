package com.velronia.wefmanager.support;

import com.velronia.ajaxfe.web.AccessListener;
import com.velronia.perflog.PerfLog;
import com.velronia.wefmanager.model.DocumentRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import unnamed.StringDecoder;

/**
 *  This class keeps a log of the requests handled by the server. When the server calls onAccess(),
 *  it stores a {@link DocumentRecord} for that particular request. It keeps at most
 *  {@link #MAX_ENTRIES} + 1 entries.
 */
public class RequestHistory implements AccessListener
{
	private List<DocumentRecord> requests = new ArrayList <DocumentRecord> (MAX_ENTRIES + 1);
	private static RequestHistory instance = null;
	private static final int MAX_ENTRIES = 10;

	/** Singleton */
	public static RequestHistory getInstance()
	{
		if ( instance == null)
			instance = new RequestHistory();
		return instance;
	}

	private RequestHistory()
	{
		// Nothing to do
	}

	/**
	 * Removes entries that are older than 10 minutes.
	 */
	public void removeExpired()
	{
		long expireTime = System.currentTimeMillis() - (10 * 60 * 1000);
		for ( int i=requests.size()-1; i>= 0; i--)
		{
			if ( requests.get( i).getCreatedAt() < expireTime)
				requests.remove( i);
		}
	}
	
	/** Returns the list of recent requests. They may not be sorted if they are not already sorted */
	public List <DocumentRecord> getRequests()
	{
		return requests;
	}

	@Override
	public synchronized void onAccess( HttpServletRequest request, String contextPath, String servletName, String servletPath, String servletCompleteName)
	{
		DocumentRecord rq = new DocumentRecord();
		rq.setCaption( servletCompleteName);
		rq.setAuthor( servletPath);
		rq.setCategory( contextPath);
		rq.setCreatedAt( System.currentTimeMillis());
		rq.setComment( request.getSession().getId());
		rq.setSubject( servletName);
		
		removeExpired();

		// Replace an existing entry with the same key, otherwise add the new one.
		boolean needToAdd = true;
		for ( int i=0; i<requests.size(); i++)
		{
			if ( requests.get( i).getComment().equals( rq.getComment()))
			{
				needToAdd = false;
				requests.set( i, rq);
				break;
			}
		}
		
		if ( needToAdd)
			requests.add( rq);
		
		Collections.sort( requests);

		// Trim the sorted list to MAX_ENTRIES + 1 entries
		for ( int i=requests.size() - 1; i > MAX_ENTRIES; i--)
		{
			PerfLog.logAt( 10000, this, StringDecoder.decode("") + i);
			requests.remove( i);
		}
	}
}
