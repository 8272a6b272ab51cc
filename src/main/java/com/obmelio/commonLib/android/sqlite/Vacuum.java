/*
 * Data access step whose main work is DataAccess.vacuum, returning its Boolean result; getSql
 * returns null because no SQL text is built here.
 */
package com.obmelio.commonLib.android.sqlite;

/** DbをVACUUMコマンドを使用して最適化します。 */
public final class Vacuum extends DataAccessBase<Boolean>
{
	/**
	 * コンストラクタです。
	 * @param target 操作対象のデータアクセスオブジェクト。
	 */
	public Vacuum(IDataAccess target)
	{
		super(target);
	}

	/** データアクセス主処理を実行します。 */
	@Override
	protected final Boolean execMain(DataAccess dataAccess)
	{
		return dataAccess.vacuum();
	}

	/** SQL コマンドの本体を取得します。 */
	@Override
	protected final String getSql()
	{
		// このメソッドは使用しない。
		return null;
	}
}
