/*
 * A background thread reads a stream line by line until it ends and prints each line to standard
 * output with a prefix, copying it to a second stream when one is given. BuildRunner uses it to
 * drain a child process's output and error streams.
 */
package com.velronia.sradef.cache;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

class StreamPumper extends Thread {
  InputStream input;
  String prefix;
  OutputStream output;

  StreamPumper(InputStream input, String prefix) {
    this(input, prefix, null);
  }

  StreamPumper(InputStream input, String prefix, OutputStream output) {
    this.input = input;
    this.prefix = prefix;
    this.output = output;
  }

  @Override
  public void run() {
    try {
      PrintWriter PRINT = null;

      // The two-argument constructor leaves output null, so lines go only to standard output.
      if (output != null) {
        PRINT = new PrintWriter(output);
      }

      InputStreamReader isr = new InputStreamReader(input);
      BufferedReader br = new BufferedReader(isr);

      String line = null;
      while ((line = br.readLine()) != null) {
        if (PRINT != null) {
          PRINT.println(line);
        }
        System.out.println(prefix + line);
      }

      // The copy is flushed only once the input ends, not after each line. The writer is never
      // closed, so the output stream stays open for its owner.
      if (PRINT != null) {
        PRINT.flush();
      }

    } catch (IOException ioe) {
      // A read error ends the thread after its stack trace is printed.
      ioe.printStackTrace();
    }
  }
}
