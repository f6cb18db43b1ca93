package com.velronia.lookup;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Hashtable;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.velronia.codes.PropertiesReader;
import com.velronia.codes.PropertiesWriter;

/**
 * The map that getChildAttributes reads: one entry per child element, its attribute of the given name the key and its
 * text the value, as LicenseWriter.setChildAttributes writes it.
 */
public class XmlSettingsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void everyChildElementGivesItsOwnEntry() throws Exception {
		String xml = "<UserFlagsData><Users><Flags Flags=\"alice\">1</Flags><Flags Flags=\"bob\">2</Flags></Users></UserFlagsData>";
		Map<String, String> expected = new Hashtable<String, String>();
		expected.put("alice", "1");
		expected.put("bob", "2");
		assertEquals(expected, read(xml).getChildAttributes("Users", "Flags"));

		LicenseWriter writer = new LicenseWriter("UserFlagsData");
		writer.setChildAttributes("Users", "Flags", expected);
		assertEquals(expected, read(writer.getLicense()).getChildAttributes("Users", "Flags"));
	}

	/** The same in the twins PropertiesWriter.addMapElements and PropertiesReader.readMap. */
	@Test
	public void twinReadsEveryChildElementAsItsOwnEntry() throws Exception {
		Map<String, String> expected = new Hashtable<String, String>();
		expected.put("alice", "1");
		expected.put("bob", "2");
		PropertiesWriter writer = new PropertiesWriter("UserFlagsData");
		writer.addMapElements("Users", "Flags", expected);
		File file = folder.newFile();
		writer.save(file);
		assertEquals(expected, new PropertiesReader(file).readMap("Users", "Flags"));
	}

	private static XmlSettings read(String xml) throws Exception {
		return new XmlSettings(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}
}
