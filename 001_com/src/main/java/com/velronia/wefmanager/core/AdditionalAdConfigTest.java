package com.velronia.wefmanager.core;

import com.velronia.files.FileInfoTool;
import com.velronia.sradef.model.ServerSettings;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class AdditionalAdConfigTest {

	@Before
	public void setUp() throws Exception {

		File source = AdditionalAdConfig.configFile();
		File dst = new File(ServerSettings.getInstance().getConfigFilePath(), StringDecoder.decode(""));

		// Delete any existing backup file
		dst.delete();

		// Make a backup copy
		FileInfoTool.createOperations().copyContents(source, dst);

		// Warn if the config file is still present
		if (source.exists()) {
			System.out.println(StringDecoder.decode(""));
		}

	}

	@After
	public void tearDown() throws Exception {

		File source = AdditionalAdConfig.configFile();
		File dst = new File(ServerSettings.getInstance().getConfigFilePath(), StringDecoder.decode(""));

		// Delete the existing config file
		source.delete();

		// Restore the backup copy
		FileInfoTool.createOperations().copyContents(dst, source);

	}

	/**
	 * Test saving and loading one item into the AdditionalAD.xml file
	 */
	@Test
	public void testSaveAndLoad() {
		AdditionalAdConfig c = new AdditionalAdConfig();
		List list = c.loadEntries();

		TriggerSummary ts = new TriggerSummary();
		ts.path = "ForYourDomain.com";
		ts.title = "YourHostName";
		ts.flags = "";
		ts.argument = "";
		c.addEntry(ts);

		list = c.loadEntries();
		Assert.assertEquals(1L, list.size());

		// Now recreate a new item since the existing one has the data in
		// memory. We need to start from scratch.
		c = new AdditionalAdConfig();
		list = c.loadEntries();
		Assert.assertTrue(list.size() == 1);
		Assert.assertEquals("ForYourDomain.com", ((TriggerSummary) list.get(0)).path);
		Assert.assertEquals("YourHostName", ((TriggerSummary) list.get(0)).title);
		Assert.assertEquals("", ((TriggerSummary) list.get(0)).flags);
		Assert.assertEquals("", ((TriggerSummary) list.get(0)).argument);
	}
}
