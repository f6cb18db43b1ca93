package com.velronia.wefmanager.actions2;

import com.velronia.sradef.Launcher;
import com.velronia.core.synaman.sender.SenderStatus;
import com.velronia.core.synaman.sender.SynaManSender;
import com.velronia.core.synaman.sender.SenderResult;
import com.velronia.http.HttpFetcher;
import com.velronia.fileops.FileInspector;

import java.io.File;
import java.io.IOException;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

import unnamed.StringDecoder;

public class FileManagerTest 
{
	private void testErrorResult (){
		SynaManSender sender = new SynaManSender();
		File f = new File (StringDecoder.j(""));
		SenderResult result = sender.send(StringDecoder.j(""), f, StringDecoder.j(""), null, null);
		Assert.assertEquals (SenderStatus.ERROR, result.getStatus());
		
		System.out.println (result.getMessage());
	}
	
	@Test
	public void testAll (){
		testCopyFile ();
		testSaveFile ();
		testHttpFetch ();
		testErrorResult ();
		testInvalidFile ();
	}
	
	@After
	public void tearDown() throws Exception {
	}

	private void testInvalidFile() {
		SynaManSender sender = new SynaManSender();
		File f = new File(StringDecoder.j(""));
		SenderResult result = sender.send(StringDecoder.j(""), f, StringDecoder.j(""), null, null);
		Assert.assertEquals (SenderStatus.ERROR, result.getStatus());
	}
	
	@Before
	public void setUp() throws Exception {
		Launcher.main(new String[]{});
	}

	private void testHttpFetch()
	{
		HttpFetcher helper = new HttpFetcher ();
		try {
			String res = helper.fetchText(StringDecoder.j(""), 30000);
			System.out.println (res);
		} catch (IOException e) {
			Assert.fail (e.getMessage());
			return;
		}
	}

	private void testCopyFile() {
		SynaManSender sender = new SynaManSender();
		File f = new File (StringDecoder.j(""));
		SenderResult result = sender.send(StringDecoder.j(""), f, StringDecoder.j(""), null, null);
		Assert.assertEquals (SenderStatus.SUCCESS, result.getStatus());
		Assert.assertTrue (result.getMinEmailSize() > 0);
		
		File source = result.getFile();
		File destine = new File (StringDecoder.j(""));
		
		FileInspector.selectImplementation().copyFile(source, destine);
		
		// Send a second file
		sender = new SynaManSender();
		f = new File (StringDecoder.j(""));
		result = sender.send(StringDecoder.j(""), f, StringDecoder.j(""), null, null);
		Assert.assertEquals (SenderStatus.SUCCESS, result.getStatus());
		Assert.assertTrue (result.getMinEmailSize() > 0);

		source = result.getFile();
		destine = new File (StringDecoder.j(""));
		
		FileInspector.selectImplementation().copyFile(source, destine);
	}

	private void testSaveFile() 
	{
		SynaManSender sender = new SynaManSender();
		File f = new File (StringDecoder.j(""));
		SenderResult result = sender.send(StringDecoder.j(""), f, StringDecoder.j(""), null, null);
		Assert.assertEquals (SenderStatus.SUCCESS, result.getStatus());
		Assert.assertTrue (result.getMinEmailSize() > 0);
		
		File source = result.getFile();
		File destine = new File (StringDecoder.j(""));
		
		FileInspector.selectImplementation().copyFile(source, destine);
	}
}
