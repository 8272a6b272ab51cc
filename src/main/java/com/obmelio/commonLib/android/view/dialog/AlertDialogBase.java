package com.obmelio.commonLib.android.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

/** 設定済みボタンダイアログ基底クラスを表します。 */
public abstract class AlertDialogBase
	extends ButtonDialogBase<AlertDialog>
{
	/**
	 * コンストラクタ。
	 * @param context このダイアログが使用される Context コンテキスト。
	 *                この Context はテーマの資源を使うのにも使用される。
	 */
	public AlertDialogBase(Context context)
	{
		super(context);
	}

	/**
	 * AlertDialog の新規インスタンスを作成します。
	 * @param context このダイアログが使用される Context コンテキスト。
	 *                この Context はテーマの資源を使うのにも使用される。
	 * @param themeId ダイアログに使うテーマの資源。
	 */
	static final AlertDialog createDialog(Context context, int themeId)
	{
		AlertDialog dialog;
		// INVALID_THEME_ID means no explicit theme, so the one-argument constructor is used.
		if (themeId == INVALID_THEME_ID)
		{
			// AlertDialogEx exists only to reach AlertDialog's protected constructors.
			dialog = new AlertDialogEx(context);
		}
		else
		{
			dialog = new AlertDialogEx(context, themeId);
		}

		return dialog;
	}

	/**
	 * ダイアログの表示直後のUI反映前に呼び出されます。
	 * 表示される前に見た目を加工したい場合に実行されます。
	 * @param dialog 対象となる AlertDialog。
	 * @param dialogBase 対象となる ButtonDialogBase。
	 */
	static final void postShow(
		AlertDialog dialog, ButtonDialogBase<? extends Dialog> dialogBase)
	{
		// Buttons exist only once the dialog has been shown, so their enabled state is applied
		// here rather than in preShow.
		if (dialog != null && dialogBase != null)
		{
			setButtonEnabled(
				dialog.getButton(AlertDialog.BUTTON_POSITIVE),
				dialogBase.isPositiveEnabled());
			setButtonEnabled(
				dialog.getButton(AlertDialog.BUTTON_NEUTRAL),
				dialogBase.isNeutralEnabled());
			setButtonEnabled(
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE),
				dialogBase.isNegativeEnabled());
		}
	}

	/**
	 * ダイアログの表示直前のUI反映前に呼び出されます。
	 * 表示される前に見た目を加工したい場合に実行されます。
	 * @param dialog 対象となる AlertDialog。
	 * @param dialogBase 対象となる ButtonDialogBase。
	 */
	static final void preShow(
		AlertDialog dialog, ButtonDialogBase<? extends Dialog> dialogBase)
	{
		if (dialog != null && dialogBase != null)
		{
			// setButton is the positive slot, setButton3 the neutral slot and setButton2 the
			// negative slot. A null caption leaves that button out, but its listener is still set.
			dialog.setButton(
				dialogBase.getPositiveCaption(),
				dialogBase.getPositiveListener());
			dialog.setButton3(
				dialogBase.getNeutralCaption(),
				dialogBase.getNeutralListener());
			dialog.setButton2(
				dialogBase.getNegativeCaption(),
				dialogBase.getNegativeListener());
			// Icons are applied only when the title icon is enabled. The Drawable is set first,
			// and a resource ID replaces it only when one is given.
			if (dialogBase.isVisibleTitleIcon())
			{
				dialog.setIcon(dialogBase.getIcon());
				if (dialogBase.getIconId() > 0)
				{
					dialog.setIcon(dialogBase.getIconId());
				}
			}
			dialog.setMessage(dialogBase.getMessage());
		}
	}

	/**
	 * 有効無効状態を設定します。
	 * @param button 対象となる ボタン。
	 * @param enabled 有効な場合は true、それ以外の場合は false。
	 */
	private static final void setButtonEnabled(Button button, boolean enabled)
	{
		// getButton can return null for a button that was not created; it is skipped.
		if (button != null)
		{
			button.setEnabled(enabled);
		}
	}

	/**
	 * ダイアログの中身となるViewを設定する。
	 * @param dialog ダイアログとなるオブジェクト。
	 * @param dialogView ダイアログの中身となるViewオブジェクト。
	 */
	static final void setView(AlertDialog dialog, View dialogView)
	{
		// A null view leaves the dialog's content as it is.
		if (dialogView != null)
		{
			dialog.setView(dialogView);
		}
	}

	/** ダイアログを作成して返します。 */
	@Override
	protected final AlertDialog createDialog()
	{
		int theme = getThemeId();
		return createDialog(mContext, theme);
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
		// super runs first, then the buttons are enabled or disabled from this object's settings.
		postShow(dialog, this);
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
		// super runs first, then captions, listeners, icon and message are copied onto the dialog.
		preShow(dialog, this);
	}

	/**
	 * ダイアログの中身となるViewを設定する。
	 * @param dialog ダイアログとなるオブジェクト。
	 * @param view ダイアログの中身となるViewオブジェクト。
	 */
	@Override
	protected final void setupDialogView(AlertDialog dialog, View view)
	{
		setView(dialog, view);
	}

	/**
	 * AlertDialog の実体クラスを表します。
	 * AlertDialog の Protected コンストラクタ をアクセス可能にするための
	 * ダミークラスです。
	 */
	private static final class AlertDialogEx extends AlertDialog
	{
		/**
		 * コンストラクタ。
		 * @param context このダイアログが使用される Context コンテキスト。
		 *                この Context はテーマの資源を使うのにも使用される。
		 */
		private AlertDialogEx(Context context)
		{
			super(context);
		}

		/**
		 * コンストラクタ。
		 * @param context このダイアログが使用される Context コンテキスト。
		 *                この Context はテーマの資源を使うのにも使用される。
		 * @param theme ダイアログに使うテーマの資源。
		 */
		private AlertDialogEx(Context context, int theme)
		{
			super(context, theme);
		}
	}
}
