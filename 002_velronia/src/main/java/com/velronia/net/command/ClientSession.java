package com.velronia.net.command;

import com.velronia.util.FileUtils;

import com.velronia.util.TempFileManager;

import com.velronia.w.callbacks.VoidAction;
import com.velronia.util.FileUtils2;
import com.velronia.util.NetworkAddresses;
import com.velronia.util.ThreadDumper;
import com.velronia.perflog.PerfLog;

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

public class ClientSession implements VoidAction {
	/**
	 * Marks the beginning of the listing
	 */
	protected static final String header = "";
	
	/**
	 * Marks the end of the listing
	 */
	protected static final String footer = "";
	
	/**
	 * Socket of the client - server connection
	 */
	protected Socket socket;
	
	/**
	 * Flag indicating that this session has been closed
	 */
	protected boolean closed;
	
	/**
	 * The time when this class was loaded
	 */
	public static final long startTime = System.currentTimeMillis();
	
	/**
	 * Constructor
	 * @param s
	 */
	public ClientSession(final Socket s) {
		socket = s;
		closed = false;
	}
	
	/**
	 * Calls serve() from a new thread
	 */
	@Override
	public void perform() {
		Runnable o = new Runnable() {
			@Override
			public void run() {
				serve();
			}
		};
		
		new Thread(o).start();		
	}

	/**
	 * Main driver routine. Monitors a socket - server connection and reacts to 
	 * the commands coming from the client
	 */
	protected void serve() {
		BufferedReader in = null;
		BufferedOutputStream out = null;
		try {
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new BufferedOutputStream(socket.getOutputStream(), 255);
			
		} catch (IOException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());
			closeSession(null, null);
			return;
		}

		try {
			runCommandLoop(in, out);
		
		} catch (Exception e) {
			PerfLog.logAt(40000, this, e.getMessage(), e);
		}
	}
	
	/**
	 * Executes client commands until the session is closed
	 * @param in
	 * @param out
	 */
	protected void runCommandLoop(final BufferedReader in, final OutputStream out) {
		String line;
		String previousLine = "";
		
		// Send information about the server
		sendStatus(out);		
		
		while (!closed) {			
			try {
				// Write the prompt
				out.write(StringDecoder.decode("").getBytes());
				out.flush();
				
				// Read the command
				if ((line = in.readLine()) == null) {
					// Quit if there is no more input from the client
					closeSession(in, out);
					return;
				}

				// An empty line repeats the previous command, as processed by processLine()
				if (line.trim().length() == 0) {
					if (previousLine.equals("")) {
						line = previousLine = "";
					} else {
						line = previousLine = processLine(previousLine);						
					}
				} else {
					previousLine = line;
				}
				
				if (line.equals("")) {
					sendStatus(out);
					
				} else if (line.equals(StringDecoder.decode(""))) {
					// User wants to quit the session, close this session
					closeSession(in, out);
					return;

				} else if (line.equals(StringDecoder.decode(""))) {
					sendVersion(out);
					return;

				} else if (line.equals(StringDecoder.decode(""))) {
					sendMemoryReport(out);	
					
				} else if (line.equals(StringDecoder.decode(""))) {
					shutdownServer(out);
					
				} else if (line.equals(StringDecoder.decode(""))) {
					// Client wants some help
					sendHelp(out);					

				} else if (handleCustomCommand(line, in, out)){
					continue; 
					
				} else {
					String error = line + StringDecoder.decode("");	
					out.write(error.getBytes());
					out.flush();
				}
			} catch (IOException e) {
				// Quit if the connection is lost
				closeSession(in, out);
				return;
			}
		}
	}
	
	/**
	 * Extracts the extra meaningful information from a command
	 * @param line
	 * @return
	 */
	protected String processLine(final String line) {
		return "";
	}
	
	/**
	 * Subclasses can add their own commands
	 * @param command
	 * @param in
	 * @param out
	 * @return
	 * @throws IOException
	 */
	protected boolean handleCustomCommand(final String command, final BufferedReader in, final OutputStream out) throws IOException {
		// Any custom command to handle?
		return false;
	}
	
	/**
	 * Terminates the server when asked by a local client
	 * @param os
	 */
	protected void shutdownServer(final OutputStream os) {
		PerfLog.logAt(20000, this, StringDecoder.decode("") + socket.getRemoteSocketAddress());
		if (NetworkAddresses.isLocalAddress(getRemoteAddress())) {
			System.exit(0);
		}
	}
	
	/**
	 * Closes this session
	 *  
	 */
	protected void closeSession(BufferedReader br, OutputStream out) {
		try {
			closed = true;
			if (br != null)		br.close();
			if (out != null)	out.close();						
			if (socket != null) {
				socket.close();
				socket = null;
			}
			
		} catch (Exception e) {
			socket = null;
		} finally {
			socket = null;
		}		
	}
	
	/**
	 * Returns the address of the connected client, or null if it is unknown
	 */
	protected String getRemoteAddress() {
		if (socket == null) {
			return null;
		}
		
		SocketAddress sa = socket.getRemoteSocketAddress();
		if (sa == null) {
			return null;
		}
		
		if (sa instanceof InetSocketAddress) {
			InetSocketAddress isa = (InetSocketAddress) sa;
			return isa.getAddress().getHostAddress();
		}
		
		return sa.toString();
	}
	
	/**
	 * Sends information about this server to the client
	 *
	 */
	protected void sendStatus(OutputStream out) {		
		StringBuffer line = new StringBuffer(512);
		
		String newline = "\r\n";
		
	    // The current time
	    line.append(StringDecoder.decode("")).append(FileUtils2.formatDate(System.currentTimeMillis())).append(newline);

	    line.append(StringDecoder.decode("")).append(FileUtils2.formatDate(startTime)).append(newline);
	    
	    line.append(StringDecoder.decode("")).append(FileUtils2.getTotalMemory()).append(newline);
	    
	    line.append(StringDecoder.decode("")).append(FileUtils2.getFreeMemory()).append(newline);
	    
	    line.append(StringDecoder.decode("")).append(FileUtils2.getMaxMemory()).append(newline);
					
		try {
			out.write(line.toString().getBytes());
			out.flush();
		} catch (IOException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());			
		}
	}
	
	/**
	 * Writes the output of sendVersion() to a temporary file and sends its path to the client
	 * 
	 */
	protected void sendDumpFile(OutputStream out) throws IOException {
	    File dest = TempFileManager.getInstance().createTempFileNamed(StringDecoder.decode(""));
	    FileOutputStream fout = new FileOutputStream(dest);
	    sendVersion(fout);
	    fout.close();
		out.write((StringDecoder.decode("") + dest.getAbsolutePath()).getBytes());		
		out.flush();
	}	
	
	/**
	 * Sends the attributes of a file, or the listing of a directory, to a local client
	 * 
	 */
	protected void sendFileInfo(OutputStream out, String line) throws IOException {		
		if (!NetworkAddresses.isLocalAddress(getRemoteAddress())) {
			out.write(("").getBytes());
			out.flush();
			
		} else if (line == null || line.length() <= 4) {
			out.write((header).getBytes());
			out.flush();
			
		} else {			
			String pathname = line.substring(4).trim();
			File dir = new File(pathname);
			if (!dir.exists()) {
				out.write((StringDecoder.decode("")).getBytes());
				out.flush();
				
			} else if (dir.isFile()) {				
				out.write((StringDecoder.decode("") + dir.getAbsolutePath() + StringDecoder.decode("")).getBytes());
				
				line  = FileUtils2.pad(FileUtils2.formatDate(dir.lastModified()), 23, ' ');
				line += StringDecoder.decode("") + FileUtils2.pad(FileUtils2.formatNumber(dir.length()), 16, ' ');
				line += StringDecoder.decode("") + dir.getName() + "\r\n";
				out.write(line.getBytes());

				StringBuffer sb = new StringBuffer();
				if (!dir.canRead()) {
					line = line + StringDecoder.decode("");
				} else if (!tryReadFile(dir, sb)) {
					line = line + StringDecoder.decode("") + sb.toString() + "\r\n";
				}
				
				out.flush();
			   
			} else {
				FileUtils.writeListing(dir, out);
			}			
		}		
	}
	
	/**
	 * Tries to read one byte of the file; on failure appends the error message and returns false
	 */
	protected boolean tryReadFile(File f, StringBuffer sb) throws IOException {
		try {
			FileInputStream fin = new FileInputStream(f);
			fin.read();
			fin.close();
			
		} catch (IOException e) {
			sb.append(e.getMessage() + "\r\n");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Writes all system properties to a temporary file and sends its path to the client
	 * 
	 */
	protected void sendPropertiesFile(OutputStream out, String line) throws IOException {		
		Enumeration e = System.getProperties().keys();
		StringBuffer sb = new StringBuffer();
		while (e.hasMoreElements()) {
			String key = e.nextElement().toString();
			String val = System.getProperty(key, StringDecoder.decode(""));
			sb.append(key + StringDecoder.decode("") + val + "\r\n");
		}
		File file = File.createTempFile(StringDecoder.decode(""),null);
		line = StringDecoder.decode("") + file.getAbsolutePath();
		FileUtils2.writeFile(file, sb.toString());
		out.write(line.getBytes());
		out.flush();		
	}	
	
	protected void sendVersion(OutputStream os) throws IOException {
		String threadDump = ThreadDumper.dumpThreads();
		os.write(threadDump.getBytes());
		os.flush();
	}
	
	/**
	 * Sends one system property, or all of them, back to the client
	 * 
	 */
	protected void sendProperty(OutputStream out, String line) throws IOException {		
		if (line.length() > 4) {
			String name = line.substring(4).trim();
			String value = System.getProperty(name);
			if (value == null) {
				line = StringDecoder.decode("") + name + StringDecoder.decode("") + "\r\n";
			} else {
				line = name + StringDecoder.decode("") + value + "\r\n";
			}

			out.write(line.getBytes());
			out.flush();	
			
		} else {
			Enumeration e = System.getProperties().keys();
		
			while (e.hasMoreElements()) {
				String key = e.nextElement().toString();
				String val = System.getProperty(key, StringDecoder.decode(""));
				line = key + StringDecoder.decode("") + val + "\r\n";
				out.write(line.getBytes());
			}
			out.flush();			
		}
	}			
	
	protected void sendMemoryReport(OutputStream out) {
		String start = StringDecoder.decode("");
		String end   = StringDecoder.decode("");
		try {
			out.write(start.getBytes());
			sendStatus(out);
			
			// Run it 3 times...
			System.gc();
			System.gc();
			System.gc();
			
			out.write(end.getBytes());
			sendStatus(out);
		} catch (IOException e) {
			// Forget it...			
		}
	}
	
	/**
	 * Sends help to the client
	 * 
	 */
	protected void sendHelp(OutputStream out) {
		StringBuffer line = new StringBuffer(512);
		
		String newline = "\r\n";
		appendBanner(line);
	    line.append(StringDecoder.decode(""))
	    	.append(newline);
	    line.append(StringDecoder.decode(""))
	    	.append(newline);
	    line.append(StringDecoder.decode(""))
	    	.append(newline);
	    line.append(StringDecoder.decode(""))
	    	.append(newline);		        
	    line.append(StringDecoder.decode(""))
	    	.append(newline);
	    line.append(StringDecoder.decode(""))
	    	.append(newline);
	    line.append(StringDecoder.decode(""))
	    	.append(newline);
	    line.append(StringDecoder.decode(""))
	    	.append(newline);
	    line.append(StringDecoder.decode(""))
	    	.append(newline);
	    
		try {
			out.write(line.toString().getBytes());
			out.flush();
		} catch (IOException e) {
			PerfLog.logAt(40000, this, StringDecoder.decode("") + e.getMessage());			
		}
	}
	
	/**
	 * Subclasses can add any thing to the banner
	 * @param sb
	 */
	protected void appendBanner(StringBuffer sb) {
	}	

}
