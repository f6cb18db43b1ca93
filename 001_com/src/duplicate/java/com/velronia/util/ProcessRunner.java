/*
 * Runs external programs through Runtime.exec, waits for them and returns the exit code. It
 * returns -1 when the start fails or the wait is interrupted, and -100 when a positive timeout
 * elapses first. Every execute overload leads to the six-argument execute. That method starts two
 * ProcessThread readers, which copy stderr and stdout line by line into caller streams and the
 * log. It can also feed input lines from a separate thread before it waits. executeCapture gathers
 * the output in byte buffers and copies it into StringBuffers; setCloseInput must be called before
 * execute for stdin to be closed.
 */
package com.velronia.util;

import com.velronia.core.log.Logger2;
import unnamed.AesCryptoSingleton;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;

public class ProcessRunner {

	/**
	 * When true, the child's stdin is closed, either after the last fed line or at once when there
	 * is no input; it can only be set to true, never reset.
	 */
	private boolean closeInput = false; 
	
	/**
	 * The program becomes a one-token command, so it is not split on spaces, and the wait has no
	 * timeout.
	 */
	public int execute(String program, OutputStream stdout, OutputStream stderr, String [] programArguments) {
		String [] command = new String [] {program};
		return execute(command, stdout, stderr, programArguments, 0);
	}
	
	public int execute(String [] tokens, OutputStream stdout, OutputStream stderr, String [] programArguments, String [] input, int timeToWaitInMillis) {
		try {
			// programArguments is the envp parameter of Runtime.exec, that is, environment entries
			// of the form name=value; null makes the child inherit this JVM's environment.
			Process process = Runtime.getRuntime().exec(tokens, programArguments);
			
			ProcessRunner.ProcessThread processThreadError = new ProcessRunner.ProcessThread(process.getErrorStream(), "", stderr);
			ProcessRunner.ProcessThread processThreadOutputStream = new ProcessRunner.ProcessThread(process.getInputStream(), "", stdout);
			
			// Both pipes are drained concurrently before the wait, since a child blocked on a
			// full, unread pipe would keep waitFor from returning.
			processThreadError.start();
			processThreadOutputStream.start();
		
			int result = -1;
			try {
				// Input is written on its own thread so the wait below starts at once; each line
				// is preceded by a one-second pause, so three lines take about three seconds to
				// arrive.
				if (input != null && input.length>0){
					final OutputStream out = process.getOutputStream();
					// Feed the input lines to the process, one per second.
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							for (String line: input){
								
								FileUtils.sleep(1000);
								try {
									out.write((line +FileUtils.lineSeparator).getBytes());
									out.flush();
								} catch (IOException e) {
									Logger2.log(40000, this, AesCryptoSingleton.m("") + e.getMessage());
								}
							}
							if (closeInput) {
								try {
									out.close(); // after the last line
								} catch (IOException e) {
									Logger2.log(40000, this, e.getMessage(), e);
								}
							}
						}
						
					};
					Thread t = new Thread(runnable);
					t.start();
					
				}
				else if (closeInput) {
					process.getOutputStream().close();
				}
				
				// Zero or less waits indefinitely; 5000 waits up to five seconds and yields -100
				// if the child is still running, leaving it running.
				if (timeToWaitInMillis<=0) {
					result = process.waitFor();
				} 
				else { // Use timeToWait
					if (process.waitFor(timeToWaitInMillis, TimeUnit.MILLISECONDS)) {
						result = process.exitValue();
						
					} 
					else {
						result = -100;
					}
				}
			
				
			} catch (InterruptedException e) {
				// An interrupt leaves result at -1, the same code as a failed start.
				Logger2.log(40000, this, e.getMessage(), e);
			}
			
			return result;
		} catch (IOException e) {
			Logger2.log(40000, this, e.getMessage(), e);
			return -1; // The process could not be started.
		}
	}
	
	/**
	 * Execute the program and fill in the <code>StringBuffer</code>s with the output of the given program. 
	 */
	public int executeWithBuffers(String[] tokens, StringBuffer sbIn, StringBuffer sbErr, int timeToWaitInMillis) {
		return executeCapture(tokens, sbIn, sbErr, timeToWaitInMillis);
	}
	
	/**
	 * Starts the program without waiting or reading its streams; true only means exec did not
	 * throw.
	 */
	public boolean tryStart(String [] tokens, String [] programArguments) {
		try {
			Runtime.getRuntime().exec(tokens, programArguments);
			return true;
		} catch (Exception e) {
			Logger2.log(40000, this, e.getMessage(), e);
		}
		return false;
	}
	
	public int execute(String program, StringBuffer sbIn, StringBuffer sbErr) {
		String [] command = new String [] {program};
		return execute(command, sbIn, sbErr);
	}
	
	/**
	 * Execute the program and fill in the <code>StringBuffer</code>s with the output of the given program. 
	 */
	public int execute(String[] tokens, StringBuffer sbIn, StringBuffer sbErr) {
		return executeCapture(tokens, sbIn, sbErr, 0);
	}
	
	public int execute(String program) {
		String [] command = new String [] {program};
		// Null streams make the readers log the output without copying it anywhere.
		return execute(command, null, null, null, 0);
	}
	
	public int execute(String [] tokens, OutputStream stdout, OutputStream stderr, String [] programArguments) {
		return execute(tokens, stdout, stderr, programArguments, null, 0);
	}
	
	static public void main (String args[]) {
		// Runs the command from AesCryptoSingleton.m with its output copied to the console.
		new ProcessRunner().execute(AesCryptoSingleton.m(""), System.out, System.err, null);
	}
	
	/**
	 * Waits for the program to finish execution. Consumes stdout and stderr. 
	 */
	public int execute(String [] tokens, OutputStream stdout, OutputStream stderr, String [] programArguments, int timeToWaitInMillis) {
		return execute(tokens, stdout, stderr, programArguments, null, timeToWaitInMillis);
	}
	
	/**
	 * Executes the program and captures the stdout and stderr into the buffers. 
	 * The buffers are only filled when the returned code is not negative.
	 */
	public int executeCapture(String[] tokens, StringBuffer sbIn, StringBuffer sbErr, int timeToWaitInMillis) {
		// Read the contents
		ByteArrayOutputStream inputStream = new ByteArrayOutputStream();
		ByteArrayOutputStream errorStream = new ByteArrayOutputStream();
		
		int result = -1;
		// Only normal exits reach the copy; -1 and -100 leave both buffers untouched.
		if ((result=execute(tokens, inputStream, errorStream, null, timeToWaitInMillis))>=0) {
			// Give the stream reader threads time to finish copying.
			FileUtils.sleep(500); 
			if (sbIn!=null) {
				// Both buffers are decoded with the platform default charset.
				sbIn.append(new String(inputStream.toByteArray()));
			}
			if (sbErr!=null) {
				sbErr.append(errorStream.toString());
			}
		}
		return result;
	}

	public void setCloseInput(){
		closeInput = true;
	}
	
  /**
   * Copies one child stream line by line into an optional output and logs each line at level 10000
   * with the prefix, until the child closes that stream.
   */
  class ProcessThread extends Thread {

  	OutputStream output;
    InputStream input;
    String prefix;

    ProcessThread (InputStream is, String prefix) {
    	this(is, prefix, null);
    }
    
    ProcessThread (InputStream is, String prefix, OutputStream output) {
    	super();
      this.input = is;
      this.prefix = prefix;
      this.output = output; 
    }
    
    @Override
    @SuppressWarnings("resource")
		public void run() {
      try {
      	PrintWriter out = null;
      	if (this.output!=null) {
      		// Autoflush makes each println flush, so the caller's stream sees every line as it is
      		// read.
      		out = new PrintWriter (output, true);
      	}
        InputStreamReader isr = new InputStreamReader (input);
        BufferedReader br = new BufferedReader (isr);
        String line = null;
        boolean wroteSomething = false;
      	
        while ( (line = br.readLine()) != null) {
        	if (out!=null) {
        		// println writes the platform line separator, so the child's original line endings
        		// are replaced.
        		out.println(line);
        		wroteSomething = true;
        	}
          Logger2.log(10000, AesCryptoSingleton.m(""), prefix + line);
        }
        if (out!=null) {
        	if (wroteSomething) {
        		out.flush();
        	}
        }
      } catch (Exception e) {
      	// A read error is logged and ends the thread; lines already written stay in the output.
      	Logger2.log(40000, this, e.getMessage(), e);
      }
    }
  }
  
}
