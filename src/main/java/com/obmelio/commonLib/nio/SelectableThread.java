/*
 * Runs one selector loop that serves every channel handed to it. registerChannel files a channel
 * under a fresh key in a pending map and wakes the selector. Each pass of the loop registers
 * pending channels, applies queued interest changes, selects, and passes each ready channel to its
 * socket handler. Two concurrent maps keyed by channel key, plus a queue of interest changes, mean
 * that other threads never touch selection keys directly. Failures are logged and reported to an
 * optional error handler. onStarted waits on a latch that the loop releases after its first
 * registration pass.
 */
package com.obmelio.commonLib.nio;

import android.os.Build;

import com.obmelio.commonLib.StringUtility;
import com.obmelio.commonLib.Utility;
import com.obmelio.commonLib.android.log.Logger;
import com.obmelio.commonLib.exception.CommonRuntimeException;
import com.obmelio.commonLib.mutable.MutableInt;
import com.obmelio.commonLib.threading.ThreadBase;

import java.io.IOException;
import java.net.SocketException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.spi.SelectorProvider;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

final class SelectableThread extends ThreadBase {
	/**
	 * Created when the class loads; the constructor opens the selector, so a failure there fails
	 * class initialization.
	 */
	private static final SelectableThread sInstance = new SelectableThread();
	/**
	 * Channels whose selection key exists, by channel key.
	 */
	private final ConcurrentHashMap<String, ChannelInfo> mRegisteredMap = new ConcurrentHashMap<String, ChannelInfo>();
	/**
	 * Channels handed in but not yet registered; register() drains this map on the selector
	 * thread.
	 */
	private final ConcurrentHashMap<String, ChannelInfo> mUnregisteredMap = new ConcurrentHashMap<String, ChannelInfo>();
	/**
	 * Interest changes requested from any thread, applied in order by interestOps() on the
	 * selector thread.
	 */
	private final ConcurrentLinkedQueue<ChannelInfo> mInterestOpsQueue = new ConcurrentLinkedQueue<ChannelInfo>();
	private final Selector mSelector;
	/**
	 * Read at each failure, so the handler can be replaced while the loop runs.
	 */
	private AtomicReference<ISelectorErrorHandler> mErrorHandler = new AtomicReference<ISelectorErrorHandler>(null);
	/**
	 * Replaced at each start and released by the loop after its registration pass.
	 */
	private CountDownLatch mInitializeLatch = null;

	static final SelectableThread getInstance() {
		synchronized (sSyncRoot) {
			return sInstance;
		}
	}

	private SelectableThread() {
		try {
			// Only on this API level are the IPv4 preferences set, and this happens before the
			// selector opens.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
				System.setProperty("java.net.preferIPv4Stack", "true");
				System.setProperty("java.net.preferIPv6Addresses", "false");
			}
			mSelector = SelectorProvider.provider().openSelector();
		} catch (IOException ex) {
			Logger.e(mClassName, "Create Selector Failed.", ex);
			throw new CommonRuntimeException(ex);
		}
	}

	/**
	 * An interrupt only gets logged and ends the wait early, leaving the thread's interrupt flag
	 * cleared.
	 */
	private final void awaitInitializeEvent() {
		if (mInitializeLatch != null) {
			try {
				mInitializeLatch.await();
			} catch (InterruptedException ex) {
				Logger.w(mClassName, ex);
			}
		}
	}

	@Override
	protected final ExecutorService getExecutorService() {
		return Executors.newSingleThreadExecutor();
	}

	/**
	 * Linear scan for the registered channel that owns this key. It gives null for a key owned by
	 * no registered channel, and the loop skips such keys.
	 */
	private final ChannelInfo getRegisterdInfo(SelectionKey selectionKey) {
		ChannelInfo info = null;
		for (ChannelInfo currInfo : mRegisteredMap.values()) {
			if (currInfo == null)
				continue;
			ChannelBase<? extends SelectableChannel> channel = currInfo.getChannel();
			if (channel != null && channel.isContainsKey(selectionKey)) {
				info = currInfo;
				break;
			}
		}
		return info;
	}

	@Override
	protected final long getJoinWaitTime() {
		return 100;
	}

	@Override
	protected final long getWaitTime() {
		return 100;
	}

	/**
	 * Applies queued interest changes on the selector thread, in queue order. Each new set is
	 * worked out from the key's ops at that moment, so no queued change overwrites another.
	 */
	private final void interestOps() {
		while (mInterestOpsQueue.isEmpty() == false) {
			ChannelInfo changeInfo = mInterestOpsQueue.poll();
			if (changeInfo != null) {
				ChannelBase<? extends SelectableChannel> channel = changeInfo.getChannel();
				MutableInt newOps = new MutableInt();
				// Fails, and the change is dropped and not retried, when the key is missing or
				// cancelled or the set would not change.
				if (channel != null && channel.tryInterestOps(changeInfo.isAppends(), changeInfo.getOperations(), newOps)) {
					channel.interestOps(newOps.getValue());
				}
			}
		}
	}

	@Override
	protected final void onStart() {
		super.onStart();
		resetInitializeLatch();
	}

	@Override
	protected final void onStarted() {
		super.onStarted();
		// Blocks until the loop has finished its first registration pass.
		awaitInitializeEvent();
	}

	@Override
	protected final void onStopping() {
		super.onStopping();
		// Wakes a blocked select() so the loop reaches its exit check without waiting for channel
		// activity.
		wakeupSelector();
	}

	/**
	 * Runs on the selector thread, because SelectableChannel.register blocks while another thread
	 * is inside select(). Each pending entry is removed whatever happens, so a failure is reported
	 * once and never retried. A success moves the entry to the registered map under the same key.
	 */
	private final void register() {
		Iterator<ChannelInfo> iter = mUnregisteredMap.values().iterator();
		while (iter.hasNext()) {
			ChannelInfo info = iter.next();
			if (info == null) {
				iter.remove();
				continue;
			}
			try {
				ChannelBase<? extends SelectableChannel> channel = info.getChannel();
				if (channel == null)
					continue;
				// OP_WRITE is added so that data queued before the key existed is sent; writeMain
				// clears it once the queue is empty.
				int operations = info.getOperations() | SelectionKey.OP_WRITE;
				boolean isSuccess = false;
				try {
					// Gives false when the channel has not been opened yet; the entry is then
					// dropped with only a log line.
					isSuccess = channel.register(mSelector, operations);
					if (isSuccess) {
						String channelKey = info.getChannelKey();
						mRegisteredMap.put(channelKey, info);
					}
				} catch (Exception ex) {
					Logger.e(mClassName, ex);
					ISelectorErrorHandler handler = mErrorHandler.get();
					if (handler != null) {
						handler.handleRegisterException(ex);
					}
				}
			} finally {
				iter.remove();
			}
		}
	}

	private final void registerChannel(ChannelInfo info) {
		if (info != null) {
			String channelKey = info.getChannelKey();
			mUnregisteredMap.put(channelKey, info);
			wakeupSelector();
		}
	}

	/**
	 * Closes every channel keyed on the selector and cancels its key, under sSyncRoot. The maps
	 * are left untouched, and the selector itself is closed only when asked.
	 */
	private final void release(boolean closeSelector) {
		synchronized (sSyncRoot) {
			try {
				if (mSelector != null) {
					for (SelectionKey key : mSelector.keys()) {
						key.channel().close();
						key.cancel();
					}
					if (closeSelector) {
						mSelector.close();
					}
				}
				Logger.i(mClassName, "Release Succeeded.");
			} catch (Exception ex) {
				Logger.w(mClassName, "Release Failed.", ex);
				ISelectorErrorHandler handler = mErrorHandler.get();
				if (handler != null) {
					handler.handleReleaseSelectorException(ex);
				}
			}
		}
	}

	/**
	 * Keeps the selector open but closes the keyed channels, then moves every registered entry
	 * back to the pending map, so the next pass tries to register them again.
	 */
	private final void reregisterChannels() {
		this.release(false);
		Iterator<ChannelInfo> iter = mRegisteredMap.values().iterator();
		while (iter.hasNext()) {
			ChannelInfo info = iter.next();
			registerChannel(info);
			iter.remove();
		}
	}

	/**
	 * Releases any waiter on the previous latch before replacing it, so none stays blocked.
	 */
	private final void resetInitializeLatch() {
		synchronized (mSyncRoot) {
			setInitializeLatch();
			mInitializeLatch = new CountDownLatch(1);
		}
	}

	/**
	 * Registration comes before interestOps() so that a change queued for a just-handed-in channel
	 * finds its key. Each selected key is removed before it is handled, because the selector never
	 * clears the selected set itself. The loop ends on the exit event, a failed select or an
	 * escaped exception. Every path then closes the channels and leaves the selector open.
	 */
	@Override
	protected final void runMethod() throws Exception {
		try {
			while (super.awaitExitEvent() == false) {
				register();
				setInitializeLatch();
				interestOps();
				SelectResult result = select();
				if (result.isSuccess() == false)
					break;
				Iterator<SelectionKey> iter = result.getSelectionKeys();
				SelectionKey selectionKey = null;
				if (iter != null) {
					while (iter.hasNext()) {
						selectionKey = iter.next();
						iter.remove();
						ChannelInfo info = getRegisterdInfo(selectionKey);
						if (info == null)
							continue;
						ChannelBase<? extends SelectableChannel> channel = info.getChannel();
						boolean isRegisterd = (channel != null);
						if (isRegisterd) {
							ISocketHandler socketHandler = channel.getSocketHandler();
							try {
								// A failure here affects only this channel, and the loop goes on
								// with the next key.
								socketHandler.handle(channel);
							} catch (Exception ex) {
								Logger.e(mClassName, ex);
								ISelectorErrorHandler handler = mErrorHandler.get();
								if (handler != null) {
									// The handler's answer decides whether the channel stays; with
									// no handler installed, it stays.
									isRegisterd = handler.handleChannelException(ex);
								}
							}
						}
						if (isRegisterd == false) {
							String channelKey = info.getChannelKey();
							this.deregister(channelKey);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Reached for exceptions outside the per-channel handling; the loop ends, and finally
			// still releases the channels.
			Logger.e(mClassName, ex);
			ISelectorErrorHandler handler = mErrorHandler.get();
			if (handler != null) {
				handler.handleException(ex);
			}
		} finally {
			release(false);
		}
	}

	/**
	 * Blocks until a key is ready or wakeup() is called. A plain wakeup yields success with a null
	 * iterator, and the loop just goes round again. A SocketException is treated as recoverable by
	 * reregistering the channels. Any other exception yields failure, which stops the loop.
	 */
	private final SelectResult select() {
		SelectResult result = null;
		Iterator<SelectionKey> iter = null;
		boolean isSuccess = false;
		try {
			int bitOps = mSelector.select();
			if (bitOps > 0) {
				iter = mSelector.selectedKeys().iterator();
			}
			isSuccess = true;
		} catch (SocketException ex) {
			Logger.w(mClassName, "Select Failed. Reregister Channels.", ex);
			ISelectorErrorHandler handler = mErrorHandler.get();
			if (handler != null) {
				handler.handleSelectException(ex);
			}
			this.reregisterChannels();
			isSuccess = true;
		} catch (Exception ex) {
			Logger.e(mClassName, "Select Failed.", ex);
			ISelectorErrorHandler handler = mErrorHandler.get();
			if (handler != null) {
				handler.handleSelectException(ex);
			}
		}
		result = new SelectResult(isSuccess, iter);
		return result;
	}

	/**
	 * Counts the latch all the way down, whatever count it holds. Calling it every pass costs
	 * nothing once the count is zero.
	 */
	private final void setInitializeLatch() {
		synchronized (mSyncRoot) {
			if (mInitializeLatch != null) {
				while (mInitializeLatch.getCount() > 0) {
					mInitializeLatch.countDown();
				}
			}
		}
	}

	/**
	 * The revision is queued and applied by interestOps() on the selector thread, which works out
	 * the new set from the key's ops at that time. Returns false for an unknown channel. A pending
	 * channel is registered first, and register() adds OP_WRITE itself.
	 */
	final boolean changeOps(String channelKey, boolean appendOps, int ops) {
		ChannelInfo info = Utility.nvl(mRegisteredMap.get(channelKey), mUnregisteredMap.get(channelKey));
		if (info != null) {
			ChannelBase<? extends SelectableChannel> channel = info.getChannel();
			if (channel != null) {
				ChannelInfo changeInfo = new ChannelInfo(channelKey, channel, ops, appendOps);
				mInterestOpsQueue.add(changeInfo);
				// Wakes select() so the change is applied on the next pass rather than after the
				// next I/O event.
				wakeupSelector();
				return true;
			}
		}
		return false;
	}

	/**
	 * Removing from the pending map first keeps a queued registration from being made later; a
	 * channel still pending is closed all the same.
	 */
	final void deregister(String channelKey) {
		if (StringUtility.isNullOrWhiteSpace(channelKey) == false) {
			ChannelInfo pending = mUnregisteredMap.remove(channelKey);
			ChannelInfo info = Utility.nvl(mRegisteredMap.get(channelKey), pending);
			if (info != null) {
				ChannelBase<? extends SelectableChannel> channel = info.getChannel();
				if (channel != null) {
					try {
						channel.deregister();
					} catch (IOException ex) {
						Logger.w(mClassName, ex);
						ISelectorErrorHandler handler = mErrorHandler.get();
						if (handler != null) {
							handler.handleDeregisterException(ex);
						}
					}
				}
			}
			// Runs even when no record was found or closing failed, so the key is forgotten in
			// every case.
			mRegisteredMap.remove(channelKey);
		}
	}

	/**
	 * Unlike the loop's own release, this one also closes the selector.
	 */
	@Override
	protected final void finalize() throws Throwable {
		try {
			release(true);
		} finally {
			super.finalize();
		}
	}

	/**
	 * Finds both registered and pending channels; gives null for a blank or unknown key.
	 */
	final ChannelBase<? extends SelectableChannel> getChannel(String channelKey) {
		if (StringUtility.isNullOrWhiteSpace(channelKey) == false) {
			ChannelInfo info = Utility.nvl(mRegisteredMap.get(channelKey), mUnregisteredMap.get(channelKey));
			if (info != null) {
				return info.getChannel();
			}
		}
		return null;
	}

	/**
	 * Returns the new key at once, although registration happens later on the selector thread. The
	 * key can still be used straight away with changeOps, getChannel and deregister. Gives null
	 * for a null channel.
	 */
	final String registerChannel(ChannelBase<? extends SelectableChannel> channel, int ops) {
		String channelKey = null;
		if (channel != null) {
			channelKey = createChannelKey();
			ChannelInfo info = new ChannelInfo(channelKey, channel, ops);
			registerChannel(info);
		}
		return channelKey;
	}

	/**
	 * Draws from Utility.getGuid until a key turns up that is in neither map.
	 */
	private final String createChannelKey() {
		String channelKey = null;
		do {
			channelKey = Utility.getGuid();
		} while (mRegisteredMap.containsKey(channelKey) || mUnregisteredMap.containsKey(channelKey));
		return channelKey;
	}

	/**
	 * A null handler is refused with false, so this cannot remove an installed handler.
	 */
	final boolean setErrorHandler(ISelectorErrorHandler errorHandler) {
		boolean isSuccess = false;
		if (errorHandler != null) {
			mErrorHandler.set(errorHandler);
			isSuccess = true;
		}
		return isSuccess;
	}

	private final void wakeupSelector() {
		if (mSelector.isOpen() == true) {
			mSelector.wakeup();
		}
	}

	/**
	 * Immutable record of a key, a channel and ops. The ops are the ones to register, or the ones
	 * to add to (appends) or remove from the interest set.
	 */
	private static final class ChannelInfo {
		/**
		 * Marks the ops as appends; register() reads only the ops, not the direction.
		 */
		public ChannelInfo(String channelKey, ChannelBase<? extends SelectableChannel> channel, int operations) {
			this(channelKey, channel, operations, true);
		}

		public ChannelInfo(String channelKey, ChannelBase<? extends SelectableChannel> channel, int operations, boolean appends) {
			if (StringUtility.isNullOrWhiteSpace(channelKey))
				throw new CommonRuntimeException("ChannelKey is null or empty.");
			if (channel == null)
				throw new CommonRuntimeException("Channel Object is null.");
			mChannelKey = channelKey;
			mChannel = channel;
			mOperations = operations;
			mAppends = appends;
		}

		public final ChannelBase<? extends SelectableChannel> getChannel() {
			return mChannel;
		}

		public final String getChannelKey() {
			return mChannelKey;
		}

		public final int getOperations() {
			return mOperations;
		}

		public final boolean isAppends() {
			return mAppends;
		}

		private final String mChannelKey;
		private final ChannelBase<? extends SelectableChannel> mChannel;
		private final int mOperations;
		private final boolean mAppends;
	}

	/**
	 * Outcome of one select(): whether the loop may go on, and the selected-key iterator, which is
	 * null when nothing was ready or channels were reregistered.
	 */
	private static final class SelectResult {
		public SelectResult(boolean isSuccess, Iterator<SelectionKey> selectionKeys) {
			mIsSuccess = isSuccess;
			mSelectionKeys = selectionKeys;
		}

		public final Iterator<SelectionKey> getSelectionKeys() {
			return mSelectionKeys;
		}

		public final boolean isSuccess() {
			return mIsSuccess;
		}

		private final boolean mIsSuccess;
		private final Iterator<SelectionKey> mSelectionKeys;
	}
}
