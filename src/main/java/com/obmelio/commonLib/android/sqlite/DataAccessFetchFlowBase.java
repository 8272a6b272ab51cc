/*
 * The flow step just returns fetchMain's rows without opening a transaction; the base flow still
 * closes the DataAccess afterwards.
 */
package com.obmelio.commonLib.android.sqlite;

public abstract class DataAccessFetchFlowBase<TDal extends DataAccessLogicBase, TResult extends DataRowBase>
		extends DataAccessFlowBase<TDal, TResult[]> {

	public DataAccessFetchFlowBase(DataAccessSetting setting) {
		super(setting);
	}

	protected abstract TResult[] fetchMain();

	@Override
	protected final TResult[] flowExecute(IDataAccess dam) {
		return fetchMain();
	}

}
