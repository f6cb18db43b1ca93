/*
 * JUnit tests for path handling and a UDP transfer round trip. testFileParents checks
 * File.getParentFile on fixed paths. testDownload starts a real UdpServer with FileResolver
 * installed and drives a FileTransferClient against it, so it needs the configured port to be
 * free.
 */
package com.velronia.wefmanager.transfer;

import com.velronia.commons.app.ArbitraryFile;
import com.velronia.util.FileUtils2;
import com.velronia.util.HashUtil;
import com.velronia.sradef.config.ServerSettings;
import com.velronia.transfer.BlockTransferServer;
import com.velronia.transfer.FileTransferClient;
import com.velronia.transfer.SlotManager;
import com.velronia.transfer.TransferException;
import com.velronia.transfer.UdpServer;
import com.velronia.wefmanager.client.TransferProgress;

import java.io.File;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

import unnamed.StringDecoder;

public class TransferTest {

	/**
	 * Only the first path is asserted to have no parent. The others call getParentFile().getPath()
	 * directly, so a path without a parent throws NullPointerException and fails the test.
	 */
	@Test
	public void testFileParents() {
		File file = new File(StringDecoder.decode(""));
		Assert.assertNull(file.getParentFile());

		file = new File(StringDecoder.decode(""));
		System.out.println(StringDecoder.decode("") + file.getParentFile().getPath());

		file = new File(StringDecoder.decode(""));
		System.out.println(StringDecoder.decode("") + file.getParentFile().getPath());

		file = new File(StringDecoder.decode(""));
		System.out.println(StringDecoder.decode("") + file.getParentFile().getPath());

		String hash = HashUtil.hashUtf8(StringDecoder.decode(""));
		System.out.println(hash);

	}

	@Test
	public void testDownload() {

		System.setProperty(StringDecoder.decode(""), StringDecoder.decode(""));

		File sourceFile = new File(StringDecoder.decode(""), StringDecoder.decode(""));
		String targetPath = StringDecoder.decode("");

		// The source file is generated only when absent, so later runs reuse it. If it cannot be
		// created, the test fails.
		if (sourceFile.exists() == false) {
			try {
				ArbitraryFile.createFile(sourceFile.getAbsolutePath(), 30.0, false);
			} catch (IOException ex) {
				Assert.fail(StringDecoder.decode(""));
			}

		}

		SlotManager.getInstance().setPathResolver(new FileResolver());
		UdpServer connection = new UdpServer(ServerSettings.getInstance().getInt("", 21000), new BlockTransferServer());

		try {
			connection.start(true);

			// First test uploading a file
			File targetFile = new File(targetPath);
			// Removing any earlier target first means the assertTrue below passes only if this
			// upload created the file.
			if (targetFile.exists()) {
				targetFile.delete();
			}

			FileTransferClient client = new FileTransferClient("", ServerSettings.getInstance().getInt("", 21000));
			TransferProgress progressRecorder = new TransferProgress(true, null, null, null);
			client.upload(progressRecorder, sourceFile, StringDecoder.decode(""), "", StringDecoder.decode(""));
			Assert.assertTrue(targetFile.exists());

			// The second upload is expected to be rejected
			client.upload(new TransferProgress(true, null, null, null), sourceFile, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""));
			// This line is reached only if the second upload returns normally. The AssertionError
			// from Assert.fail is caught by neither handler, so the test fails. The expected
			// TransferException is swallowed, and an IOException is only printed.
			Assert.fail(StringDecoder.decode(""));

		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (TransferException e) {
		} finally {
			connection.close();
		}

	}

}
