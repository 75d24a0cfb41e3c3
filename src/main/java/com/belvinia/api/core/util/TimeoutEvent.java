package com.belvinia.api.core.util;

import java.util.ArrayList;
import java.util.List;

/**
 * An event whose handler is called once its timeout has elapsed.
 */
public class TimeoutEvent
{
  /**
   * This interface receives timeout notifications.
   * @see com.belvinia.api.core.util.TimeoutEvent.TimeoutDaemon#fireEvents
   */
  public interface Handler
  {
    /**
     * Called when the timeout has elapsed.
     */
    public void timeoutEvent();
  }


  public TimeoutEvent(long timeout, Handler handler)
  {
    // This is an absolute deadline. A timeout of zero or less is already due the next time the
    // daemon checks.
    m_timeout = System.currentTimeMillis() + timeout;
    m_handler = handler;
    synchronized(m_timeoutEvents)
    {
      int i;
      // Keeps the list sorted by deadline. The loop breaks only on a strictly earlier deadline, so
      // events with equal deadlines fire in creation order.
      for(i = 0; i < m_timeoutEvents.size(); i++)
      {
        TimeoutEvent e = m_timeoutEvents.get(i);
        if(m_timeout < e.m_timeout) break;
      }
      m_timeoutEvents.add(i, this);
      // The daemon is created here and cleared in fireEvents, both under the list lock, so at most
      // one daemon thread exists. wakeup() lets it recompute its wait when the new event is
      // earlier.
      if(m_daemon != null) m_daemon.wakeup();
      else m_daemon = new TimeoutDaemon();
    }
  }


  /**
   * A thread which processes timeout events when they're due.
   * @see com.belvinia.api.core.util.TimeoutEvent.TimeoutDaemon#fireEvents
   */
  protected class TimeoutDaemon extends Thread
  {
    /**
     * Launches a thread for processing timeouts.
     */
    public TimeoutDaemon()
    {
      // A daemon thread, so pending timeouts never keep the JVM alive.
      setDaemon(true);
      setName("XMPP Timeout Daemon");
      start();
    }


    /**
     * Wakes up this thread so that the pending timeout events are checked again.
     */
    public void wakeup()
    {
      synchronized(this)
      {
        notify();
      }
    }


    public void run()
    {
      while(true)
      {
        long timeToNextEvent = fireEvents();
        // Zero means the list is empty and m_daemon is already cleared, so the thread ends. The
        // break is also required because wait(0) would block forever. The next TimeoutEvent starts
        // a new daemon.
        if(timeToNextEvent == 0) break;
        synchronized(this)
        {
          try
          {
            wait(timeToNextEvent);
          }
          catch(Exception ex)
          {}
        }
      }
    }


    /**
     * Calls the handlers of all events that are due and removes them.
     * @see com.belvinia.api.core.util.TimeoutEvent.TimeoutDaemon#run
     * @return The time, in milliseconds, to the next event to be fired.
     * Zero is returned if there are no more events to be fired.
     */
    protected long fireEvents()
    {
      synchronized(m_timeoutEvents)
      {
        long now = System.currentTimeMillis();
        for(int i = 0; i < m_timeoutEvents.size();i++)
        {
          TimeoutEvent e = m_timeoutEvents.get(i);
          // The list is sorted, so the first future event ends the scan, and its remaining delay
          // is always positive.
          if(e.m_timeout > now) return e.m_timeout - now;
          // Handlers run on the daemon thread while the list lock is held. A slow handler delays
          // every other timeout and blocks new TimeoutEvent constructors. A handler that throws is
          // printed, and its event is still removed, so the daemon goes on with the others.
          try
          {
            e.m_handler.timeoutEvent();
          }
          catch(RuntimeException ex)
          {
            ex.printStackTrace();
          }
          // The decrement makes up for the removal, so the element shifted into slot i is not
          // skipped.
          m_timeoutEvents.remove(i--);
        }
        m_daemon = null;
        return 0;
      }
    }
  }


  /**
   * The time at which the event should fire
   */
  protected long m_timeout;

  /**
   * The handler notified when the event fires
   */
  protected Handler m_handler;

  /**
   * A list of events to be fired on a timeout
   */
  protected static List<TimeoutEvent> m_timeoutEvents = new ArrayList<TimeoutEvent>();

  /**
   * The daemon which periodically checks whether timeout events need to be fired.
   */
  protected static TimeoutDaemon m_daemon;
}
