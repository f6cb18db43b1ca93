/*
 * Runs a blocking socket server that handles one client at a time and writes each text line it
 * receives to standard output. main takes the port from the first argument, or prints two messages
 * and falls back to port 80; serve then loops on accept, reading each connection until its end of
 * stream before accepting the next.
 */
package com.velronia.util;

import com.velronia.perflog.PerfLog;
import unnamed.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A server that prints what the client sends to the standard output
 * stream.
 *
 */
public class EchoServer {

  public static void main(String args[]) {
    EchoServer es = new EchoServer();
    int port = 80;
    if (args.length < 1) {
      System.out.println(Strings.decode(""));
      System.out.println(Strings.decode(""));
    } else {
      // A non-numeric argument makes parseInt throw NumberFormatException, which is not caught
      // here.
      port = Integer.parseInt(args[0]);
    }
    es.serve(port);
  }

  private void serve(int port) {
    ServerSocket s;
    InputStream is;
    Socket socket;
    BufferedReader br;
    String line;

    try {
      // create ServerSocket using specified port
      s = new ServerSocket(port);
      while (true) {
        socket = s.accept();
        is = socket.getInputStream();
        br = new BufferedReader(new InputStreamReader(is));
        while ((line = br.readLine()) != null) {
          System.out.println(line);
        }  
        is.close();
      }
    } catch (IOException e) {
      // Any I/O failure, including failing to bind the port, ends the accept loop and the server
      // after it is logged.
      PerfLog.logAt(40000, this, e.getMessage(), e);
    }
  }

}
