package com.belvinia.api.core.util;

import com.belvinia.api.core.XmppEndpoint;
import com.belvinia.api.core.XmppSession;
import com.belvinia.api.core.XmppSessionListener;
import com.belvinia.api.core.streams.XmlStreamFactory;
import com.belvinia.api.packet.JID;

import java.io.IOException;

/**
 * A convenience class which handles creating a {@link com.belvinia.api.core.XmppSession XmppSession} reconnecting
 * to the XMPP server when the connection is broken.
 */
public abstract class RestartingEndpoint implements XmppEndpoint
{
  /**
   * The timeout value, in milliseconds, after which the start() method should give up on opening a session.
   */
  public static final long XMPP_REQUEST_TIMEOUT = 20*1000;

  /**
   * The session being managed by this endpoint
   */
  protected XmppSession session;

  /**
   * Handles restarting the session if the connection is broken.
   */
  protected XmppSessionRestarter sessionRestarter;


  /**
   * Creates a connection to an XMPP server via an <code>XmlStream</code> generated from a
   * supplied <code>XmlStreamFactory</code> interface.
   * @param streamFactory An XmlStreamFactory which completes the connection to the XMPP server when
   * its {@link com.belvinia.api.core.streams.XmlStreamFactory#open open}  method is called.
   * @param sNamespace The namespace of the session
   */
  public RestartingEndpoint(XmlStreamFactory streamFactory, String sNamespace) 
  {
    session = new XmppSession(streamFactory, sNamespace);
    // The restarter registers itself as a session listener in its constructor, so the session has
    // to exist before the restarter is built.
    sessionRestarter = new XmppSessionRestarter(session);
  }
  
  public RestartingEndpoint(String sHost, int nPort, String sNamespace)
  {
    session = new XmppSession(sHost, nPort, sNamespace);
    sessionRestarter = new XmppSessionRestarter(session);
  }
  
  public RestartingEndpoint(String sHost, int nPort)
  {
    // Uses an empty namespace.
    session = new XmppSession(sHost, nPort, "");
    sessionRestarter = new XmppSessionRestarter(session);
  }


  public RestartingEndpoint(String sHost, int nPort, String sNamespace, String sServiceName, String sServiceHost)
  {
    session = new XmppSession(sHost, nPort, sNamespace, sServiceName, sServiceHost);
    sessionRestarter = new XmppSessionRestarter(session);
  }

  /**
   * This implementation returns the session which has been opened
   * @return The session this endpoint is managing
   */
  public XmppSession getSession()
  {
    return session;
  }


  /**
   * Launches the connection to the XMPP server, but does not wait for it to open
   * @throws IOException If, for some reason, a connection could not be made.
   */
  public void fastStart() throws IOException
  {
    sessionRestarter.start();
  }


  /**
   * Launches the connection to the XMPP server and waits up to XMPP_REQUEST_TIMEOUT for it to open
   * @throws IOException If, for some reason, a connection could not be made.
   */
  public void start() throws IOException
  {
    sessionRestarter.start();
    // Waits at most XMPP_REQUEST_TIMEOUT (20*1000 = 20000 ms, 20 seconds). The restarter's
    // background attempts keep running until stop() is called, whether or not this wait sees the
    // session open.
    session.waitForOpen(XMPP_REQUEST_TIMEOUT);
  }


  /**
   * Closes the connection to the XMPP server.
   */
  public void stop()
  {
    // Fired first so listeners see STOPPING_COMPONENT before the connection goes down.
    session.fireEvent(new XmppSessionListener.Event(XmppSessionListener.STOPPING_COMPONENT));
    // The restarter must be stopped before close(). Otherwise the SOCKET_CLOSED event caused by
    // closing would make it reconnect straight away.
    sessionRestarter.stop();
    session.close();
  }


  /**
   * This implementation returns null since it doesn't connect to server on behalf of a single
   * JID.
   * @return null
   */
  public JID getComponentName()
  {
    // Always null.
    return null;
  }
}
