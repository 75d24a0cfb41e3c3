package com.belvinia.api.core.streams;

import java.io.IOException;
import java.net.Socket;

/**
 * An XmlStreamFactory which creates a new Socket to connect to an XMPP server.
 */
public class SocketStreamFactory implements XmlStreamFactory
{
  /**
   * Sets up the socket factory to create streams by opening a socket to
   * sHost:nPort when
   * {@link com.belvinia.api.core.streams.XmlStreamFactory#open  open} is called.
   * @param sHost The host name of the XMPP server
   * @param nPort The TCP port to which to connect
   */
  public SocketStreamFactory(String sHost, int nPort)
  {
    host = sHost;
    port = nPort;
  }

  /**
   * A socket built on and extending an existing socket which provides a host name for the stream.
   */
  protected class SocketStream extends Socket implements XmlStream
  {
    /**
     * Uses the SocketStreamFactory variables host and port to establish the socket.
     */
    public SocketStream() throws IOException
    {
      // Reads the enclosing factory's host and port when the stream is built. The socket connects
      // inside this constructor, so open() blocks until the TCP connection is made or an
      // IOException is thrown.
      super(host, port);
    }


    /**
     * Retrieves the host name for this socket.
     * @return The host value used to establish the socket.
     */
    public String getName()
    {
      // Returns the factory's current host field. If that protected field is reassigned later,
      // this result can differ from the host this socket connected to.
      return host;
    }
  }


  /**
   * Open and return a <code>Socket</code>.
   * @return A connected socket
   * @throws IOException When the socket cannot be created
   */
  public XmlStream open() throws IOException
  {
    // Each call opens a separate TCP connection, and the caller must close it.
    return new SocketStream();
  }


  /**
   * Returns the connection string "host:port"
   */
  public String toString()
  {
    // For example, host "localhost" and port 5222 give "localhost:5222".
    return host + ':' + port;
  }


  /**
   * The machine to connect to
   */
  protected String host;

  /**
   * The TCP port to use
   */
  protected int port;
}
