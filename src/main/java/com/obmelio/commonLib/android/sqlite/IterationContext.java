/*
 * Holds the state a row iteration callback reports back: CONTINUE, SKIP for this row only, or
 * EXIT; a new context starts at CONTINUE.
 */
package com.obmelio.commonLib.android.sqlite;

import com.obmelio.commonLib.Utility;

/** データアクセスのイテレーションコンテキストを表します。 */
public final class IterationContext
{
	/** 繰り返し状態を表します。 */
	public enum IterationState
	{
		/** 継続する。 */
		CONTINUE,

		/** 今回だけスキップする。 */
		SKIP,

		/** 終了する。 */
		EXIT,
	}

	/** 現在のイテレーションの状態。 */
	private IterationState mState;

	/** コンストラクタ。 */
	public IterationContext()
	{
		mState = IterationState.CONTINUE;
	}

	/** イテレーションの状態を取得します。 */
	public final IterationState getState()
	{
		return Utility.nvl(mState, IterationState.CONTINUE);
	}

	/**
	 * イテレーションの状態を設定します。
	 * @param state イテレーションの状態。
	 */
	public final void setState(IterationState state)
	{
		// A null state is stored as CONTINUE, so getState never returns null.
		mState = Utility.nvl(state, IterationState.CONTINUE);
	}
}
