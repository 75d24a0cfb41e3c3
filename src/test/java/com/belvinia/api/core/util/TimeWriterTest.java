package com.belvinia.api.core.util;

import static org.junit.Assert.assertEquals;

import java.util.TimeZone;

import org.junit.Test;

public class TimeWriterTest {

	@Test
	public void utcIsUtcWhateverTheLocalZone() {
		TimeZone local = TimeWriter.m_calendar.getTimeZone();
		// As on a machine whose default zone is eight hours ahead of UTC.
		TimeWriter.m_calendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		try {
			assertEquals("20131101T08:22.37", TimeWriter.getUTC(1383294157005L));
			assertEquals("11.1.13 16:22.37.005", TimeWriter.getTime(1383294157005L));
		} finally {
			TimeWriter.m_calendar.setTimeZone(local);
		}
	}
}
