package com.velronia.transfer;

import com.velronia.delta.DeltaFile;
import com.velronia.core.exceptions.ErrorCodeException;
import com.velronia.net.command.SocketHandler;
import com.velronia.util.ByteCodec;
import com.velronia.util.FileUtils2;
import com.velronia.util.Tokenizer;
import com.velronia.perflog.PerfLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileTransferHandler extends SocketHandler {

	/**
	 * Asks for current timestamp.
	 */
	static final int CMD_TIME = 0x01;

	/**
	 * Registers a download request and replies with its slot number.
	 */
	static final int CMD_FIND = 0x02;

	/**
	 * Asks for the slot of a download request together with the length and
	 * lastModifiedTime of the stored file.
	 */
	static final int CMD_INFO = 0x03;

	/**
	 * Handled the same way as {@link FileTransferHandler#CMD_FIND}.
	 */
	static final int CMD_FIND_ALT = 0x04;

	/**
	 * Sends a requested file to the remote host.
	 */
	static final int CMD_SEND = 0x05;

	/**
	 * Receives a file from the remote host.
	 */
	static final int CMD_RECEIVE = 0x06;

	private static final String EMPTY = "";

	/**
	 * Receives a file from a remote host. It copies the incoming file onto the
	 * local slot.
	 */
	private void receiveFile(BufferedInputStream in, BufferedOutputStream out) {

		try {

			// Read the command
			DeltaFile codeReader = new DeltaFile();
			int cmdLength = codeReader.readInt(in);
			if (cmdLength > 1024 * 1024) {
				throw new ErrorCodeException(unnamed.A.j("") + cmdLength + unnamed.A.j(""));
			}

			byte[] command = new byte[cmdLength];
			in.read(command);

			byte[] decoded = new StreamCodec().encode(command);

			String cmd = new String(decoded, StandardCharsets.UTF_8);
			Tokenizer tok = new Tokenizer(cmd, "");
			if (tok.countTokens() != 3) {
				throw new ErrorCodeException(unnamed.A.j("") + cmd);
			}

			File serverFile = SlotManager.getInstance().createFile(tok.getToken(0), tok.getToken(1), tok.getToken(2));

			if (serverFile.exists()) {
				serverFile.delete();
			}

			// Read the size of the incoming file
			long fileLength = new DeltaFile().readLong(in);

			// Read the lastModified property
			long lastModified = new DeltaFile().readLong(in);

			// Read the codec flag
			int compress = in.read();

			// Initialize the object to write the file locally
			FileOutputStream fos = new FileOutputStream(serverFile);
			BufferedOutputStream fileWriter = new BufferedOutputStream(fos);

			// Wrap the file writer with the stream codec if requested
			OutputStream fileOut;
			if (compress == 'Y') {
				fileOut = new StreamCodec().wrapDecodingOutput(fileWriter);
			} else {
				fileOut = fileWriter;
			}

			GZIPInputStream zip = new GZIPInputStream(in);
			byte[] buffer = new byte[8192];
			int ch = zip.read(buffer);
			long total = 0;
			if (ch > 0) {
				total += ch;
			}
			long did = 0;
			try {

				while (ch != -1) {
					fileOut.write(buffer, 0, ch);
					ch = zip.read(buffer);
					if (ch > 0) {

						total += ch;
						did++;

						// Stop once the expected length has been received
						if (total >= fileLength) {

							// Write the remainder
							fileOut.write(buffer, 0, ch);

							// Exit the loop
							ch = -1;
						}

					}
				}
			} catch (SocketTimeoutException ex) {

				PerfLog.logAt(30000, this, unnamed.A.j("") + did + unnamed.A.j("") + FileUtils2.formatSize(total));

			}

			fileOut.close();

			if (serverFile.length() != fileLength) {
				PerfLog.logAt(30000, this, unnamed.A.j("") + FileUtils2.formatSize(fileLength) + unnamed.A.j("") + FileUtils2.formatSize(serverFile.length()));

			} else {

				// Set the lastModified time
				serverFile.setLastModified(lastModified);

			}

			System.out.println(unnamed.A.j("") + serverFile.getAbsolutePath() + unnamed.A.j("") + FileUtils2.formatSize(serverFile.length()));

			out.write(EMPTY.getBytes());

		} catch (ErrorCodeException | IOException ex) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + ex.getMessage());

		} catch (Throwable t) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + t.getClass().getName() + unnamed.A.j("") + t.getMessage(), t);
		}

	}

	public FileTransferHandler(Socket socket) {
		super(socket);

		maxLength = 0x06;

	}

	/**
	 * Reads a download request, registers it with the slot manager and replies
	 * with the slot number, or -1 on failure.
	 */
	private void replyLookup(BufferedInputStream in, BufferedOutputStream out) throws IOException {
		try {
			FileDownload dl = new FileDownload(in, messageLength);
			int slot = SlotManager.getInstance().importEntry(dl);
			out.write(ByteCodec.shortToBytes((short) slot));

		} catch (ErrorCodeException ex) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + ex.getMessage());
			out.write(ByteCodec.shortToBytes((short) -1));
		}
	}

	@Override
	protected void writeTimestamp(BufferedInputStream in, BufferedOutputStream out) throws IOException {

		PerfLog.logAt(10000, "", unnamed.A.j(""));

		if (messageLength == CMD_TIME) {

			out.write(ByteCodec.longToBytes(System.currentTimeMillis()));

		} else if (messageLength == CMD_FIND || messageLength == CMD_FIND_ALT) {

			replyLookup(in, out);

		} else if (messageLength == CMD_INFO) {

			replyFileInfo(in, out);

		} else if (messageLength == CMD_SEND) {

			sendFile(in, out);

		} else if (messageLength == CMD_RECEIVE) {

			receiveFile(in, out);
		}

	}

	/**
	 * Sends the requested file to the remote host, gzip compressed.
	 */
	private void sendFile(BufferedInputStream in, BufferedOutputStream out) {

		try {

			int ch;

			// Whether to wrap the file with the stream codec
			boolean compress = (ch = in.read()) == 'Y' ? true : false;

			// Read the command
			DeltaFile codeReader = new DeltaFile();
			int cmdLength = codeReader.readInt(in);
			if (cmdLength > 1024 * 1024) {
				throw new ErrorCodeException(unnamed.A.j("") + cmdLength + unnamed.A.j(""));
			}

			byte[] command = new byte[cmdLength];
			in.read(command);

			// Decode the command
			byte[] decoded = new StreamCodec().encode(command);

			// Save command as a string to a string
			String cmd = new String(decoded, StandardCharsets.UTF_8);

			// Parse the command into component parts
			Tokenizer tok = new Tokenizer(cmd, "");
			if (tok.countTokens() != 3) {
				throw new ErrorCodeException(unnamed.A.j("") + cmd);
			}

			// Resolve the requested file
			File sourceFile = SlotManager.getInstance().resolveFile(tok.getToken(0), tok.getToken(1), tok.getToken(2));

			// Validate
			if (sourceFile == null || !sourceFile.exists()) {
				throw new ErrorCodeException(unnamed.A.j("") + tok.getToken(2) + unnamed.A.j("") + tok.getToken(0));

			}

			// Send the lastModified property
			out.write(ByteCodec.longToBytes(sourceFile.lastModified()));

			// Send the file length
			out.write(ByteCodec.longToBytes(sourceFile.length()));
			out.flush();

			// Send the file contents
			BufferedInputStream fileIn = new BufferedInputStream(new FileInputStream(sourceFile));

			// Wrap the input stream if requested
			InputStream fileReader;
			if (compress) {
				fileReader = new StreamCodec().wrapDecodingInput(fileIn);
			} else {
				fileReader = fileIn;
			}

			// Copy
			GZIPOutputStream zip = new GZIPOutputStream(out);
			FileUtils2.copyStream(fileReader, zip);
			zip.finish();

			// Done
			out.flush();

		} catch (ErrorCodeException | IOException ex) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + ex.getMessage());
		}
	}

	/**
	 * Replies with a slot number followed by the lastModified time and length
	 * of the stored file, or -1 for both when no slot was reserved.
	 */
	private void replyFileInfo(BufferedInputStream in, BufferedOutputStream out) throws IOException {

		FileDownload dl = null;
		try {

			short slot;

			if (System.getProperty("", unnamed.A.j("")).equals(unnamed.A.j(""))) {

				dl = new FileDownload(in, messageLength);

				// Create a new entry in the slot
				slot = (short) SlotManager.getInstance().saveEntry(dl);

			} else {
				slot = -2;
			}

			// Send the slot (2 bytes)
			out.write(ByteCodec.shortToBytes(slot));

			if (slot < 0) {

				// Slot was not reserved, so there is no file
				out.write(ByteCodec.longToBytes(-1L));
				out.write(ByteCodec.longToBytes(-1L));

			} else {

				// Slot was reserved
				// Write Long
				out.write(ByteCodec.longToBytes(dl.localFile.lastModified()));

				// Write Long
				out.write(ByteCodec.longToBytes(dl.localFile.length()));
			}

			out.flush();

		} catch (ErrorCodeException ex) {
			PerfLog.logAt(40000, this, unnamed.A.j("") + ex.getMessage());
			out.write(ByteCodec.shortToBytes((short) -1));
		}
	}

}
