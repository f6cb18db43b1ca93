/*
 * Checks that a host added through AdditionalAdConfig is written to its config file and read back
 * by a new instance; the before and after hooks back up and restore that file around each test.
 */
package com.velronia.wefmanager.support;

import com.velronia.fileops.FileInspector;
import com.velronia.sradef.config.ServerConfig;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class HostStoreTest {
	
	@Test
	public void testPersistsHost() {
		AdditionalAdConfig instance = new AdditionalAdConfig();
		instance.loadEntries();
		
		HostConfig host = new HostConfig();
		host.domain = "ForYourDomain.com";
		host.hostName = "YourHostName";
		host.username = "";
		host.password = "";
		instance.addEntry(host);
		
		List<HostConfig> ffList = instance.loadEntries();
		// Exactly one entry is expected, so the config must hold no hosts when the test starts.
		Assert.assertEquals(1L, ffList.size());
		
		// A second instance reads the entries again, and all four fields must match what was set.
		instance = new AdditionalAdConfig();
		List<HostConfig>list = instance.loadEntries();
		Assert.assertTrue(list.size() == 1);
		
		Assert.assertEquals("ForYourDomain.com", list.get(0).domain);
		Assert.assertEquals("YourHostName", list.get(0).hostName);
		Assert.assertEquals("", list.get(0).username);
		Assert.assertEquals("", list.get(0).password);
	}
	
	@After
	public void cleanup() throws Exception {
		File con = AdditionalAdConfig.getConfigFile();
		File bk = new File(ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode(""));
		con.delete();
		FileInspector.selectImplementation().copyFile(bk, con);
	}
	/**
	 * Deletes any old backup before copying the live config into it, so cleanup restores the copy
	 * taken for this run.
	 */
	@Before
	public void prepareFile() throws Exception {
		File con = AdditionalAdConfig.getConfigFile();
		File bk = new File(ServerConfig.getInstance().getHomeWithSeparator(), StringDecoder.decode(""));
		bk.delete();
		FileInspector.selectImplementation().copyFile(con, bk);
		if (con.exists()) {
			System.out.println(StringDecoder.decode(""));
		}
	}
}
