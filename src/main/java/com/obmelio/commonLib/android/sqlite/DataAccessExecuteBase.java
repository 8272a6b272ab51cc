package com.obmelio.commonLib.android.sqlite;

import com.obmelio.commonLib.exception.CommonRuntimeException;

/**
 * SQLiteにINSERT, UPDATE, DELETE系のSQL文を実行するのに特化したBaseクラスです。
 */
public abstract class DataAccessExecuteBase extends DataAccessBase<Integer> {

	/**
	 * 指定したContextのSQLiteにINSERT, UPDATE, DELETE系のSQL文を実行するのに特化したBaseクラスです。
	 * 
	 * @param dam
	 *            DataAccess
	 */
	public DataAccessExecuteBase(IDataAccess dam) {
		super(dam);
	}

	@Override
	protected final Integer execMain(DataAccess dam) {
		if (dam == null) {
			throw new CommonRuntimeException("DataAccess Object is null.");
		}

		// The parameter array is wrapped as a single row, so the statement runs once with those
		// bindings. With no parameters execute is handed no rows, and runs the statement once.
		Object[] params = getParams();
		return params.length == 0 ? dam.execute(getSql()) : dam.execute(getSql(), params);
	}
}
