/*
 * Runs a SELECT built from getSql and the annotated parameters through DataAccess.fetch, mapping
 * each row to getResultType and returning the array as the result.
 */
package com.obmelio.commonLib.android.sqlite;

import com.obmelio.commonLib.exception.CommonRuntimeException;

public abstract class DataAccessFetchBase<TRow extends DataRowBase> extends DataAccessBase<TRow[]> {

	/**
	 * Forwards each fetched row to onFetch, so a subclass can skip rows or stop early through the
	 * context state.
	 */
	private final DataAccess.IFetchCallback<TRow> mFetchCallback = new DataAccess.IFetchCallback<TRow>() {

		@Override
		public final void onFetch(TRow row, IterationContext context) {
			DataAccessFetchBase.this.onFetch(row, context);
		}
	};

	/**
	 * SQLiteにSELECT系のSQL文を実行して、DataRowを取得するのに特化したBaseクラスです。
	 * 
	 * @param dam
	 *            DataAccess
	 */
	public DataAccessFetchBase(IDataAccess dam) {
		super(dam);
	}

	@Override
	protected final TRow[] execMain(DataAccess dam) {
		if (dam == null) {
			throw new CommonRuntimeException("DataAccess is null.");
		}

		String sql = getSql();
		Object[] params = getParams();

		return dam.fetch(getResultType(), mFetchCallback, sql, params);
	}

	protected abstract Class<TRow> getResultType();

	/**
	 * SELECT文を実行した結果を自前で拾えるcallback。
	 * 
	 * @param row
	 * @param context
	 */
	protected void onFetch(TRow row, IterationContext context) {}

}
