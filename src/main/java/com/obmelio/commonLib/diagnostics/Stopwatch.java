/*
 * Measures elapsed time separately for each thread. start() pushes the current nanoTime onto that
 * thread's own list, and stop() pops the latest entry, so nested start/stop pairs on one thread
 * match up last-in, first-out. stop() formats the difference as hours, minutes, seconds and
 * nanoseconds.
 */
package com.obmelio.commonLib.diagnostics;

import java.util.LinkedList;

public final class Stopwatch {
	private Stopwatch() {
	}

	private static final ThreadLocal<LinkedList<Long>> sStartedTimes = new ThreadLocal<LinkedList<Long>>() {
		@Override
		protected final LinkedList<Long> initialValue() {
			return new LinkedList<Long>();
		}
	};

	public static final void start() {
		sStartedTimes.get().addLast(System.nanoTime());
	}

	public static final String stop() {
		// Returned as is when this thread has no start() left to match.
		String stopwatch = "00:00:00";
		LinkedList<Long> startedTimes = sStartedTimes.get();
		if (startedTimes.size() > 0) {
			long nanoTime = System.nanoTime() - startedTimes.removeLast();
			stopwatch = format(nanoTime);
		}
		return stopwatch;
	}

	/**
	 * Example: 3,725,000,000,000 ns is 1 h, 2 min and 5 s, giving "01:02:05.000000000". The
	 * fraction is the nanoseconds in nine digits. Hours are not wrapped at 24.
	 */
	private static final String format(long nanoTime) {
		final long nano = nanoTime % 1000000000L;
		final long sec = (nanoTime / 1000000000L) % 60L;
		final long min = ((nanoTime / 1000000000L) / 60L) % 60L;
		final long hour = (((nanoTime / 1000000000L) / 60L) / 60L);
		return String.format("%1$02d:%2$02d:%3$02d.%4$09d", hour, min, sec, nano);
	}
}
