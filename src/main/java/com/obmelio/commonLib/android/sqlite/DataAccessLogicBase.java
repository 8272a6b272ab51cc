package com.obmelio.commonLib.android.sqlite;

import com.obmelio.commonLib.exception.CommonRuntimeException;

/** データアクセスロジック基底クラスを表します。 */
public abstract class DataAccessLogicBase
{
	/** データアクセスオブジェクトを取得します。 */
	protected final IDataAccess mDam;

	/** DbをVACUUMコマンドを使用して最適化します。 */
	private final Vacuum mVacuum;

	/** Db ファイルを削除します。 */
	private final Vanish mVanish;

	/**
	 * コンストラクタです。
	 * @param target 操作対象のデータアクセスオブジェクト。
	 */
	public DataAccessLogicBase(IDataAccess target)
	{
		// A null target is rejected here, so vacuum() and vanish() never run against a missing
		// data access object.
		if (target == null)
		{
			throw new CommonRuntimeException("DataAccess Object is null.");
		}

		//----------------------
		// 内部変数
		//----------------------
		mDam = target;
		// Both operations are built once here and reused on every call.
		mVacuum = new Vacuum(target);
		mVanish = new Vanish(target);
	}

	/**
	 * DbをVACUUMコマンドを使用して最適化します。
	 * @return 成功した場合は true。それ以外の場合は false。
	 */
	public final boolean vacuum()
	{
		// getResult is read only after execute, so it reports this run.
		mVacuum.execute();
		return mVacuum.getResult();
	}

	/**
	 * Db ファイルを削除します。
	 * @return 成功した場合は true。それ以外の場合は false。
	 */
	public final boolean vanish()
	{
		mVanish.execute();
		return mVanish.getResult();
	}
}
