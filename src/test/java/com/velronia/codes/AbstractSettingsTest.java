package com.velronia.codes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AbstractSettingsTest {

	private File writeSample() throws Exception {
		AbstractSettings out = new AbstractSettings();
		out.newDocument();
		Element root = out.document.createElement("Config");
		out.document.appendChild(root);
		out.addSetting(root, "Port", "4401", 1);
		Element users = out.addChild(root, "Users", "");
		Element user = out.document.createElement("User");
		users.appendChild(user);
		out.setAttribute(user, "Name", "ann");
		out.putValue(user, "Level", "3");
		users.appendChild(out.appendEntries(users, Arrays.asList(new MapEntry("k", "v", true))));
		File file = File.createTempFile("settings", ".xml");
		file.deleteOnExit();
		assertTrue(out.save(file));
		return file;
	}

	@Test
	public void savedSettingsReadBack() throws Exception {
		AbstractSettings in = new AbstractSettings();
		assertTrue(in.load(writeSample()));
		assertEquals(4401, in.readInt("Port", 0));
		assertEquals(7, in.readInt("Missing", 7));
		assertEquals("", in.readString("Missing"));

		Node user = in.findNode("User", 3);
		assertNotNull(user);
		assertEquals("ann", in.getAttribute(user, "Name"));
		assertEquals(3, in.getIntAttribute(user, "Level", 0));
		assertEquals("d", in.getChildValue(user, "Missing", "d"));

		List<MapEntry> entries = in.parseEntries(in.findNode("Users", 2));
		assertEquals(1, entries.size());
		assertEquals("k", entries.get(0).getKey());
		assertEquals("v", entries.get(0).getValue());
		assertTrue(entries.get(0).isFlag());
	}

	@Test
	public void findNodeKeepsToTheDepthAndTakesAPath() throws Exception {
		AbstractSettings in = new AbstractSettings();
		assertTrue(in.load(writeSample()));
		assertNull(in.findNode("User", 2));
		assertNotNull(in.findNode("Config/Users/User", 0));
	}

	@Test
	public void aMissingFileDoesNotLoad() throws Exception {
		File none = new File(writeSample().getPath() + ".none");
		assertFalse(new AbstractSettings().load(none));
		assertFalse(new AbstractSettings().loadDocument(none.getPath()));
	}
}
