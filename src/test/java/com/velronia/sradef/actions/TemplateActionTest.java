package com.velronia.sradef.actions;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Test;

import com.velronia.sradef.records.Backup;

/**
 * Before a site gets a new template, TemplateAction deletes the resource files that the old template
 * listed in the site's folder under htdocs/webapps/ROOT; the site's folder is its path (the session
 * site's key), not the host the request came to.
 */
public class TemplateActionTest {

	private final File htdocs = new File("htdocs");
	private final boolean htdocsWasThere = htdocs.exists();
	private final File siteDir = new File("htdocs/webapps/ROOT/templateactiontest");

	@After
	public void removeTheSite() throws Exception {
		Files.walk((htdocsWasThere ? siteDir : htdocs).toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	@Test
	public void deletesTheOldTemplatesResourcesInTheSitesFolder() throws Exception {
		File resource = new File(siteDir, "resources/old.css");
		resource.getParentFile().mkdirs();
		Files.write(resource.toPath(), "a".getBytes());
		Files.write(new File(siteDir, "TemplateResources.txt").toPath(), Collections.singletonList("old.css"));

		final Backup site = new Backup();
		site.setKey("templateactiontest");
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpSession.class }, (p, m, a) -> m.getName().equals("getAttribute") ? site : null);
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getSession": return session;
					case "getHeader": return "shop.example:8080";
					case "isSecure": return Boolean.FALSE;
					default: return null;
					}
				});
		TemplateAction action = new TemplateAction();
		action.setRequest(request);
		assertTrue(resource.exists());
		action.sendNotifications();
		assertFalse(resource.exists());
	}
}
