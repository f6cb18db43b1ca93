package com.velronia.dns;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A common interface for anything that creates sockets.
 */
public interface SocketCreator {

    /**
     * Creates a socket connected to the given host and port.
     *
     * @param      host   the server host.
     * @param      port   the server port.
     * @return     a socket connected to the specified host and port.
     */
    public Socket createSocket(String host, int port)
	throws IOException, UnknownHostException ;

    /**
     * Creates a socket connected to the given host and port, bound to the given
     * local address and port.
     *
     * @param     host the server host.
     * @param     port the server port.
     * @param     ifaddr the local host or interface to bind to.
     * @param     localPort the port on the local host to bind to.
     * @return    a socket connected to the specified host and port.
     */
    public Socket createSocket(String host, int port,
			       InetAddress ifaddr, int localPort)
         throws IOException, UnknownHostException ;

    /**
     * Creates a socket connected to the given host and port.
     *
     * @param     hostname the server host.
     * @param     port the server port.
     * @return    a socket connected to the specified host and port.
     */
    public Socket createSocket(String hostname, int port, int timeout)
        throws IOException, UnknownHostException ;

    /**
     * Creates a socket connected to the given address and port.
     *
     * @param     address the server internet address.
     * @param     port	the server port.
     * @return    a socket connected to the specified address and port.
     */
    public Socket createSocket(InetAddress address, int port)
	throws IOException ;

    /**
     * Creates a socket connected to the given address and port, bound to the given
     * local address and port.
     *
     * @param address the server internet address.
     * @param port	the server port.
     * @param localAddress the local network interface address.
     * @param localPort	 the local network interface port.
     * @return    a socket connected to the specified address and port.
     */
    public Socket createSocket(InetAddress address, int port,
			       InetAddress localAddress, int localPort)
         throws IOException ;


    // //////////////////////////////////////////////////////////////////////
    // ////////////////////   SERVER   //////////////////////////////////////
    // //////////////////////////////////////////////////////////////////////

    /**
     * Creates a server socket on the given port.
     *
     * @param     port	the port number.
     * @return    the server socket on the specified port.
     */
    public ServerSocket createServerSocket(int port) throws IOException;

    /**
     * Creates a server socket on the given port with the given backlog.
     *
     * @param     port	the port number.
     * @param     backlog the listen backlog.
     * @return    the server socket on the specified port.
     */
    public ServerSocket createServerSocket(int port, int backlog)
	throws IOException ;

    /**
     * Creates a server socket on the given port with the given backlog, bound to
     * the given local address.
     *
     * @param port the port number.
     * @param backlog the listen backlog.
     * @param ifAddress the local InetAddress the server will bind to.
     * @return    the server socket on the specified port.
     */
    public ServerSocket createServerSocket(int port, int backlog,
        InetAddress ifAddress) throws IOException;
}
