/*
 * Runs a subclass's runMethod on a worker thread taken from an ExecutorService the subclass
 * supplies, and lets the caller start, stop and shut it down. start() creates two fresh one-shot
 * latches, the sync event and the exit event, and submits the worker. The worker sets mIsAlive for
 * as long as runMethod runs. stop() releases both latches so a worker waiting in awaitSyncEvent or
 * awaitExitEvent wakes, then polls mIsAlive until the worker has returned. shutdown() calls stop()
 * and then shuts the executor down.
 */
package com.obmelio.commonLib.threading;

import com.obmelio.commonLib.Utility;
import com.obmelio.commonLib.android.log.Logger;
import com.obmelio.commonLib.exception.CommonRuntimeException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class ThreadBase
{
	//
	//
	// FIELD
	//
	//
	protected static final Object sSyncRoot = new Object();

	protected final String mClassName = getClass().getSimpleName();

	protected final Object mSyncRoot = new Object();

	protected final AtomicBoolean mIsFinished = new AtomicBoolean(false);

	/**
	 * Written only by the worker, true at its first line and false in its finally block; start()
	 * refuses to run while it is set, and stop() polls it.
	 */
	private final AtomicBoolean mIsAlive = new AtomicBoolean(false);

	/**
	 * Null until start(), and null again once released; writes happen under mSyncRoot, while the
	 * await methods read it without the lock.
	 */
	private CountDownLatch mSyncLatch = null;

	private CountDownLatch mExitLatch = null;

	private ExecutorService mExecutor = null;

	//
	//
	// SHUTDOWN
	//
	//
	public final boolean shutdown()
	{
		// Acts only on an executor that exists and is still running; otherwise it just clears the
		// field and returns false.
		if ((mExecutor != null) && !mExecutor.isShutdown())
		{
			this.stop();
			mExecutor.shutdown();
			try
			{
				long waitTime = getJoinWaitTime();
				// Each time the wait of getJoinWaitTime ms (10 by default) runs out, onTerminate
				// is called, so the loop ends only when the executor has terminated or this thread
				// is interrupted.
				while (!mExecutor.awaitTermination(waitTime, TimeUnit.MILLISECONDS))
				{
					this.onTerminate();
				}
			}
			catch (InterruptedException e)
			{
				Logger.w(this.mClassName, e);
			}
			this.onTerminated();
			// Clearing the field makes the next start() ask getExecutorService for a new executor.
			mExecutor = null;
			return true;
		}
		mExecutor = null;
		return false;
	}

	//
	//
	// START
	//
	//
	public final boolean start()
	{
		// mIsAlive is set by the worker itself, so it stays false until the submitted task
		// actually begins running.
		if (!mIsAlive.get())
		{
			// Unless the subclass opts to recycle, any earlier executor is shut down first, so
			// each start gets a new one.
			if (!isRecycleExecutor())
			{
				this.shutdown();
			}
			if ((mExecutor == null) || mExecutor.isShutdown())
			{
				mExecutor = getExecutorService();
			}
			// New latches are installed before the task is submitted, so the worker finds
			// unreleased latches to wait on.
			this.resetSyncEvent();
			this.resetExitEvent();
			this.onStart();
			mExecutor.execute(mRun);
			this.onStarted();
			return true;
		}
		return false;
	}

	//
	//
	// STOP
	//
	//
	public final boolean stop()
	{
		// Returns false before the first start() or after shutdown(), when there is no running
		// executor.
		if ((mExecutor != null) && !mExecutor.isShutdown())
		{
			this.setSyncEvent();
			this.setExitEvent();
			this.onStop();
			long waitTime = getJoinWaitTime();
			// Blocks the caller until runMethod returns; with the default 10 ms, onStopping is
			// called about every 10 ms meanwhile.
			while (mIsAlive.get())
			{
				this.onStopping();
				Utility.sleep(waitTime);
			}
			this.onStopped();
			return true;
		}
		return false;
	}

	//
	//
	// METHOD
	//
	//
	protected long getWaitTime()
	{
		// Timeout in ms for awaitSyncEvent(true) and awaitExitEvent.
		return 10L;
	}

	/**
	 * Poll interval in stop() and the awaitTermination timeout in shutdown().
	 */
	protected long getJoinWaitTime()
	{
		return 10L;
	}

	public final boolean isAlive()
	{
		return this.mIsAlive.get();
	}

	protected abstract ExecutorService getExecutorService();

	protected boolean isRecycleExecutor()
	{
		return false;
	}

	/**
	 * Runs on the executor's thread; checked exceptions it throws are logged and wrapped in
	 * CommonRuntimeException.
	 */
	protected abstract void runMethod() throws Exception;

	//
	//
	// EVENT
	//
	//
	protected final boolean awaitSyncEvent(boolean useTimeout)
	{
		// With a timeout the result tells whether the latch was released within getWaitTime ms;
		// without one it blocks until release; with no latch, or after an interrupt, it returns
		// true.
		CountDownLatch syncLatch = this.mSyncLatch;
		try
		{
			if (syncLatch != null)
			{
				if (useTimeout)
				{
					long waitTime = getWaitTime();
					return syncLatch.await(waitTime, TimeUnit.MILLISECONDS);
				}
				syncLatch.await();
			}
		}
		catch (InterruptedException e)
		{
			Logger.w(this.mClassName, e);
		}
		return true;
	}

	protected final boolean awaitExitEvent()
	{
		// The latch is read once, since stop() may clear the field while this waits.
		CountDownLatch exitLatch = this.mExitLatch;
		if (exitLatch != null)
		{
			long waitTime = getWaitTime();
			try
			{
				// Returns false when the wait timed out, and true when the event is released,
				// already cleared, or after an interrupt and a sleep of waitTime, so a worker loop
				// that continues while this is false runs about every 10 ms until stop().
				return exitLatch.await(waitTime, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException e)
			{
				Logger.w(this.mClassName, e);
				Utility.sleep(waitTime);
			}
		}
		return true;
	}

	protected final void resetSyncEvent()
	{
		synchronized (mSyncRoot)
		{
			// Releasing the old latch first frees any thread still waiting on it before the fresh
			// count-1 latch replaces it.
			this.setSyncEvent();
			this.mSyncLatch = new CountDownLatch(1);
		}
	}

	protected final void resetExitEvent()
	{
		synchronized (mSyncRoot)
		{
			this.setExitEvent();
			this.mExitLatch = new CountDownLatch(1);
		}
	}

	protected final void setSyncEvent()
	{
		synchronized (mSyncRoot)
		{
			if (mSyncLatch != null)
			{
				// The latch starts at 1, so one countDown normally releases it; nulling the field
				// afterwards makes later awaits return true at once.
				while (mSyncLatch.getCount() > 0)
				{
					mSyncLatch.countDown();
				}
			}
			mSyncLatch = null;
		}
	}

	protected final void setExitEvent()
	{
		synchronized (mSyncRoot)
		{
			if (mExitLatch != null)
			{
				while (mExitLatch.getCount() > 0)
				{
					mExitLatch.countDown();
				}
			}
			mExitLatch = null;
		}
	}

	//
	//
	// EVENT HANDLER
	//
	//
	protected void onStart()
	{
		Logger.v(this.mClassName, "onStart");
	}

	protected void onStarted()
	{
		Logger.v(this.mClassName, "onStarted");
	}

	protected void onStop()
	{
		Logger.v(this.mClassName, "onStop");
	}

	protected void onStopping()
	{
		Logger.v(this.mClassName, "onStopping");
	}

	protected void onStopped()
	{
		Logger.v(this.mClassName, "onStopped");
	}

	protected void onTerminate()
	{
		Logger.v(this.mClassName, "onTerminate");
	}

	protected void onTerminated()
	{
		Logger.v(this.mClassName, "onTerminated");
	}

	//
	//
	// THREAD
	//
	//
	private final Runnable mRun = new Runnable()
	{
		private final ThreadBase mRoot = ThreadBase.this;

		@Override
		public final void run()
		{
			mRoot.mIsAlive.set(true);
			try
			{
				mRoot.runMethod();
			}
			catch (CommonRuntimeException ex)
			{
				Logger.e(mRoot.mClassName, ex);
				// The task is run through execute, so the exception goes to the executor's thread,
				// after the finally block has cleared mIsAlive.
				throw ex;
			}
			catch (Exception ex)
			{
				Logger.e(mRoot.mClassName, ex);
				throw new CommonRuntimeException(ex);
			}
			finally
			{
				// Cleared even when runMethod throws, so the polling loop in stop() still ends.
				mRoot.mIsAlive.set(false);
				Logger.i(mRoot.mClassName, "Finished.");
			}
		}
	};
}
