/*
 * Binds a flow to the shared DataAccess for a setting's path and to a logic object built from it
 * in the constructor. flow runs flowExecute and closes the DataAccess in a finally, releasing
 * statements and helper whether or not it throws.
 */
package com.obmelio.commonLib.android.sqlite;

import com.obmelio.commonLib.biz.FlowBase;
import com.obmelio.commonLib.exception.CommonRuntimeException;

public abstract class DataAccessFlowBase<TDal extends DataAccessLogicBase, TResult> extends FlowBase<TResult> {

	private final DataAccess mDam;

	protected final String mClassName = getClass().getSimpleName();

	protected final TDal mDal;

	public DataAccessFlowBase(DataAccessSetting setting) {
		if (setting == null) {
			throw new CommonRuntimeException("DataAccessSetting Object is null.");
		}

		mDam = DataAccess.getInstanceInternal(setting);
		mDal = getDataAccessLogic(mDam);
	}

	@Override
	protected final TResult flow() {
		try {
			return flowExecute(mDam);
		} finally {
			mDam.close();
		}
	}

	protected abstract TResult flowExecute(IDataAccess dam);

	protected abstract TDal getDataAccessLogic(IDataAccess dam);

}
