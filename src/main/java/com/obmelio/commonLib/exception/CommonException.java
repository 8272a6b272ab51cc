/*
 * A checked exception whose constructors pass a message, a cause, or both to Exception.
 */
package com.obmelio.commonLib.exception;

public class CommonException extends Exception {
	public CommonException(String message) {
		super(message);
	}

	public CommonException(String message, Throwable cause) {
		super(message, cause);
	}

	public CommonException(Throwable cause) {
		super(cause);
	}
}
