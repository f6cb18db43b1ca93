/*
 * Standalone server that listens on a TCP port and hands each accepted connection to a
 * SocketEventReader on its own thread. The reader feeds events into this JVM's log4j repository.
 * configure parses the first argument as the port and applies log4j's basic console setup, leaving
 * the second argument unused. Argument errors go through fail, which prints to stderr and exits
 * with status 1.
 */
package com.velronia.perflog;

import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.LogManager;

import unnamed.StringDecoder;

/**
 * Socket server that receives logging events from remote clients.
 * 
 * Takes two arguments: the TCP port on which to listen for incoming
 * connections and a second argument that is not used.
 */
public class LogServer {
    static Category logger = Category.getInstance(LogServer.class.getName());

    /**
     * The port we will listen on.
     */
    static int port;

    public static void main(String argv[]) {
        // Anything other than exactly two arguments exits through fail before any socket is
        // opened.
        if (argv.length == 2) {
            configure(argv[0], argv[1]);
        } else {
            fail(StringDecoder.decode(""));
        }

        try {
            logger.info(StringDecoder.decode("") + port);
            ServerSocket serverSocket = new ServerSocket(port);
            // The loop only ends when accept or thread creation throws, which is caught below and
            // printed.
            while (true) {
                logger.info(StringDecoder.decode(""));
                Socket socket = serverSocket.accept();
                logger.info(StringDecoder.decode("") + socket.getInetAddress());
                logger.info(StringDecoder.decode(""));

                // One thread per connection; all of them log into the same default logger
                // repository.
                Thread handler = new Thread(new SocketEventReader(socket, LogManager.getLoggerRepository()));
                handler.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void configure(String portStr, String configFile) {
        try {
            port = Integer.parseInt(portStr);
        } catch (java.lang.NumberFormatException e) {
            e.printStackTrace();
            // fail exits the JVM, so main never reaches the socket with an unparsed port.
            fail(StringDecoder.decode("") + portStr + StringDecoder.decode(""));
        }
        BasicConfigurator.configure();
    }

    static void fail(String msg) {
        System.err.println(msg);
        System.err.println(StringDecoder.decode("") + LogServer.class.getName() + StringDecoder.decode(""));
        System.exit(1);
    }
}
