/*
 * Message box backed by a CommonAlertDialog, so it takes that dialog's Yes, No and Cancel captions
 * and buttons that dismiss after running their handler.
 */
package com.obmelio.commonLib.android.view.dialog;

import android.content.Context;

/** アラート形式のメッセージボックスです。 */
public final class AlertMessageBox extends MessageBoxBase<CommonAlertDialog>
{
	/**
	 * コンストラクタです。
	 * @param context コンテキストオブジェクト。
	 */
	public AlertMessageBox(Context context)
	{
		super(context);
	}

	/**
	 * ダイアログオブジェクトを作成します。
	 * @param context コンテキストオブジェクト。
	 */
	@Override
	protected final CommonAlertDialog createDialog(Context context)
	{
		return new CommonAlertDialog(context);
	}
}
