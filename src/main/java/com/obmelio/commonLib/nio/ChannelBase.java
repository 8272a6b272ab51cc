package com.obmelio.commonLib.nio;

import com.obmelio.commonLib.android.log.Logger;
import com.obmelio.commonLib.exception.CommonRuntimeException;
import com.obmelio.commonLib.mutable.MutableInt;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

/**
 * Wraps one selectable channel and its SelectionKey. The key is assigned only by register().
 */
abstract class ChannelBase<TChannel extends SelectableChannel> {
	protected final String mClassName = getClass().getSimpleName();
	private TChannel mChannel = null;
	private SelectionKey mSelectionKey = null;
	private final ISocketHandler mSocketHandler;

	ChannelBase(ISocketHandler socketHandler) {
		if (socketHandler == null)
			throw new CommonRuntimeException(new IllegalArgumentException("ISocketHandler Object is null."));
		mSocketHandler = socketHandler;
	}

	/**
	 * Overridable entry point. Subclasses supply the connect steps through doConnect.
	 */
	void connect() throws IOException {
		doConnect();
	}

	/**
	 * Closing the channel also cancels its key; the explicit cancel makes this hold regardless.
	 * After this, every is* check on the key returns false. A channel not registered yet is only
	 * closed.
	 */
	final void deregister() throws IOException {
		if (mSelectionKey != null) {
			mSelectionKey.channel().close();
			mSelectionKey.cancel();
			mSelectionKey = null;
		} else if (mChannel != null) {
			mChannel.close();
		}
	}

	protected abstract void doConnect() throws IOException;

	/**
	 * Default reports the connect as not finished. Subclasses that connect asynchronously override
	 * it.
	 */
	boolean finishConnect(int tryCount, int interval) throws IOException {
		return false;
	}

	protected final TChannel getChannel() {
		return mChannel;
	}

	/**
	 * Hook that lets a subclass adjust the ops before the channel is registered.
	 */
	protected int getRevisedOps(int ops) {
		return ops;
	}

	final ISocketHandler getSocketHandler() {
		return mSocketHandler;
	}

	final void interestOps(int ops) {
		if (mSelectionKey != null && mSelectionKey.isValid()) {
			mSelectionKey.interestOps(ops);
		}
	}

	final boolean isConnectable() {
		return mSelectionKey != null && mSelectionKey.isConnectable();
	}

	abstract boolean isConnected();

	/**
	 * Matches by identity, since each registration yields its own key object.
	 */
	final boolean isContainsKey(SelectionKey selectionKey) {
		return mSelectionKey != null && selectionKey != null && mSelectionKey == selectionKey;
	}

	final boolean isReadable() {
		return mSelectionKey != null && mSelectionKey.isReadable();
	}

	final boolean isValid() {
		return mSelectionKey != null && mSelectionKey.isValid();
	}

	final boolean isWritable() {
		return mSelectionKey != null && mSelectionKey.isWritable();
	}

	protected abstract TChannel onOpenChannel() throws IOException;

	/**
	 * An already open channel is closed before a new one replaces it, so at most one stays open.
	 */
	protected final TChannel openChannel() throws IOException {
		if (mChannel != null && mChannel.isOpen()) {
			mChannel.close();
			mChannel = null;
		}
		mChannel = onOpenChannel();
		return mChannel;
	}

	/**
	 * Returns false when no selector is given or openChannel() has not run yet.
	 */
	final boolean register(Selector selector, int operations) throws Exception {
		boolean isSuccess = false;
		if (selector != null && mChannel != null) {
			int revisedOps = getRevisedOps(operations);
			mSelectionKey = mChannel.register(selector, revisedOps);
			isSuccess = true;
		}
		Logger.d(mClassName, "Registering Channel " + (isSuccess == true ? "Succeeded." : "Failed."));
		return isSuccess;
	}

	/**
	 * Only computes the new ops into outOps. The key is left unchanged, so the caller can apply it
	 * on the selector thread. Returns false without a valid key or when nothing would change.
	 * Removal masks the bits out, so a bit that is not set stays cleared: 0x05 & ~0x04 = 0x01.
	 */
	final boolean tryInterestOps(boolean appends, int ops, MutableInt outOps) {
		boolean isRevised = false;
		if (mSelectionKey != null && mSelectionKey.isValid()) {
			int beforeOps = mSelectionKey.interestOps();
			int afterOps = 0x00;
			if (appends) {
				afterOps = beforeOps | ops;
			} else {
				afterOps = beforeOps & ~ops;
			}
			isRevised = (beforeOps != afterOps);
			if (isRevised && outOps != null) {
				outOps.setValue(afterOps);
			}
		}
		return isRevised;
	}
}
