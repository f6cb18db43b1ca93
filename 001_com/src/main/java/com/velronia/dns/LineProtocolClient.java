/*
 * Sends one CRLF-terminated text line over the inherited output stream and then either hands back
 * the inherited input stream as the reply or reads it fully. sendCommand builds and writes the
 * line, readResponse and fetchResponse call it and read until end of stream, and openStream calls
 * it and returns the stream unread. The constructor must run first, since it allocates the request
 * and read buffers and sets the default port to 79.
 */
package com.velronia.dns;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LineProtocolClient extends BaseSocketClient {
  private transient StringBuffer request;
  private static final String EMPTY_STRING = "";
  private transient char readBuffer[];
  public static final int DEFAULT_TIMEOUT = 79;

  public String readResponse(boolean setLinger, String text) throws IOException {
    int nRead;
    StringBuffer result = new StringBuffer(readBuffer.length);
    // Closing this reader at the end also closes the inherited input stream, so the client cannot
    // read anything further after readResponse.
    BufferedReader reader = new BufferedReader(new InputStreamReader(sendCommand(setLinger, text)));
    while ((nRead = reader.read(readBuffer, 0, readBuffer.length)) > 0) {
      result.append(readBuffer, 0, nRead);
    }

    reader.close();
    return result.toString();
  }

  public InputStream openStream(boolean setLinger) throws IOException {
    return sendCommand(setLinger, EMPTY_STRING);
  }

  public String fetchResponse(boolean setLinger) throws IOException {
    return readResponse(setLinger, EMPTY_STRING);
  }

  public InputStream sendCommand(boolean setLinger, String command) throws IOException {
    // Clearing the shared builder first keeps text from an earlier command out of this one.
    request.setLength(0);
    if (setLinger) {
      request.append(EMPTY_STRING);
    }

    request.append(command);
    request.append("\r\n");
    DataOutputStream ostream = new DataOutputStream(new BufferedOutputStream(outputStream, 1024));
    // writeBytes keeps only the low byte of each char, and the flush is needed because otherwise
    // the 1024-byte buffer would hold the line back from outputStream.
    ostream.writeBytes(request.toString());
    ostream.flush();
    return inputStream;
  }

  public LineProtocolClient() {
    request = new StringBuffer(64);
    readBuffer = new char[1024];
    setDefaultPort(DEFAULT_TIMEOUT);
  }
}
