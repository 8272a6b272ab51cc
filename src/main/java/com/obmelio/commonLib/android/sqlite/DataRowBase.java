/*
 * Base for one row of database data that tracks edits: subclasses call setChanged when they modify
 * a value, and callers check isChanged, then clear it with resetChanged.
 */
package com.obmelio.commonLib.android.sqlite;

import java.io.Serializable;

/** データベースから取得されるデータの1行を表します。 */
public abstract class DataRowBase implements Serializable
{
	/** 自身のクラス名を取得します。 */
	protected final String mClassName;

	/** データ変更済フラグを取得します。 */
	private boolean mIsChanged;

	/** コンストラクタです。 */
	public DataRowBase()
	{
		//----------------------
		// 変数初期化
		//----------------------
		mClassName = getClass().getSimpleName();
		mIsChanged = false;
	}

	/** データ変更済フラグを取得します。 */
	public final boolean isChanged()
	{
		return mIsChanged;
	}

	/**
	 * データ変更済フラグを元に戻します。
	 */
	public final void resetChanged()
	{
		mIsChanged = false;
	}

	/** データ変更済フラグをセットします。 */
	protected final void setChanged()
	{
		// Only subclasses can raise the flag; resetChanged alone clears it.
		mIsChanged = true;
	}
}
