/*
 * Runs executeElement for each non-null value passed to the constructor and returns the summed
 * counts; a null array yields 0. The loop runs inside the transaction DataAccessExecuteFlowBase
 * opens around executeMain.
 */
package com.obmelio.commonLib.android.sqlite;

public abstract class DataAccessExecArrayFlowBase<TDal extends DataAccessLogicBase, TValue> extends
		DataAccessExecuteFlowBase<TDal> {

	private final TValue[] mValues;

	public DataAccessExecArrayFlowBase(DataAccessSetting setting, TValue... values) {
		super(setting);

		mValues = values;
	}

	protected abstract int executeElement(TValue value);

	@Override
	protected final int executeMain() {
		int retCnt = 0;

		if (mValues != null) {
			for (int i = 0; i < mValues.length; i++) {
				TValue value = mValues[i];
				if (value == null) {
					continue;
				}

				retCnt += executeElement(value);
			}
		}

		return retCnt;
	}
}
