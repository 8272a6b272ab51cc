/*
 * Callbacks, one per failure point, through which the selector thread reports caught exceptions;
 * only handleChannelException returns a decision.
 */
package com.obmelio.commonLib.nio;

import java.io.IOException;

/**
 * Receives the errors that the selector thread catches.
 */
public interface ISelectorErrorHandler {
	void handleRegisterException(Exception ex);

	void handleReleaseSelectorException(Exception ex);

	/**
	 * @return true to keep the channel registered, false to deregister it.
	 */
	boolean handleChannelException(Exception ex);

	void handleException(Exception ex);

	void handleSelectException(Exception ex);

	void handleDeregisterException(IOException ex);
}
