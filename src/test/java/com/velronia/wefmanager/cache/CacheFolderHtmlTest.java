package com.velronia.wefmanager.cache;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The grant table of a user (renderHtml) writes the folder's name, which is also the grant's label, as text.
 */
public class CacheFolderHtmlTest {

	@Test
	public void markupInAFolderNameIsNotWrittenAsMarkup() {
		CacheFolder folder = new CacheFolder();
		folder.setName("<b>ann</b>");
		FolderGrant grant = new FolderGrant();
		grant.setName(folder.getName());
		folder.getEntries().add(grant);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> args[0]);

		String html = folder.renderHtml(response);

		assertFalse(html, html.contains("<"));
	}
}
