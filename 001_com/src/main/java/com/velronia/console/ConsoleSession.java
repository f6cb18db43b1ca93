/*
 * Runs a line-based diagnostic console over one accepted socket, on a thread of its own. run2
 * starts a thread that calls handleConnection, which wraps the socket streams and passes them to
 * processCommands. That loop sends a status report, prompts, reads a line and compares it with
 * fixed command strings to pick status, close, thread dump, garbage collection, shutdown or info.
 * Other lines go to the handleLine hook, and a blank line repeats the last command through
 * expandCommand. The closed flag and the socket field are shared between the loop and
 * closeSession.
 */
package com.velronia.console;

import com.velronia.callbacks.Action;
import com.velronia.util.FileUtils;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkUtils;
import com.velronia.util.PlatformInfo;
import com.velronia.util.TempFileManager;
import com.velronia.util.ThreadDump;
import com.velronia.core.log.Logger2;

import unnamed.StringDecoder;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Enumeration;

public class ConsoleSession implements Action {

	/**
	 * Set by closeSession and checked at the top of each loop pass, so the loop stops once the
	 * session is shut.
	 */
	protected boolean closed;

	protected static final String empty = "";
	
	protected Socket socket;

	/**
	 * Static, so it is taken once when the class loads, not per session; sendStatus reports it as
	 * the start time.
	 */
	public static final long startTime = System.currentTimeMillis();

	protected static final String prompt = empty;

	/**
	 * Hook for subclasses: true tells processCommands the line was handled, false makes it echo
	 * the line back. The base class handles no line.
	 */
	protected boolean handleLine(String line, BufferedReader in, OutputStream out) throws IOException{
		return false;
	}
	
	@Override
	public void run2() {
		
		// The session runs on a new thread so that run2 returns at once while the blocking reads
		// happen there.
		Runnable o = new Runnable() {
			@Override
			public void run() {
				handleConnection();				
			}

		};
		
		(new Thread(o)).start();

	}
	
	/**
	 * Possibly non-IP address
	 */
	protected String getRemoteAddress(){
		
		// Gives null once closeSession has cleared the socket, or when getRemoteSocketAddress has
		// no address.
		if (socket == null){
			return null;
		}
		
		SocketAddress r;
		
		if ((r = socket.getRemoteSocketAddress()) == null){
			return null;
		}else{
			if (r instanceof InetSocketAddress){
				return ((InetSocketAddress)r).getAddress().getHostAddress();
			}else{
				return r.toString();
			}
		}
	}
	
	protected void sendFile(OutputStream out, String in) throws IOException{
	
		File file;
		String temp;
		
		// Only a client that NetworkUtils treats as local gets an answer; any other client gets an
		// empty write.
		if (!NetworkUtils.isLocalAddress(getRemoteAddress())){
			out.write(empty.getBytes());
			out.flush();
			return;
		}
		
		// The first four characters are a command prefix, so a line of four or fewer holds no
		// path; for longer lines substring(4).trim() is the path, e.g. "xxxx /tmp/a" gives
		// "/tmp/a".
		if (in != null && in.length() <= 4){
			out.write(empty.getBytes());
			out.flush();
		}else if (!((file = new File(in.substring(4).trim())).exists())){
			out.write(StringDecoder.decode("").getBytes());
			out.flush();
		}else if (file.isFile()){
			temp = StringDecoder.decode("") + file.getAbsolutePath() + StringDecoder.decode(""); 			
			out.write(temp.getBytes());
			
			// The time is padded to 23 characters and the size to 16 so that rows line up in
			// columns.
			temp = FileUtils2.pad(FileUtils2.formatTime(file.lastModified()), 23, ' ') + StringDecoder.decode("") + 
			FileUtils2.pad(FileUtils2.formatSize(file.length()), 16, ' ') + StringDecoder.decode("") +
			file.getName() + "\r\n";
			out.write(temp.getBytes());
			// checkReadable appends the IOException message to msg when a test read fails.
			StringBuffer msg = new StringBuffer();
			if (!file.canRead()){
				temp = temp + StringDecoder.decode("");
			}else if (!(checkReadable(file, msg))){
				temp = temp + StringDecoder.decode("") + msg.toString() + "\r\n";
			}
			out.flush();
		}else{
			FileUtils.writeListing(file, out);
		}
		
	}

	protected void processCommands(BufferedReader in, OutputStream out){
		
		// last holds the previous command so that a blank line can repeat it.
		String line, last = empty;
		
		sendStatus(out);
		
		while (true) {
			
			if (closed){
				return;
			}
			
			try {
				// A failed prompt write means the client is gone, so the session is closed.
				out.write(StringDecoder.decode("").getBytes());
				out.flush();
			} catch (IOException ioe) {
				closeSession(in, out);
				return;
			}
			
			try {

				// readLine gives null at end of stream, once the client has closed its side.
				if ((line = in.readLine()) == null){ // No more...
					closeSession(in, out);
					return;
				}

				// A blank line becomes expandCommand(last), or empty if there was no last command;
				// empty shows status, and in the base class expandCommand always returns empty.
				if (line.trim().length() == 0){
					
					if (last.equals(empty)){
						line = empty;
					}else{
						line = expandCommand(last);
					}
				}			

				// Stored after expansion, so a repeated command can be repeated again.
				last = line; // for next time
								
				if (line.equals(empty)){				
					sendStatus(out);
				}else if (line.equals(StringDecoder.decode(""))){
					closeSession(in, out);
					return;
				}else if (line.equals(StringDecoder.decode(""))) {
					sendVersion(out);
					return;
				} else if (line.equals(StringDecoder.decode(""))) {
					runGc(out);
				}else if (line.equals(StringDecoder.decode(""))) {
					// shutdown exits only for a local client; otherwise the loop goes on.
					shutdown(out);
				}else if (line.equals(StringDecoder.decode(""))) {
					sendInfo(out);
				}else if (handleLine(line, in, out)){
					// OK. This is handled in the call back routine
				}else{
					// A line that matches no command is echoed back with a fixed suffix.
					out.write((line + StringDecoder.decode("")).getBytes());
					out.flush();
				}
				
			} catch (IOException ioe) {
				closeSession(in, out);
				return;
			}

		}

	}
	/**
	 * Reads one byte to test real read access beyond canRead; an empty file still passes, since
	 * read just returns -1.
	 */
	protected boolean checkReadable(File file, StringBuffer out) throws IOException{
	
		try{	
						
			FileInputStream fis = new FileInputStream(file); 
			fis.read();        
	        fis.close(); 			        
		}catch(IOException io){
			out.append(io.getMessage() + "\r\n");
			return false;
		}
		return true;
	}

	protected void sendProperties(OutputStream out, String input) throws IOException{

		
		// With a name after the prefix, only that property is reported, or a not-found line;
		// otherwise every property is listed.
		if (input.length() > 4){
			
			String name = input.substring(4).trim();
			String value = System.getProperty(name);
			
			if (value == null){
				value = StringDecoder.decode("") + name + StringDecoder.decode("") + "\r\n";
			}else{
				value = name + StringDecoder.decode("") + value + "\r\n";
			}
			
			out.write(value.getBytes());
			out.flush();
			
			return;
		}		
		
		String str;
		Enumeration object = System.getProperties().keys();
		
		while(object.hasMoreElements()){
			
			str = object.nextElement().toString();
			// The default covers keys whose value is not a String, for which getProperty returns
			// null.
			String local = System.getProperty(str, StringDecoder.decode(""));
			local = str + StringDecoder.decode("") + local + "\r\n";
			out.write(local.getBytes());
				
		}		
		out.flush();
		
	}

	/**
	 * Writes the thread dump to a named temp file and sends the file's path instead of the dump.
	 */
	protected void sendDump(OutputStream out) throws IOException{
		
		File file = TempFileManager.getInstance().createTempFileNamed(StringDecoder.decode(""));
		FileOutputStream fos = new FileOutputStream(file);
		sendVersion(fos);
		fos.close();

		String str = StringDecoder.decode("") + file.getAbsolutePath();
		out.write(str.getBytes());
		out.flush();

	}
	
	
	/**
	 * Write errors are logged, not thrown, so that callers such as runGc carry on.
	 */
	protected void sendStatus(OutputStream out){
		
		StringBuffer status = new StringBuffer(512);
		String crlf = "\r\n";
		
		status.append(StringDecoder.decode("") + FileUtils2.formatTime(System.currentTimeMillis()) + crlf);
		status.append(StringDecoder.decode("") + FileUtils2.formatTime(startTime) + crlf);
		status.append(StringDecoder.decode("") + PlatformInfo.getJavaVersionNumber() + crlf);	
		status.append(StringDecoder.decode("") + PlatformInfo.getOsName() + crlf);	
		status.append(StringDecoder.decode("") + FileUtils2.memoryInfo() + crlf);
		
		try {
			out.write(status.toString().getBytes());
			out.flush();
		} catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		}

	}

	protected void handleConnection() {

		BufferedReader in;
		BufferedOutputStream out;

		try {		
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			// With a 255-byte buffer, output reaches the client only on flush or when the buffer
			// fills, so each reply flushes.
			out = new BufferedOutputStream(socket.getOutputStream(), 255);
		} catch (IOException io) {
			Logger2.log(40000, this, StringDecoder.decode("") + io.getMessage());
			// With null streams, only the socket is closed.
			closeSession(null, null);
			return;
		}

		try {
			processCommands(in, out);
		} catch (Exception e) {
			// Exceptions escaping the loop are logged so that the thread ends quietly.
			Logger2.log(40000, this, e.getMessage(), e);
		}

	}

	protected void closeSession(BufferedReader in, OutputStream out) {
		try {
			// closed is set first so the loop stops even if a close call throws; finally clears
			// the socket on every path.
			closed = true;
			if (in != null)
				in.close();
			if (out != null)
				out.close();
			if (socket != null)
				socket.close();
			socket = null;
		} catch (Exception e) {
			socket = null;
		}finally{
			socket = null;
		}
	}

	/**
	 * Runs the garbage collector and reports the status before and after.
	 */
	protected void runGc(OutputStream out) {

		String m1, m2;

		m1 = StringDecoder.decode("");
		m2 = StringDecoder.decode("");

		try {
			out.write(m1.getBytes());
			sendStatus(out);
			// System.gc only requests a collection; the second status report shows memory after
			// the requests.
			System.gc();
			System.gc();
			System.gc();
			out.write(m2.getBytes());
			sendStatus(out);
		} catch (IOException ioe) {
		}

	}

	/**
	 * Logs the request and stops the JVM when asked by a local client.
	 */
	protected void shutdown(OutputStream out) {
		// Logged before the local check, so refused remote requests are recorded too.
		Logger2.log(20000, this, StringDecoder.decode("") + socket.getRemoteSocketAddress());
		if (NetworkUtils.isLocalAddress(getRemoteAddress())) {
			System.exit(0);
		}
	}

	/**
	 * Writes a dump of the threads on this JVM.
	 */
	protected void sendVersion(OutputStream out) throws IOException {
		
		String output = ThreadDump.dumpAllThreads();
		out.write(output.getBytes());
		out.flush();
		
	}
	
	protected void dumpPropertiesToFile(OutputStream out, String in) throws IOException{
	
		String str;
		Enumeration object = System.getProperties().keys();

		StringBuffer sb = new StringBuffer();
		
		while (object.hasMoreElements()) {

			str = object.nextElement().toString();

			// Properties are gathered in memory first, then written to the temp file in one call.
			String local = System.getProperty(str, StringDecoder.decode(""));

			sb.append(str + StringDecoder.decode("") + local + "\r\n");

		}
		
		// A null suffix makes createTempFile use ".tmp".
		File file = File.createTempFile(StringDecoder.decode(""), null);		
		str =  StringDecoder.decode("") + file.getAbsolutePath();
				
		FileUtils2.writeText(file, sb.toString());
		out.write(str.getBytes());
		out.flush();
			
	}

	/**
	 * Runs before the fixed lines, so text from a subclass comes first in sendInfo's output.
	 */
	protected void appendExtraInfo(StringBuffer sb){
		//Can be used by subclasses
	}

	protected void sendInfo(OutputStream out) {

		StringBuffer status = new StringBuffer(512);
		String crlf = "\r\n";
		
		appendExtraInfo(status);

		status.append(StringDecoder.decode("") + crlf);
		status.append(StringDecoder.decode("") + crlf);
		status.append(StringDecoder.decode("") + crlf);
		status.append(StringDecoder.decode("") + crlf);
		status.append(StringDecoder.decode("") + crlf);
		status.append(StringDecoder.decode("") + crlf);
		status.append(StringDecoder.decode("") + crlf);
		status.append(StringDecoder.decode("") + crlf);
		status.append(StringDecoder.decode("") + crlf);

		try {
			out.write(status.toString().getBytes());
			out.flush();
		} catch (IOException e) {
			Logger2.log(40000, this, StringDecoder.decode("") + e.getMessage());
		}

	}

	public ConsoleSession(Socket socket){

		this.socket = socket;
		closed = false;
		
	}
	
	/**
	 * Maps the previous command to what a blank line should run; the base class returns empty, so
	 * blank lines show status.
	 */
	protected String expandCommand(String key){
		return empty;
	}
}
