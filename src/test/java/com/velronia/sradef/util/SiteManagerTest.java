package com.velronia.sradef.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

import com.velronia.sradef.db.BackupRecord;
import com.velronia.sradef.records.Backup;

/**
 * The first folder's pages keep their site as a db.BackupRecord (ServerRegistrar selects it,
 * PageEditor, PageRequestAction and TemplateAction read it back), the second folder's as a
 * records.Backup, both in the one session site that SiteManager holds.
 */
public class SiteManagerTest {

	private final Map<String, Object> sessionAttributes = new HashMap<String, Object>();

	private HttpServletRequest request() {
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpSession.class }, (proxy, method, args) -> {
					if (method.getName().equals("setAttribute")) {
						sessionAttributes.put((String) args[0], args[1]);
					} else if (method.getName().equals("getAttribute")) {
						return sessionAttributes.get(args[0]);
					}
					return null;
				});
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> method.getName().equals("getSession") ? session : null);
	}

	@Test
	public void aSiteSelectedAsTheFirstFoldersRecordIsTheSiteOfBothFolders() {
		HttpServletRequest request = request();
		BackupRecord selected = new BackupRecord();
		selected.setKey("shop");
		selected.setEmail("owner@example.org");
		selected.setDescription("A small shop");
		selected.setName("shoes, socks");
		selected.setNickname("");
		selected.setPendingDelete(true);

		SiteManager.getInstance().setSessionSite(request, selected);

		Backup site = SiteManager.getInstance().getSite(request);
		assertEquals("shop", site.getKey());
		assertEquals("owner@example.org", site.getEmail());
		assertTrue(SiteManager.getInstance().isSiteActive(request));

		BackupRecord current = SiteManager.getInstance().getCurrentSite(request);
		assertEquals("shop", current.getKey());
		assertEquals("owner@example.org", current.getEmail());
		assertEquals("A small shop", current.getDescription());
		assertEquals("shoes, socks", current.getName());
		assertEquals("", current.getNickname());
		assertTrue(current.isPendingDelete());
	}
}
