package com.velronia.wefmanager.cache;

import static org.junit.Assert.assertFalse;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * The grant table of a user (toHtml) writes the user's name and the granted mount point's name as text.
 */
public class ArchiveFolderHtmlTest {

	@Test
	public void markupInAUserOrMountPointNameIsNotWrittenAsMarkup() {
		ArchiveFolder folder = new ArchiveFolder();
		folder.setName("<b>ann</b>");
		// the mount point's name as the registry gives it for the grant
		UserFlags grant = new UserFlags() {
			public String getDescription() {
				return "<b>Reports</b>";
			}
		};
		folder.getEntries().add(grant);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> args[0]);

		String html = folder.toHtml(response);

		assertFalse(html, html.contains("<"));
	}
}
