/*
 * Single-method callback for a ready channel; its IOException and ClosedChannelException propagate
 * to whatever calls it.
 */
package com.obmelio.commonLib.nio;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;

/**
 * Handles the ready operations of one registered channel on the selector thread.
 */
public interface ISocketHandler {
	void handle(ChannelBase<? extends SelectableChannel> handler) throws ClosedChannelException, IOException;
}
