package com.velronia.sradef.finder;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.velronia.sradef.contract.ListItem;

/**
 * A source of list items that {@link com.velronia.sradef.util.ProviderRegistry} asks for the items of a request.
 */
public interface FileFinder {

	/** the items this source has for the request under the context path */
	List<ListItem> find(HttpServletRequest request, String contextPath);
}
