package com.belvinia.api.core.streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The XmlStream interface provides common access and control
 * to I/O streams used to connect users to an XMPP server.  
 */
public interface XmlStream
{
  /**
   * Returns a name identifying the underlying connection
   * @return A string identifying the type of connection or connection to
   * which the XmlStream is attached.
   * @see XmlStreamFactory#toString
   */
  String getName();
  
  /**
   * Returns an InputStream for reading from the connection.
   * @return An InputStream for reading from the connection.
   * @throws IOException If the InputStream could not be fetched.
   */
  InputStream getInputStream() throws IOException;
  
  /**
   * Returns an OutputStream for writing to the connection.
   * @return An OutputStream for writing to the connection.
   * @throws IOException If the OutputStream could not be fetched.
   */
  OutputStream getOutputStream() throws IOException;
  
  /**
   * Closes the connection to the XMPP server.
   * @throws IOException If an I/O error occurs.
   */
  void close() throws IOException;
  
  /**
   * Returns whether the connection is closed.
   * @return true iff the connection is closed.
   */
  boolean isClosed();
}
