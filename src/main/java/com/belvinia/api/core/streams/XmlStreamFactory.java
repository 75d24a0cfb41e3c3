package com.belvinia.api.core.streams;

import java.io.IOException;

/**
 * A factory interface for creating XmlStream connections to XMPP servers
 */
public interface XmlStreamFactory
{
  /**
   * This method returns an implementation-dependent XmlStream.
   * @return An opened XmlStream
   * @throws IOException Thrown if the XmlStream cannot be opened.
   */
  public XmlStream open() throws IOException;
}
