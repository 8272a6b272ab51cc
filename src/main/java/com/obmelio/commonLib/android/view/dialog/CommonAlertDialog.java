package com.obmelio.commonLib.android.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/** 設定済みダイアログを表します。 */
public class CommonAlertDialog
	extends CommonDialogBase<AlertDialog>
{
	/**
	 * コンストラクタ。
	 * @param context このダイアログが使用される Context コンテキスト。
	 *                この Context はテーマの資源を使うのにも使用される。
	 */
	public CommonAlertDialog(Context context)
	{
		super(context);
	}

	/** ダイアログを作成して返します。 */
	@Override
	protected final AlertDialog createDialog()
	{
		int theme = getThemeId();
		// Uses the same factory as AlertDialogBase, so INVALID_THEME_ID behaves the same in both.
		return AlertDialogBase.createDialog(mContext, theme);
	}

	/**
	 * ダイアログの表示直後のUI反映前に呼び出されます。
	 * 表示される前に見た目を加工したい場合に実行されます。
	 * @param dialog 対象となる AlertDialog。
	 */
	@Override
	protected void onPostShow(AlertDialog dialog)
	{
		super.onPostShow(dialog);
		// This class extends CommonDialogBase, not AlertDialogBase, so it reaches the AlertDialog
		// steps through the static helpers.
		AlertDialogBase.postShow(dialog, this);
	}

	/**
	 * ダイアログの表示直前のUI反映前に呼び出されます。
	 * 表示される前に見た目を加工したい場合に実行されます。
	 * @param dialog 対象となる AlertDialog。
	 */
	@Override
	protected void onPreShow(AlertDialog dialog)
	{
		super.onPreShow(dialog);
		// Same order as AlertDialogBase: super first, then captions, listeners, icon and message.
		AlertDialogBase.preShow(dialog, this);
	}

	/**
	 * ダイアログの中身となるViewを設定する。
	 * @param dialog ダイアログとなるオブジェクト。
	 * @param view ダイアログの中身となるViewオブジェクト。
	 */
	@Override
	protected final void setupDialogView(AlertDialog dialog, View view)
	{
		// A null view is ignored by setView.
		AlertDialogBase.setView(dialog, view);
	}
}
