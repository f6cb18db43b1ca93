package com.velronia.sradef.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.velronia.sradef.support.RecordLister;
import com.velronia.sradef.support.ServiceRecord;

/**
 * This class can be used by the service providers to register themselves and provide their list of
 * item records associated with the session. The records of all providers are collected together.
 *
 */
public class ProviderRegistry {
	private List<RecordLister> listers = new ArrayList<RecordLister>(); 

	private static ProviderRegistry instance = null;
	
	private ProviderRegistry() {
		// Make this private to make it singleton
	}
	
	public List<ServiceRecord> collectItems(HttpServletRequest request, String inSessionAccountId) {
		Iterator<RecordLister> iter = listers.iterator();
		
		List<ServiceRecord> aggregatedList = new ArrayList<ServiceRecord>();
		while (iter.hasNext()) {
			RecordLister lister = iter.next();
			List<ServiceRecord> list = lister.findRecords(request, inSessionAccountId);
			aggregatedList.addAll(list);
		}
		return aggregatedList;
	}
	
	public static ProviderRegistry getInstance() {
		if (instance == null)
			instance = new ProviderRegistry();
		return instance;
	}
	
	public void addProvider(RecordLister provider) {
		listers.add(provider);
	}
}
