/*
 * Wraps executeMain in a DataAccess transaction: commit and return its count on success, rollback
 * and a wrapped CommonRuntimeException on any exception. beginTransaction holds the lock until
 * commit or rollback releases it.
 */
package com.obmelio.commonLib.android.sqlite;

import com.obmelio.commonLib.exception.CommonRuntimeException;

public abstract class DataAccessExecuteFlowBase<TDal extends DataAccessLogicBase> extends DataAccessFlowBase<TDal, Integer> {

	public DataAccessExecuteFlowBase(DataAccessSetting setting) {
		super(setting);
	}

	protected abstract int executeMain();

	@Override
	protected final Integer flowExecute(IDataAccess dam) {
		dam.beginTransaction();

		try {
			int retCnt = executeMain();

			dam.commit();
			return retCnt;
		} catch (Exception ex) {
			dam.rollback();
			throw new CommonRuntimeException(ex);
		}
	}

}
