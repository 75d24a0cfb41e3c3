package com.belvinia.api.core.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A class for converting timestamps to strings.  The timestamps are in milliseconds, which means
 * the precision isn't particularly great.  It's enough for debugging purposes, but not much else.
 */
public class TimeWriter
{
  /**
   * An easy way to get a time string.
   * @param time The time value in milliseconds after January 1, 1970 at GMT.
   * @return A time string like "11.1.13 08:22.37.005".  That format translates to
   * November 1, 2013 at 8:22 AM and 37.005 seconds.
   */
  public static String getTime(long time)
  {
    StringBuffer buf = new StringBuffer();
    writeTime(buf, time);
    return buf.toString();
  }
  
   
  /**
   * Converts a time in milliseconds into a string representing month, day, year, hour, minute, second and millisecond.
   * @param buf The buffer to write the time value onto.
   * @param time The time value in milliseconds after January 1, 1970 at GMT.
   */
  public static void writeTime(StringBuffer buf, long time)
  {
    // The Calendar is shared and mutable. setTime and the following get calls must run under one
    // lock, or another thread could reset the time between them.
    synchronized(m_calendar)
    {
      // Fields come from a GregorianCalendar built with the default time zone, so this output is
      // local time.
      m_calendar.setTime(new Date(time));
      int nYear       = m_calendar.get(Calendar.YEAR);
      // Years from 2000 onward become two digits, e.g. 2013 gives 13. Earlier years keep all
      // digits, e.g. 1999 stays 1999.
      if(nYear >= 2000) nYear -= 2000;
      int nHour       = m_calendar.get(Calendar.HOUR_OF_DAY);
      int nMinute     = m_calendar.get(Calendar.MINUTE);
      // Calendar.MONTH counts from zero, so adding 1 gives 1 to 12.
      int nMonth      = m_calendar.get(Calendar.MONTH) + 1;
      int nMonthDay   = m_calendar.get(Calendar.DAY_OF_MONTH);
      int nSecond     = m_calendar.get(Calendar.SECOND);
      int nMillis     = m_calendar.get(Calendar.MILLISECOND);

      // Month and day are not zero-padded. For example, January 5, 2007 starts "1.5.07".
      buf.append(Integer.toString(nMonth));
      buf.append('.');
      buf.append(Integer.toString(nMonthDay));
      // Pads a year below 10 to two digits, e.g. 2007 gives 7, written as ".07".
      if(nYear < 10) buf.append(".0");
      else buf.append('.');
      buf.append(Integer.toString(nYear));
      if(nHour < 10) buf.append(" 0");
      else buf.append(' ');
      buf.append(Integer.toString(nHour));
      if(nMinute < 10) buf.append(":0");
      else buf.append(':');
      buf.append(Integer.toString(nMinute));
      if(nSecond < 10) buf.append(".0");
      else buf.append('.');
      buf.append(Integer.toString(nSecond));
      // Milliseconds are padded to three digits: 5 gives ".005" and 42 gives ".042". Together,
      // 8:22:37.005 on November 1, 2013 gives "11.1.13 08:22.37.005".
      if(nMillis < 10) buf.append(".00");
      else if(nMillis < 100) buf.append(".0");
      else buf.append('.');
      buf.append(Integer.toString(nMillis));
    }
  }
  
  
  /**
   * Fetch a Coordinated Universal Time string representing the supplied time.
   * @param time The time value in milliseconds after January 1, 1970 at GMT.
   * @return The supplied date's UTC string.
   */
  public static String getUTC(long time)
  {
    StringBuffer buf = new StringBuffer();
    writeUTC(buf, time);
    return buf.toString();
  }
  
   
  /**
   * Writes time in UTC format onto a StringBuffer.
   * @param buf The buffer to write the time value onto.
   * @param time The time value in milliseconds after January 1, 1970 at GMT.
   */
  public static void writeUTC(StringBuffer buf, long time)
  {
    synchronized(m_utcCalendar)
    {
      m_utcCalendar.setTime(new Date(time));
      int nYear       = m_utcCalendar.get(Calendar.YEAR);
      int nHour       = m_utcCalendar.get(Calendar.HOUR_OF_DAY);
      int nMinute     = m_utcCalendar.get(Calendar.MINUTE);
      int nMonth      = m_utcCalendar.get(Calendar.MONTH) + 1;
      int nMonthDay   = m_utcCalendar.get(Calendar.DAY_OF_MONTH);
      int nSecond     = m_utcCalendar.get(Calendar.SECOND);

      // The form is yyyyMMddTHH:mm.ss with no separators in the date and no milliseconds. For
      // example, November 1, 2013 at 8:22:37 gives "20131101T08:22.37". Unlike writeTime, month
      // and day are zero-padded here.
      buf.append(Integer.toString(nYear));
      if(nMonth < 10) buf.append('0');
      buf.append(Integer.toString(nMonth));
      if(nMonthDay < 10) buf.append('0');
      buf.append(Integer.toString(nMonthDay));
      if(nHour < 10) buf.append("T0");
      else buf.append('T');
      buf.append(Integer.toString(nHour));
      if(nMinute < 10) buf.append(":0");
      else buf.append(':');
      buf.append(Integer.toString(nMinute));
      if(nSecond < 10) buf.append(".0");
      else buf.append('.');
      buf.append(Integer.toString(nSecond));
    }
  }
  
  /**
   * A calendar object shared by the static methods for converting times to local time strings in human-readable formats.
   * All methods using it are therefore first synchronizing on the global static Calendar instance.
   */
  protected static final Calendar m_calendar = new GregorianCalendar();

  /**
   * The calendar writeUTC reads its fields from, fixed to UTC whatever the default time zone.
   */
  protected static final Calendar m_utcCalendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
}
