package com.velronia.net.server;

import com.velronia.util.FileUtils2;
import com.velronia.core.log.Logger2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ServerSocketFactory;
import javax.net.ssl.SSLServerSocketFactory;

public class SocketServer {
    public static final int STATE_STOPPED = 2;
    public static final int STATE_RUNNING = 1;
    private int port;
    private Thread thread; // The thread that executes this server object
    private boolean stopping; // A flag to stop the server. It's not activated immediately
    private ServerSocket serverSocket = null;
    private boolean keepAlive = true;
    private boolean verbose;
    private String bindAddress;
    private int state;

    public int getPort() {
        return port;
    }

    /**
     * Opens the listening socket on the port, bound to the bind address when that one is valid.
     *
     * @param l notified of a failure, may be null
     * @param b true for an SSL server socket
     * @return true or false depending on the success
     */

    private boolean openServerSocket(ServerListener l, boolean b) {
        try {
            InetAddress ia = null;
            if (this.bindAddress != null && this.bindAddress.trim().length() > 0 && FileUtils2.isValidAddress(this.bindAddress)) {
                try {
                    ia = InetAddress.getByName(this.bindAddress);
                } catch (UnknownHostException uhe) {
                    Logger2.log(40000, this, unnamed.L.m("") + uhe.getMessage());
                }
            }
            serverSocket = b ? (ServerSocket) SSLServerSocketFactory.getDefault().createServerSocket(port, 10000, ia) : (ServerSocket) ServerSocketFactory.getDefault().createServerSocket(port, 10000, ia);
            Logger2.log(20000, this, unnamed.L.m("") + port + (b ? unnamed.L.m("") : ""));
            return true;
        } catch (IOException ioe) {
            Logger2.log(40000, this, unnamed.L.m("") + port);
            if (l != null) {
                l.onError(unnamed.L.m("") + port + unnamed.L.m("") + FileUtils2.SEPARATOR + unnamed.L.m("") + ioe.getMessage());
            }
            return false;
        }
    }

    public boolean start(int port, String bindAddress, final ServerListener l) {
        this.port = port;
        this.bindAddress = bindAddress;
        if (!openServerSocket(l, verbose)) {
            return false;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                acceptLoop(l);
            }
        };

        thread = new Thread(r);
        thread.start();
        return true;
    }

    public SocketServer() {
        this(false);
    }

    public SocketServer(boolean verbose) {
        this.serverSocket = null;
        this.verbose = verbose;
    }

    private void acceptLoop(ServerListener l) {
        stopping = false;
        Socket socket = null;
        String name;
        try {
            name = System.getProperty(unnamed.L.m(""), InetAddress.getLocalHost().getHostName());
            if (name.indexOf(unnamed.L.m("")) == -1)
            {
                name += unnamed.L.m("");
            }
        } catch (UnknownHostException e) {
            name = unnamed.L.m("");
        }
        state = STATE_RUNNING;
        SmtpSession smtpSession;
        while (!stopping) {
            socket = null;
            if (Thread.interrupted()) {
                Logger2.log(20000, this, unnamed.L.m(""));
                break;
            }

            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                if (stopping) {
                    //A this stage, serverSocket.close() must have been called. There's no way out of accept() but to catch an exception
                    //Don't log anything
                } else {
                    Logger2.log(20000, this, unnamed.L.m("") + e.getMessage());
                }
                continue;
            }

            smtpSession = new SmtpSession(socket, l);
            smtpSession.setExtended(keepAlive);
            smtpSession.start2();
        }

        Logger2.log(20000, this, unnamed.L.m(""));
        state = STATE_STOPPED;
    }

    public boolean isVerbose() {
        return verbose;
    }

    /**
     * Sets the flag handed to every new session.
     *
     * @param keepAlive
     */
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    /**
     * Closes the listening socket and interrupts the accepting thread.
     *
     * @return true or false, depending on the success
     */
    public boolean stop() {
        try {
            if (serverSocket == null) {
                return true;
            }
            stopping = true; // This flag is effective after accept() stops waiting
            serverSocket.close(); // Close the socket to end the waiting accept()
            if (thread != null) {
                thread.interrupt();
            }
            return true;
        } catch (IOException e) {
            Logger2.log(40000, this, unnamed.L.m(""));
            return false;
        }
    }

    public int getState() {
        return state;
    }

    public static void main(String[] args) {
        SocketServer ss = new SocketServer();
        ss.start(25, new ConsoleListener());
        FileUtils2.writeText(unnamed.L.m(""), "");
        ss.stop();
        System.exit(0);
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    /**
     * Equivalent to calling start(int, null, listener), i.e. binding to all addresses
     * @param port the port to listen for connection
     * @param l The caller
     * @return true or false, depending on the success
     */
    public boolean start(int port, ServerListener l) {
        return start(port, null, l);
    }

}
