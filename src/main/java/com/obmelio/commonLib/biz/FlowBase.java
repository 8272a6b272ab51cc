/*
 * Runs onPreFlow, flow and onPostFlow in order and keeps flow's value for getResult, which stays
 * null until a flow completes.
 */
package com.obmelio.commonLib.biz;

import com.obmelio.commonLib.android.log.Logger;
import com.obmelio.commonLib.exception.CommonRuntimeException;

public abstract class FlowBase<TResult> {
	protected abstract TResult flow();

	protected final String mClassName = this.getClass().getSimpleName();
	private TResult mResult = null;

	public final TResult getResult() {
		return this.mResult;
	}

	protected void onPostFlow() {
	}

	protected void onPreFlow() {
	}

	public final void main() {
		try {
			try {
				this.onPreFlow();
				this.mResult = this.flow();
			} finally {
				// onPostFlow runs even when flow throws; its own exception is only logged, so the
				// first failure is the one rethrown, wrapped in CommonRuntimeException unless it
				// already is one.
				try {
					this.onPostFlow();
				} catch (Exception exception) {
					Logger.w(this.mClassName, exception);
				}
			}
		} catch (CommonRuntimeException exception) {
			Logger.e(this.mClassName, exception);
			throw exception;
		} catch (Exception exception) {
			Logger.e(this.mClassName, exception);
			throw new CommonRuntimeException(exception);
		}
	}
}
