/*
 * Thread that reads a process stream line by line until the end of the stream and logs each line
 * with its prefix at level 10000. When an OutputStream is given, each line is also copied there
 * through an auto-flushing PrintWriter. ProcessRunner starts one pumper for each output stream of
 * a child.
 */
package com.velronia.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

import com.velronia.perflog.PerfLog;

class StreamPumper extends Thread {
  String         prefix;
  OutputStream     output;
  InputStream       input;
  final ProcessRunner owner;
  
  public void run() {
    PrintWriter pw = null;
    BufferedReader br = null;
    boolean nDataReceived = false;
    try {
      if(output != null)
        pw = new PrintWriter(output, true);
      InputStreamReader isr = new InputStreamReader(input);
      br = new BufferedReader(isr);
      String line = null;
      while((line = br.readLine()) != null) {
        if(pw != null) {
          pw.println(line);
          nDataReceived = true;
        }
        PerfLog.logAt(10000, unnamed.Strings.decode(""), prefix + line);
      }
      if(pw != null && nDataReceived) {
        pw.flush();
      }
    } 
    catch(Exception e) {
      PerfLog.logAt(40000, this, e.getMessage(), e);
    }
  }
  /**
   * With no output stream, lines are only logged.
   */
  StreamPumper(ProcessRunner owner, InputStream input, String prefix) {
    this(owner, input, prefix, null);
  }
  StreamPumper(ProcessRunner owner, InputStream input, String prefix, OutputStream output) {
    this.owner = owner;
    this.input = input;
    this.prefix = prefix;
    this.output = output;
  }

}
