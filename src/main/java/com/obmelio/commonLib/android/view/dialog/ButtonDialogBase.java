package com.obmelio.commonLib.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** ボタンダイアログ基底クラスを表します。 */
public abstract class ButtonDialogBase<TDialog extends Dialog>
	extends DialogBase<TDialog>
{
	/** ドント・ケアボタンの指定。 */
	protected static final int BTN_NONE = -1;

	/** OK ボタンのみの指定。 */
	protected static final int BTN_OK = 0;

	/** YES, NO の指定。 */
	protected static final int BTN_YES_NO = 1;

	/** YES, NO, CANCEL の指定。 */
	protected static final int BTN_YES_NO_CANCEL = 2;

	/** ダイアログのクローズリスナ。 */
	private final DialogInterface.OnClickListener mDismissListener =
		new DialogInterface.OnClickListener()
	{
		// The default listener only closes the dialog; a null dialog is ignored.
		@Override
		public final void onClick(DialogInterface dialog, int which)
		{
			if (dialog != null)
			{
				dialog.dismiss();
			}
		}
	};

	/**
	 * コンストラクタ。
	 * @param context このダイアログが使用される Context コンテキスト。
	 *                この Context はテーマの資源を使うのにも使用される。
	 */
	public ButtonDialogBase(Context context)
	{
		super(context);
	}

	/**
	 * 表示するボタンの構成を取得します。
	 */
	protected int getButtons()
	{
		// BTN_NONE makes all three captions null, so the AlertDialog helpers show no buttons.
		return BTN_NONE;
	}

	/**
	 * Cancel ボタンの表示文字列を取得します。
	 * @return 表示文字列。
	 */
	protected String getCancelCaption()
	{
		return null;
	}

	/**
	 * Negative ボタンの表示文字列を取得します。
	 * @return 表示文字列。
	 */
	protected final String getNegativeCaption()
	{
		String caption;

		switch (getButtons())
		{
		// Cancel takes the negative slot only in BTN_YES_NO_CANCEL.
		case BTN_YES_NO_CANCEL:
			caption = getCancelCaption();
			break;

		default:
			caption = null;
			break;
		}

		return caption;
	}

	/**
	 * Negative ボタンをクリックした場合に呼び出される処理を設定します。
	 * Negative ボタンは表示しない場合でも、この設定は有効になります。
	 * @return ボタンをクリックした場合に呼び出される処理。
	 */
	protected DialogInterface.OnClickListener getNegativeListener()
	{
		return mDismissListener;
	}

	/**
	 * Neutral ボタンの表示文字列を取得します。
	 * @return 表示文字列。
	 */
	protected final String getNeutralCaption()
	{
		String caption;

		switch (getButtons())
		{
		// No takes the neutral slot, not the negative one. With BTN_YES_NO the buttons are Yes
		// (positive) and No (neutral), and negative is empty.
		case BTN_YES_NO:
		case BTN_YES_NO_CANCEL:
			caption = getNoCaption();
			break;

		default:
			caption = null;
			break;
		}

		return caption;
	}

	/**
	 * Neutral ボタンをクリックした場合に呼び出される処理を設定します。
	 * Neutral ボタンは表示しない場合でも、この設定は有効になります。
	 * @return ボタンをクリックした場合に呼び出される処理。
	 */
	protected DialogInterface.OnClickListener getNeutralListener()
	{
		return mDismissListener;
	}

	/**
	 * No ボタンの表示文字列を取得します。
	 * @return 表示文字列。
	 */
	protected String getNoCaption()
	{
		// Null by default; a subclass must override this for the No button to appear.
		return null;
	}

	/**
	 * OK ボタンの表示文字列を取得します。
	 * @return 表示文字列。
	 */
	protected String getOkCaption()
	{
		return null;
	}

	/**
	 * Positive ボタンの表示文字列を取得します。
	 * @return 表示文字列。
	 */
	protected final String getPositiveCaption()
	{
		String caption;

		switch (getButtons())
		{
		// OK fills the positive slot in BTN_OK; Yes fills it in both YES modes.
		case BTN_OK:
			caption = getOkCaption();
			break;

		case BTN_YES_NO:
		case BTN_YES_NO_CANCEL:
			caption = getYesCaption();
			break;

		default:
			caption = null;
			break;
		}

		return caption;
	}

	/**
	 * Positive ボタンをクリックした場合に呼び出される処理を設定します。
	 * Positive ボタンは表示しない場合でも、この設定は有効になります。
	 * @return ボタンをクリックした場合に呼び出される処理。
	 */
	protected DialogInterface.OnClickListener getPositiveListener()
	{
		return mDismissListener;
	}

	/**
	 * Yes ボタンの表示文字列を取得します。
	 * @return 表示文字列。
	 */
	protected String getYesCaption()
	{
		return null;
	}

	/**
	 * Negative ボタンを有効化にします。
	 * Negative ボタンは表示しない場合でも、イベント処理は有効になります。
	 * @return Negative ボタンを有効化にします。
	 */
	protected boolean isNegativeEnabled()
	{
		// Enabled by default; postShow applies these values after the dialog is shown.
		return true;
	}

	/**
	 * Neutral ボタンを有効化にします。
	 * Neutral ボタンは表示しない場合でも、イベント処理は有効になります。
	 * @return Neutral ボタンを有効化にします。
	 */
	protected boolean isNeutralEnabled()
	{
		return true;
	}

	/**
	 * Positive ボタンを有効化にします。
	 * Positive ボタンは表示しない場合でも、イベント処理は有効になります。
	 * @return Positive ボタンを有効化にします。
	 */
	protected boolean isPositiveEnabled()
	{
		return true;
	}
}
