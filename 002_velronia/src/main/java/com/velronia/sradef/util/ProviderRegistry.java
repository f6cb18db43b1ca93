/*
 * Keeps one process-wide list of FileFinder providers in registration order. collectItems asks
 * each provider in turn with the same request and context path and joins the results. Duplicates
 * are kept, and an empty registry yields an empty list.
 */
package com.velronia.sradef.util;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.velronia.sradef.finder.FileFinder;
import com.velronia.sradef.contract.ListItem;

public class ProviderRegistry {
	private static ProviderRegistry instance = null;
	private List<FileFinder> providers = new ArrayList<FileFinder>();

	private ProviderRegistry() {};
	
	public static ProviderRegistry getInstance() {
		if (instance == null) {
			instance = new ProviderRegistry();
		}
		return instance;
	}
	
	public void register(FileFinder provider) {
		providers.add(provider);
	}
	
	public List<ListItem> collectItems(HttpServletRequest request, String contextPath) {
		List<ListItem> unionList = new ArrayList<ListItem>();
		for (FileFinder ff : providers) {
			List<ListItem> newList = ff.find(request, contextPath);
			unionList.addAll(newList);
		}
		return unionList;
	}//EOF
}
