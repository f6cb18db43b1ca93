package com.velronia.transfer;

import com.velronia.util.FileUtils2;
import com.velronia.util.TempFileManager;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

public class Launcher {

	/**
	 * Acts as a client. Resumes the given local file when it exists, otherwise
	 * downloads into a temporary file, and prints the time taken.
	 */
	private static void transfer(int portNumber, String remoteHost, String localFile, int pacingDelay, int pacingInterval, boolean resume) {
		FileTransferClient client = new FileTransferClient(remoteHost, portNumber);
		client.setPacing(pacingDelay, pacingInterval);
		try {

			if (localFile == null)
				return;

			if (resume) {
				File file = new File(localFile);
				if (file.exists()) {
					long now = System.currentTimeMillis();
					client.resumeDownload(new ProgressTracker(true), file, 1, 1L);

					System.out.println(unnamed.A.j("") + (System.currentTimeMillis() - now) + unnamed.A.j(""));

				} else {
					System.out.println(localFile + unnamed.A.j(""));
				}

			} else {
				// We create the target file name
				File targetFile = TempFileManager.getInstance().createTempFileNamed(unnamed.A.j(""));

				long now = System.currentTimeMillis();

				client.download(new ProgressTracker(true), targetFile, unnamed.A.j(""), unnamed.A.j(""), unnamed.A.j(""));
				System.out.println(unnamed.A.j("") + (System.currentTimeMillis() - now) + unnamed.A.j("") + targetFile);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends the specified file to the server and prints the time it took.
	 */
	private static void uploadTimed(int portNumber, String remoteHost, String localFile) {
		long now = System.currentTimeMillis();
		new TransferEndpoint().sendFile(remoteHost, portNumber, new File(localFile));
		System.out.println(unnamed.A.j("") + (System.currentTimeMillis() - now) + unnamed.A.j(""));
	}

	/**
	 * Start the endpoint; it prepares and starts listens for connections
	 */
	private static void serve(int portNumber) {
		new TransferEndpoint().serve(portNumber);
	}

	/**
	 * Interactive testing
	 */
	private static void runConsole(int portNumber) {

		try {
			BlockTransferServer handler = new BlockTransferServer();

			UdpServer svr = new UdpServer(portNumber, handler);
			svr.start(true);

			Scanner in = new Scanner(System.in);
			while (true) {
				String x = in.nextLine();
				if (x.equals(unnamed.A.j(""))) {
					System.exit(0);
				} else if (x.equals(unnamed.A.j(""))) {
					System.out.println(handler.listMissing((short) 0));
				} else if (x.equals(unnamed.A.j(""))) {
					System.out.println(handler.countMissing((short) 0));
				} else if (x.equals(unnamed.A.j(""))) {
					handler.toggleDebug();
					System.out.println(unnamed.A.j("") + (handler.debugEnabled ? unnamed.A.j("") : unnamed.A.j("")));
					
				} else if (x.equals(unnamed.A.j(""))) {
					File saveTo = TempFileManager.getInstance().createTempFile(unnamed.A.j(""), true);
					handler.saveBlock( saveTo, (short) 0);
					System.out.println(unnamed.A.j("") + saveTo.getAbsolutePath());
					
				} else if (FileUtils2.isNumeric(x)) {
					System.out.println(handler.getEntryText(Integer.parseInt(x), (short) 0));
				}
			}

		} catch (IOException ex) {
			ex.printStackTrace();
			System.exit(1);
		}

	}

	/**
	 * Prints the accepted command line arguments
	 */
	private static void printUsage() {
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
		System.out.println();
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
		System.out.println();
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
		System.out.println(unnamed.A.j(""));
	}

	/**
	 * Entry point. Parses the command line and runs the selected mode.
	 */
	public static void main(String[] args) {

		boolean serve = false;
		boolean console = true;
		int port = 31000;

		String remoteHost = "";
		String localFile = null;

		int pacingDelay = 0;
		int pacingInterval = 100;

		boolean resume = true;

		// Process console arguments
		int index = 0;
		while (index < args.length) {

			if (args[index].equals(unnamed.A.j(""))) {
				console = true;

			} else if (args[index].equals(unnamed.A.j(""))) {
				console = false;

			} else if (args[index].equals(unnamed.A.j(""))) {
				index++;
				port = Integer.parseInt(args[index]);

			} else if (args[index].equals(unnamed.A.j(""))) {
				index++;
				remoteHost = args[index];
			} else if (args[index].equals(unnamed.A.j(""))) {
				index++;
				localFile = args[index];
			} else if (args[index].equals(unnamed.A.j(""))) {
				index++;
				pacingDelay = Integer.parseInt(args[index]);
			} else if (args[index].equals(unnamed.A.j(""))) {
				index++;
				pacingInterval = Integer.parseInt(args[index]);
			} else if (args[index].equals(unnamed.A.j(""))) {
				serve = true;
			} else if (args[index].equals(unnamed.A.j(""))) {
				index++;
				resume = args[index].equalsIgnoreCase(unnamed.A.j(""));
			} else if (args[index].equals(unnamed.A.j(""))) {
				printUsage();
				return;
			}

			index++;
		}

		if (!console) {

			if (serve) {
				// Write file
				uploadTimed(port, remoteHost, localFile);
			} else {
				transfer(port, remoteHost, localFile, pacingDelay, pacingInterval, resume);
			}

		} else {

			if (serve) {

				// Start the endpoint...
				serve(port);
			} else {

				runConsole(port);
			}
		}
	}

}
