/*
 * Tests TimeoutEvent, which runs a handler once after a delay in milliseconds. Handlers fire in
 * the order they fall due, not the order they were made, and a handler that throws does not stop
 * later timeouts from firing.
 */
package com.belvinia.api.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TimeoutEventTest {

	@Test
	public void handlersRunOnceDueEarliestFirst() throws Exception {
		final List<String> fired = new ArrayList<String>();
		final CountDownLatch done = new CountDownLatch(2);
		long start = System.currentTimeMillis();
		// "late" is made first with 300 ms and "early" second with 100 ms, so the firing order,
		// not the creation order, decides the list.
		for (final String name : new String[] { "late", "early" }) {
			new TimeoutEvent(name.equals("late") ? 300 : 100, new TimeoutEvent.Handler() {
				public void timeoutEvent() {
					fired.add(name);
					done.countDown();
				}
			});
		}
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertTrue(System.currentTimeMillis() - start >= 300);
		// Waits a further 200 ms, so a second run of either handler would show as an extra list
		// entry.
		Thread.sleep(200);
		assertEquals(Arrays.asList("early", "late"), fired);
	}

	@Test
	public void aHandlerThatThrowsLeavesLaterTimeoutsFiring() throws Exception {
		final CountDownLatch thrown = new CountDownLatch(1);
		new TimeoutEvent(0, new TimeoutEvent.Handler() {
			public void timeoutEvent() {
				thrown.countDown();
				// Counts down before throwing, so the latch proves the handler ran even though it
				// fails.
				throw new IllegalStateException("handler failed");
			}
		});
		assertTrue(thrown.await(5, TimeUnit.SECONDS));
		final CountDownLatch later = new CountDownLatch(1);
		new TimeoutEvent(100, new TimeoutEvent.Handler() {
			public void timeoutEvent() {
				later.countDown();
			}
		});
		assertTrue("no timeout fired after a handler threw", later.await(5, TimeUnit.SECONDS));
	}
}
