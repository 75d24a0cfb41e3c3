/*
 * Checks that StringUtils password encryption round trips with random keys. Also checks DateUtil's
 * formatting of epoch seconds, its relative-time text and its date check.
 */
package com.belvinia.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;

public class UtilTest {

	@Test
	public void passwordRoundTrip() {
		String key = StringUtils.getRandKey();
		for (String password : new String[] { "a password of more than sixteen characters", "short" }) {
			String encrypted = StringUtils.getEncryptPassword(password, key);
			assertNotEquals(password, encrypted);
			assertEquals(password, StringUtils.getUnEncryptPassword(encrypted, key));
			// A second random key must give other ciphertext for the same password.
			assertNotEquals(encrypted, StringUtils.getEncryptPassword(password, StringUtils.getRandKey()));
		}
	}

	private static String minutesAgo(int minutes) {
		// 60000L keeps the product long; in int it would overflow past about 35791 minutes. Minute
		// precision drops the seconds.
		return new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}

	@Test
	public void dates() throws Exception {
		// Calendar months count from zero here, while isDate below takes 2 for February.
		long seconds = new GregorianCalendar(2020, Calendar.FEBRUARY, 29, 13, 45).getTimeInMillis() / 1000;
		assertEquals("2020.02.29 13:45", DateUtil.format(String.valueOf(seconds)));
		assertEquals("5分钟前", DateUtil.getMinitesAgo(minutesAgo(5)));
		assertEquals("1小时30分钟前", DateUtil.getMinitesAgo(minutesAgo(90)));
		// 1500 minutes is 25 hours, so one day and one hour with no minutes left.
		assertEquals("1天1小时前", DateUtil.getMinitesAgo(minutesAgo(1500)));
		assertTrue(DateUtil.isDate(2020, 2, 29));
		assertFalse(DateUtil.isDate(2019, 2, 29));
		assertTrue(DateUtil.isDate(2019, 3, 1));
		assertFalse(DateUtil.isDate(2019, 3, 0));
	}
}
