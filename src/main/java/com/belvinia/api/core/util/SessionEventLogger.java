package com.belvinia.api.core.util;

import com.belvinia.api.core.XmppSession;
import com.belvinia.api.core.XmppSessionListener;

import java.io.IOException;
import java.io.Writer;

/**
 * A class which writes XMPP connection events to a Writer.
 */
public class SessionEventLogger implements XmppSessionListener
{
  public SessionEventLogger(Writer out)
  {
    m_out = out;
  }


  /**
   * A convenient logger which writes timestamped connection events to a Writer.
   * @param event The event which is firing.
   * @param xs The session that the connection is bound to
   */
  public void xmppSessionEvent(Event event, XmppSession xs)
  {
    StringBuffer buf = new StringBuffer();
    TimeWriter.writeTime(buf, event.getTime());
    buf.append(' ');
    buf.append(event.getType().toString());
    // Types are compared by their string forms. The appended factory text is its toString(), for
    // example "localhost:5222" for a SocketStreamFactory.
    if(XmppSessionListener.SENDING_PACKET.toString().equals(event.getType().toString()))
    {
      buf.append(" to ");
      buf.append(xs.connectionFactory.toString());
    }
    if(XmppSessionListener.INCOMING_PACKET.toString().equals(event.getType().toString()))
    {
      buf.append(" from ");
      buf.append(xs.connectionFactory.toString());
    }
    String sDetails = event.getDetails();
    if(sDetails != null)
    {
      buf.append(": ");
      buf.append(sDetails);
    }
    // Every event ends with CRLF, whatever the platform's line separator.
    buf.append("\r\n");
    try
    {
      m_out.write(buf.toString());
      // Flushed after every event so each line shows up at once.
      m_out.flush();
    }
    catch(IOException ex)
    {
      // A write failure is reported only on stderr. The event is lost, and the session never sees
      // the exception.
      System.err.println("Failed to write XMPP session event");
    }
  }

  /**
   * The destination of the event logging
   */
  protected Writer m_out;


}
