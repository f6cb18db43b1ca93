/*
 * Starts external programs through Runtime.exec and reports their exit codes; the many thin
 * wrappers lead either to launch, which starts without waiting, or to runCommandWithEnv, which
 * waits. runCommandWithEnv copies the child's standard output and error line by line on two
 * StreamPumper threads. It can also feed lines to the child's standard input on a third thread,
 * and it waits with or without a timeout. The capture variants collect both streams in byte
 * buffers and append them to StringBuffers. Failures are logged and returned as -1, and a timeout
 * as -100, rather than thrown.
 */
package com.velronia.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import com.velronia.perflog.PerfLog;

public class ProcessRunner {
  /**
   * The whole string is a single element of the exec array, so it is taken as the program name
   * without splitting on spaces. Output streams are null, so the pumpers only log the lines.
   */
  public int runQuietly(String sCommand) {
    return runCommandWithTimeout(new String[] {sCommand}, null, null, null, 0);
  }
  /**
   * Returns as soon as the process is created; its output is not read and its exit is not awaited.
   * A null envp makes the child inherit the current environment.
   */
  public boolean launch(String[] o_cmd, String[] o_envp) {
    try {
      Runtime.getRuntime().exec(o_cmd, o_envp);
      return true;
    } 
    catch(Exception e) {
      PerfLog.logAt(40000, this, e.getMessage(), e);
      return false;
    }
  }
  /** starts the program without waiting for it; false when it can't be started */
  public boolean tryStart(String[] cmd, String[] envp) {
    return launch(cmd, envp);
  }
  public int runCommand(String[] cmdline, OutputStream osStdout, OutputStream osStdErr, String[] envp) {
    return runCommandWithEnv(cmdline, osStdout, osStdErr, envp, null, 0);
  }
  public int runCommandWithTimeout(String[] cmdline, OutputStream osStdout, OutputStream osStdErr, String[] envp, int nTimeoutMillis) {
    return runCommandWithEnv(cmdline, osStdout, osStdErr, envp, null, nTimeoutMillis);
  }
  /**
   * Returns the exit code, or -100 when nTimeoutMillis is positive and the process has not ended
   * in time, or -1 when it cannot start or the wait is interrupted. A timed-out process is left
   * running, and the pumpers may still be copying output when this returns.
   */
  public int runCommandWithEnv(String[] cmdline, OutputStream osStdout, OutputStream osStdErr, String[] envp, final String[] input, int nTimeoutMillis) {
    try {
      Process proc = Runtime.getRuntime().exec(cmdline, envp);
      // Each stream is drained on its own thread so the child does not block on a full pipe while
      // this thread waits.
      StreamPumper errorPumper = new StreamPumper(this, proc.getErrorStream(), "", osStdErr);
      StreamPumper outputPumper = new StreamPumper(this, proc.getInputStream(), "", osStdout);
      errorPumper.start();
      outputPumper.start();
      try {
        
        // Input lines are written from a separate thread, one per second, the first after one
        // second, each ending with the platform line separator. The wait below does not wait for
        // this writer.
        if(input != null && input.length > 0) {
          final OutputStream os = proc.getOutputStream();
          Runnable runnable = new Runnable() {
            public void run() {
              for(String in : input) {
                FileUtils2.sleepQuietly(1000);
                try {
                  os.write((in + FileUtils2.LINE_SEPARATOR).getBytes());
                  os.flush();
                } 
                catch(IOException e) {
                  PerfLog.logAt(40000, this, unnamed.Strings.decode("") + e.getMessage());
                }
              }
              // closeInput is read when the writer finishes, so it takes the field's value at that
              // moment.
              if(closeInput) {
                try {
                  os.close(); // after the last line
                } 
                catch(IOException e) {
                  PerfLog.logAt(40000, this, e.getMessage(), e);
                }
              }
            }
          };
          Thread thread = new Thread(runnable);
          thread.start();
          
        }
        else if(closeInput)
          proc.getOutputStream().close(); // Gratuitous close of input of sub process...
        
        // A zero or negative timeout waits without limit.
        if(nTimeoutMillis <= 0)
          return proc.waitFor();
        else {
          if(proc.waitFor(nTimeoutMillis, TimeUnit.MILLISECONDS)) {
            return proc.exitValue();
          }
          else {
            return -100; // Signal end was not received
          }
        }
      } 
      catch(InterruptedException e) {
        PerfLog.logAt(40000, this, e.getMessage(), e);
        return -1;
      }
    } 
    catch(IOException e) {
      PerfLog.logAt(40000, this, e.getMessage(), e);
      return -1;
    }
  }

  public int runSingleCommand(String command, OutputStream sbOutput, OutputStream sbError, String[] envp) {
    return runCommandWithTimeout(new String[] {command}, sbOutput, sbError, envp, 0);
  }
  /**
   * Run a command, redirecting output to a provided string buffer
   */
  public int runCapture(String command, StringBuffer sbOutput, StringBuffer sbError) {
    return runCaptureArgs(new String[]{command}, sbOutput, sbError);
  }
  /**
   * Run a command, redirecting output to a provided string buffer
   */
  public int runCaptureArgs(String[] cmd, StringBuffer sbOutput, StringBuffer sbError) {
    return runCaptureWithTimeout(cmd, sbOutput, sbError, 0);
  }
  /**
   * Only a status of zero or more copies the buffers; after -1 or -100, sbOutput and sbError stay
   * as they were. Both byte buffers are decoded with the platform default charset.
   */
  public int runCaptureWithTimeout(String[] cmd, StringBuffer sbOutput, StringBuffer sbError, int nTimeoutMillis) {
    
    ByteArrayOutputStream baosOutput = new ByteArrayOutputStream();
    ByteArrayOutputStream baosError = new ByteArrayOutputStream();
    int nStatus = runCommandWithTimeout(cmd, baosOutput, baosError, null, nTimeoutMillis);
    /*
     * Wait briefly so the pumper threads can finish writing the output.
     */
    if(nStatus >= 0) {
      FileUtils2.sleepQuietly(500);
      if(sbOutput != null)
        sbOutput.append(new String(baosOutput.toByteArray()));
      if(sbError != null)
        sbError.append(baosError.toString());
    }
    return nStatus;
  }
  /**
   * Off by default: the child's standard input stays open unless setCloseInput has been called on
   * this instance, and nothing turns it back off.
   */
  private boolean closeInput = false;
  /**
   * Closes the standard input of the child process once it has been started,
   * or after the last input line when input lines are given.
   */
  public void setCloseInput() {
    closeInput = true;
  }
  public static void main(String[] args) {
    new ProcessRunner().runSingleCommand(unnamed.Strings.decode(""), System.out, System.err, null);
  }
  public int runCaptureTimed(String[] cmd, StringBuffer capturedOutput, StringBuffer capturedError, int timeoutMillis) {
    return runCaptureWithTimeout(cmd, capturedOutput, capturedError, timeoutMillis);
  }
  /**
   * In these aliases, sbIn receives the child's standard output.
   */
  public int execute(String program, StringBuffer sbIn, StringBuffer sbErr) {
    return runCapture(program, sbIn, sbErr);
  }
  public int execute(String[] tokens, StringBuffer sbIn, StringBuffer sbErr) {
    return runCaptureArgs(tokens, sbIn, sbErr);
  }
  /**
   * The last array is passed on as the environment (envp), not as program arguments.
   */
  public int execute(String[] tokens, OutputStream stdout, OutputStream stderr, String[] programArguments) {
    return runCommand(tokens, stdout, stderr, programArguments);
  }
  public int executeCapture(String[] tokens, StringBuffer sbIn, StringBuffer sbErr, int timeToWaitInMillis) {
    return runCaptureWithTimeout(tokens, sbIn, sbErr, timeToWaitInMillis);
  }
}
