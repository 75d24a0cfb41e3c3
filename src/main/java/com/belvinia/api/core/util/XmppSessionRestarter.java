package com.belvinia.api.core.util;

import com.belvinia.api.core.XmppSession;
import com.belvinia.api.core.XmppSessionListener;

import java.io.IOException;

/**
 * This class monitors an XmppSession, restarting the connection to the XMPP server if it is
 * broken while this object is actively listening.
 * Note that this object has no way of getting a notification that a connection
 * cannot be restarted, so it will keep attempting to reconnect to the server until stopped.
 */
public class XmppSessionRestarter implements XmppSessionListener
{
  /**
   * This session will be monitored and restarted if a connection is broken
   * @param xs The session that this instance will monitor. 
   */
  public XmppSessionRestarter(XmppSession xs)
  {
    session = xs;
    // Listening begins here while isStopped is still false, so a SOCKET_CLOSED event triggers
    // restarts even before start() is called.
    session.addListener(this);
  }
  
  
  /**
   * This method restarts the session when a
   * {@link com.belvinia.api.core.XmppSessionListener#SOCKET_CLOSED SOCKET_CLOSED} event
   * arrives while this restarter is not stopped.
   * @param event The event which is firing.
   * @param xs The session that fired the event.
   */
  public void xmppSessionEvent(XmppSessionListener.Event event, XmppSession xs)
  {
    if(isStopped) return;
    XmppSessionListener.Type type = event.getType();
    // Compares the type by identity with the SOCKET_CLOSED constant. All other events are ignored.
    if(type != XmppSessionListener.SOCKET_CLOSED) return;
    startSession();
  }


  /**
   * Actually takes the code for reconnecting to the XMPP server and subclasses a thread to do it.
   */
  protected class StarterThread extends Thread
  {
    public StarterThread()
    {
      setName("XMPP Session Restarter");
    }
    

    /**
     * Tries to open the session every five seconds until it opens or this restarter is stopped.
     * Either way the thread clears activeStarterThread under threadMutex as it ends, so a later
     * start() or SOCKET_CLOSED starts a new one.
     */
    public void run()
    {
      while(true)
      {
        synchronized(threadMutex)
        {
          if(isStopped) { activeStarterThread = null; break; }
          try
          {
            session.fireEvent(new XmppSessionListener.Event(XmppSessionListener.RESTARTING_CONNECTION));
            // open() runs while threadMutex is held, so startSession() blocks while an attempt is
            // in progress.
            session.open();
            // Cleared under threadMutex so a later SOCKET_CLOSED can start a new thread.
            activeStarterThread = null;
            break;
          }
          catch(IOException ex)
          {
            session.fireEvent(new XmppSessionListener.Event(XmppSessionListener.CANT_CONNECT, ex.getMessage()));
          }
        }
        synchronized(threadMutex)
        {
          // Checked again under the lock so a stop() that has already happened ends the loop
          // without the 5-second wait.
          if(isStopped) { activeStarterThread = null; break; }
          synchronized(this)
          {
            try
            {
              // Waits 5000 ms between attempts. stop() notifies this thread's monitor to cut the
              // wait short.
              wait(5000);
            }
            catch(InterruptedException ex)
            {}
          }
        }
      }
    }
  }
  
  
  /**
   * Starts the session on a separate thread, unless such a thread is already running.
   */
  protected void startSession()
  {
    synchronized(threadMutex)
    {
      // Ensures at most one starter thread runs at a time.
      if(activeStarterThread == null)
      {
        activeStarterThread = new StarterThread();
        activeStarterThread.start();
      }
    }
  }
  
  
  /**
   * Cause any future restarts after a problem with the connection to resume.
   */
  public void start()
  {
    isStopped = false;
    session.addListener(this);
    // Starts an attempt only if the session is not open. Otherwise the restarter waits for
    // SOCKET_CLOSED.
    if(!session.isOpen()) startSession();
  }

  
  /**
   * Set the Boolean flag which cause the restart attempts to stop
   * and tell the restart instance to stop listening to the session.
   */
  public void stop()
  {
    isStopped = true;
    // Copied to a local because the starter thread can set the field to null at the same time.
    Object thread = activeStarterThread;
    if(thread != null)
    {
      // This is the same monitor StarterThread waits on through synchronized(this). stop() does
      // not take threadMutex, so it never blocks behind an open() in progress.
      synchronized(thread)
      {
        thread.notifyAll();
      }
    }
    session.removeListener(this);
  }
  
  
  /**
   * The session which will be watched 
   */
  protected XmppSession session;
  
  /**
   * If true, then the code for restarting the session is not executed until <code>start()</code> is called
   */
  protected boolean isStopped = false;

  /**
   * The thread which attempts to restart the connection
   */
  protected StarterThread activeStarterThread;
  
  /**
   * An object used for synchronizing thread starts
   */
  protected Object threadMutex = new Object();
}
