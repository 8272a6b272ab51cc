/*
 * An unchecked exception whose constructors pass a message, a cause, or both to RuntimeException;
 * IOUtility throws it for bad arguments.
 */
package com.obmelio.commonLib.exception;

public class CommonRuntimeException extends RuntimeException {
	public CommonRuntimeException(String detailMessage) {
		super(detailMessage);
	}

	public CommonRuntimeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public CommonRuntimeException(Throwable throwable) {
		super(throwable);
	}
}
