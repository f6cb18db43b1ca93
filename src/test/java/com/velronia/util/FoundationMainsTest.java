package com.velronia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.velronia.JobProcess;

/**
 * Runs the command-line jobs of com.velronia.util as a user does: each main in its own JVM, in an empty
 * working directory. Most of them stop where a hidden (empty) string names a key, a file or a command;
 * those tests assert where they stop.
 */
public class FoundationMainsTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Runs the main in the empty working directory and returns its standard output and error. */
	private String run(Class<?> main, String... args) throws Exception {
		return JobProcess.runIn(dir.getRoot(), main, args).output;
	}

	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** Starts a listening main on a free loopback port, sends one line and returns what the server printed. */
	private String serveOneLine(Class<?> main, String line) throws Exception {
		int port = freePort();
		JobProcess.Started server = JobProcess.start(dir.getRoot(), "", main, String.valueOf(port));
		try {
			Socket s = null;
			for (int i = 0; i < 100 && s == null; i++) {
				try {
					s = new Socket("127.0.0.1", port);
				} catch (java.net.ConnectException e) {
					Thread.sleep(100);
				}
			}
			s.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.US_ASCII));
			s.close();
			return server.await(line, 5000);
		} finally {
			server.stop();
		}
	}

	@Test
	public void ringBufferKeepsTheLastTenOfTwelve() throws Exception {
		String out = run(RingBuffer.class);
		assertTrue(out, out.startsWith("03\n14\n25\n36\n47\n58\n69\n710\n811\n912\n"));
	}

	@Test
	public void circularBufferKeepsTheLastTenOfTwelve() throws Exception {
		String out = run(CircularBuffer.class);
		assertTrue(out, out.startsWith("03\n14\n25\n36\n47\n58\n69\n710\n811\n912\n"));
	}

	@Test
	public void rotatingTokenPickerCountsItsThreeRounds() throws Exception {
		assertEquals("0 1 2 3 4 5 0 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 0 1 2 3 4",
				run(RotatingTokenPicker.class).trim().replace('\n', ' '));
	}

	@Test
	public void roundRobinSplitterCountsItsThreeRounds() throws Exception {
		assertEquals("0 1 2 3 4 5 0 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 0 1 2 3 4",
				run(RoundRobinSplitter.class).trim().replace('\n', ' '));
	}

	@Test
	public void quotedPrintableDecodesTheFileInPlace() throws Exception {
		File f = dir.newFile("q.txt");
		Files.write(f.toPath(), "caf=C3=A9 =3D x".getBytes(StandardCharsets.US_ASCII));
		run(QuotedPrintable.class, "", f.getPath());
		assertArrayEquals("caf\u00e9 = x".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(f.toPath()));
	}

	@Test
	public void quotedPrintableCodecDecodesTheFileInPlace() throws Exception {
		File f = dir.newFile("q.txt");
		Files.write(f.toPath(), "caf=C3=A9 =3D x".getBytes(StandardCharsets.US_ASCII));
		run(QuotedPrintableCodec.class, "", f.getPath());
		assertArrayEquals("caf\u00e9 = x".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(f.toPath()));
	}

	@Test
	public void fileTailReaderReportsItsUnnamedFileAsMissing() throws Exception {
		String out = run(FileTailReader.class);
		assertTrue(out, out.contains(dir.getRoot().getCanonicalPath()));
	}

	@Test
	public void encryptorsStopAtTheEmptyKey() throws Exception {
		assertTrue(run(FileEncryptor.class).contains("IllegalArgumentException: Empty key"));
		assertTrue(run(BlowfishCrypter.class).contains("IllegalArgumentException: Empty key"));
	}

	@Test
	public void commandRunnersStopAtTheEmptyCommand() throws Exception {
		assertTrue(run(CommandRunner.class).contains("IllegalArgumentException: Empty command"));
		assertTrue(run(CommandOutputReader.class).contains("IllegalArgumentException: Empty command"));
	}

	@Test
	public void jobsReadingAnUnnamedPropertyStopThere() throws Exception {
		for (Class<?> c : new Class<?>[] { FileFinder.class, FileLocker.class, NetworkUtils.class, NetworkAddresses.class,
				ProcessRunner.class, SingleInstanceLock.class, HtmlAttributeExtractor.class,
				HtmlAttributeScanner.class }) {
			String out = run(c);
			assertTrue(c.getName() + ": " + out, out.contains("key can't be empty"));
		}
	}

	@Test
	public void countersStopWhenTheLoggerReadsAnUnnamedProperty() throws Exception {
		assertTrue(run(HitCounter.class).contains("key can't be empty"));
		assertTrue(run(CounterStore.class).contains("key can't be empty"));
	}

	@Test
	public void base64EncodersStopAtTheirEmptyCodeTable() throws Exception {
		File f = dir.newFile("b.txt");
		Files.write(f.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
		assertTrue(run(ByteEncoder.class, f.getPath()).contains("ArrayIndexOutOfBoundsException"));
		assertTrue(run(Base64Files.class, f.getPath()).contains("ArrayIndexOutOfBoundsException"));
		assertEquals("abc", new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII));
	}

	@Test
	public void bannersStopAtTheirTooShortTempFilePrefix() throws Exception {
		assertTrue(run(AsciiTextBanner.class).contains("too short"));
		assertTrue(run(TextRenderer.class).contains("too short"));
	}

	@Test
	public void requestDumpServerPrintsWhatItReceives() throws Exception {
		assertTrue(serveOneLine(RequestDumpServer.class, "GET /dump HTTP/1.0").contains("GET /dump HTTP/1.0"));
		assertTrue(run(RequestDumpServer.class, "no-port").contains("NumberFormatException"));
	}

	@Test
	public void echoServerPrintsWhatItReceives() throws Exception {
		assertTrue(serveOneLine(EchoServer.class, "hello echo").contains("hello echo"));
		assertTrue(run(EchoServer.class, "no-port").contains("NumberFormatException"));
	}

	@Test
	public void diskBenchmarksReportTheirThroughput() throws Exception {
		assertTrue(run(DiskBenchmark.class).trim().endsWith("MB"));
		assertTrue(run(DiskSpeedTester.class).trim().endsWith("MB"));
	}

	@Test
	public void toolsWithUnnamedOptionsOnlyPrintTheirUsage() throws Exception {
		for (Class<?> c : new Class<?>[] { FileCipher.class, ZipArchive.class, ZipArchiver.class, FileUtils.class }) {
			String out = run(c, "-x", "y");
			assertEquals(c.getName() + ": " + out, "", out.trim());
		}
		assertEquals("", run(ZipArchive2.class).trim());
		assertFalse(new File(dir.getRoot(), "y").exists());
	}

	@Test
	public void encryptorsNameTheUnknownOption() throws Exception {
		assertEquals("a", run(FileEncryptor3.class, "a", "b", "c").trim());
		assertEquals("a", run(FileEncryptor2.class, "a", "b").trim());
		assertEquals("-x", run(FileCipher2.class, "-x", "y").trim());
	}

	@Test
	public void socketClientSendsACommandAndReadsTheReply() throws Exception {
		final ServerSocket server = new ServerSocket(0);
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					Socket s = server.accept();
					byte[] b = new byte[64];
					int n = s.getInputStream().read(b);
					s.getOutputStream().write(("re:" + new String(b, 0, n, StandardCharsets.US_ASCII)).getBytes(StandardCharsets.US_ASCII));
					s.close();
				} catch (Exception e) {
					// test fails on the reply
				}
			}
		};
		t.start();
		String reply = new SocketClient().sendCommand(java.net.InetAddress.getLoopbackAddress(), server.getLocalPort(), "PING");
		server.close();
		assertTrue(reply, reply.startsWith("re:PING"));
	}
}
