/*
 * Tests ThreadBase through Worker, which runs on a single-thread executor, counts each run and
 * each loop pass, and loops until awaitExitEvent reports a stop. The tests cover start, stop,
 * restart and shutdown, a stop that lands just before the worker waits, and a run that throws.
 */
package com.obmelio.commonLib.threading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmelio.commonLib.Utility;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadBaseTest {
	static class Worker extends ThreadBase {
		final AtomicInteger mRuns = new AtomicInteger();
		final AtomicInteger mLoops = new AtomicInteger();
		volatile boolean mFails;
		volatile boolean mLeftLoop;

		@Override
		protected ExecutorService getExecutorService() {
			return Executors.newSingleThreadExecutor();
		}

		@Override
		protected void runMethod() throws Exception {
			mRuns.incrementAndGet();
			if (mFails) {
				throw new Exception("worker failed");
			}
			// awaitExitEvent returns false after each wait without a stop, so mLoops counts the
			// waits; mLeftLoop shows that the stop was seen.
			while (!awaitExitEvent()) {
				mLoops.incrementAndGet();
			}
			mLeftLoop = true;
		}
	}

	private static void awaitAlive(Worker worker, int loops) {
		// Polls at most 500 times with Utility.sleep(10) until the worker is alive and past the
		// given loop count; the callers assert afterwards.
		for (int i = 0; i < 500 && !(worker.isAlive() && worker.mLoops.get() >= loops); i++) {
			Utility.sleep(10);
		}
	}

	@Test
	public void workerStartsStopsAndRestarts() {
		Worker worker = new Worker();
		assertTrue(worker.start());
		awaitAlive(worker, 2);
		assertTrue(worker.isAlive());
		// A second start while the worker runs is refused.
		assertFalse(worker.start());

		assertTrue(worker.stop());
		// By the time stop returns, the worker is no longer alive.
		assertFalse(worker.isAlive());
		int loops = worker.mLoops.get();

		assertTrue(worker.start());
		awaitAlive(worker, loops + 1);
		// The restart ran runMethod a second time.
		assertEquals(2, worker.mRuns.get());
		assertTrue(worker.shutdown());
		assertFalse(worker.isAlive());
		// After shutdown, both shutdown and stop report false.
		assertFalse(worker.shutdown());
		assertFalse(worker.stop());
	}

	@Test
	public void stopDuringAWaitEndsTheLoop() throws Exception {
		CountDownLatch waiting = new CountDownLatch(1);
		CountDownLatch stopping = new CountDownLatch(1);
		// The worker has checked the exit latch and is between that check and its await when
		// stop() clears the latch.
		Worker worker = new Worker() {
			@Override
			protected long getWaitTime() {
				// Signals the test, then holds the worker until onStop runs, so stop() is called
				// inside that window.
				waiting.countDown();
				try {
					stopping.await();
				} catch (InterruptedException ex) {
					throw new IllegalStateException(ex);
				}
				return 10L;
			}

			@Override
			protected void onStop() {
				stopping.countDown();
			}
		};
		assertTrue(worker.start());
		assertTrue(waiting.await(5, TimeUnit.SECONDS));
		assertTrue(worker.stop());
		// The stop request was not lost: the wait that followed still ended the loop.
		assertTrue(worker.mLeftLoop);
		assertTrue(worker.shutdown());
	}

	@Test
	public void failingWorkerIsNoLongerAlive() {
		Worker worker = new Worker();
		worker.mFails = true;
		assertTrue(worker.start());
		for (int i = 0; i < 500 && worker.mRuns.get() == 0; i++) {
			Utility.sleep(10);
		}
		// The run ended by throwing, yet stop still succeeds and the worker is no longer alive.
		assertTrue(worker.stop());
		assertFalse(worker.isAlive());
		assertTrue(worker.shutdown());
	}
}
