package com.obmelio.commonLib.android.sqlite;

/** Db ファイルを削除します。 */
public final class Vanish extends DataAccessBase<Boolean>
{
	/**
	 * コンストラクタです。
	 * @param target 操作対象のデータアクセスオブジェクト。
	 */
	public Vanish(IDataAccess target)
	{
		super(target);
	}

	/** データアクセス主処理を実行します。 */
	@Override
	protected final Boolean execMain(DataAccess dataAccess)
	{
		// All work is delegated to DataAccess.vanish; getSql returns null because no SQL is built.
		return dataAccess.vanish();
	}

	/** SQL コマンドの本体を取得します。 */
	@Override
	protected final String getSql()
	{
		// このメソッドは使用しない。
		return null;
	}
}
