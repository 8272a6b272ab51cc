package com.obmelio.commonLib.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** 設定済みボタンダイアログ基底クラスを表します。 */
public abstract class CommonDialogBase<TDialog extends Dialog>
	extends ButtonDialogBase<TDialog>
{
	/** タイトル文字列。 */
	private String mTitle;

	/** メッセージ文字列。 */
	private String mMessage;

	/** タイトル文字列相当画像の ID。 */
	private int mIconId;

	/** ボタン構成。 */
	private int mButtons;

	/** テキスト部分にアイコンを表示するフラグ。 */
	private boolean mIsVisibleTextIcon;

	/** Positive ボタンがクリックされた時に呼び出される処理。 */
	private DialogBase.ISelected mPositiveSelected;

	/** Neutral ボタンがクリックされた時に呼び出される処理。 */
	private DialogBase.ISelected mNeutralSelected;

	/** Negative ボタンがクリックされた時に呼び出される処理。 */
	private DialogBase.ISelected mNegativeSelected;

	/** Positive ボタンがクリックされた時に呼び出されるリスナ。 */
	private final DialogInterface.OnClickListener mPositiveListener =
		new DialogInterface.OnClickListener()
	{
		/** 参照用オブジェクト。 */
		private final CommonDialogBase<TDialog> mRoot =
			CommonDialogBase.this;

		// The callback runs before dismiss; if selected() throws, the dialog is not dismissed.
		@Override
		public final void onClick(DialogInterface dialog, int which)
		{
			// 処理が設定されている場合、その処理を実行する。
			if (mRoot.mPositiveSelected != null)
			{
				mRoot.mPositiveSelected.selected();
			}

			// ボタンをクリックした後は自動的にダイアログを閉じる。
			dialog.dismiss();
		}
	};

	/** Neutral ボタンがクリックされた時に呼び出されるリスナ。 */
	private final DialogInterface.OnClickListener mNeutralListener =
		new DialogInterface.OnClickListener()
	{
		/** 参照用オブジェクト。 */
		private final CommonDialogBase<TDialog> mRoot =
			CommonDialogBase.this;

		@Override
		public final void onClick(DialogInterface dialog, int which)
		{
			// 処理が設定されている場合、その処理を実行する。
			if (mRoot.mNeutralSelected != null)
			{
				mRoot.mNeutralSelected.selected();
			}

			// ボタンをクリックした後は自動的にダイアログを閉じる。
			dialog.dismiss();
		}
	};

	/** Negative ボタンがクリックされた時に呼び出されるリスナ。 */
	private final DialogInterface.OnClickListener mNegativeListener =
		new DialogInterface.OnClickListener()
	{
		/** 参照用オブジェクト。 */
		private final CommonDialogBase<TDialog> mRoot =
			CommonDialogBase.this;

		@Override
		public final void onClick(DialogInterface dialog, int which)
		{
			// 処理が設定されている場合、その処理を実行する。
			if (mRoot.mNegativeSelected != null)
			{
				mRoot.mNegativeSelected.selected();
			}

			// ボタンをクリックした後は自動的にダイアログを閉じる。
			dialog.dismiss();
		}
	};

	/**
	 * コンストラクタ。
	 * @param context このダイアログが使用される Context コンテキスト。
	 *                この Context はテーマの資源を使うのにも使用される。
	 */
	public CommonDialogBase(Context context)
	{
		super(context);

		//----------------------
		// 変数初期化
		//----------------------
		mTitle = null;
		mMessage = null;
		// createView shows a text icon only when the ID is above INVALID_ICON_ID.
		mIconId = INVALID_ICON_ID;
		// The default layout is Yes/No/Cancel until an initialize overload sets another.
		mButtons = BTN_YES_NO_CANCEL;

		mIsVisibleTextIcon = false;

		mPositiveSelected = null;
		mNeutralSelected = null;
		mNegativeSelected = null;
	}

	/**
	 * 内部パラメータを初期化します。
	 * @param title タイトル文字列。
	 * @param message メッセージ文字列。
	 * @param iconId タイトル文字列相当画像のID。
	 * @param positiveSelected Positive ボタンがクリックされた時に呼び出される処理。
	 * @param neutralSelected Neutral ボタンがクリックされた時に呼び出される処理。
	 * @param negativeSelected Negative ボタンがクリックされた時に呼び出される処理。
	 * @param buttons ボタン構成。
	 */
	private final void initialize(
		String title,
		String message,
		int iconId,
		boolean isVisibleTextIcon,
		DialogBase.ISelected positiveSelected,
		DialogBase.ISelected neutralSelected,
		DialogBase.ISelected negativeSelected,
		int buttons)
	{
		//----------------------
		// 変数初期化
		//----------------------
		mTitle = title;
		mMessage = message;
		mIconId = iconId;
		mIsVisibleTextIcon = isVisibleTextIcon;
		mPositiveSelected = positiveSelected;
		mNeutralSelected = neutralSelected;
		mNegativeSelected = negativeSelected;
		// Every field is overwritten on each call, so a later initialize also clears callbacks it
		// passes as null.
		mButtons = buttons;
		// The message and buttons are fixed when the dialog is built, so the next show builds it
		// anew.
		resetDialog();
	}

	/** ダイアログの中身となるViewを作成する。 */
	@Override
	protected View createView()
	{
		// 最上部のレイアウトとして縦に並ぶ LinearLayout を作成。
		LinearLayout rootLayout = new LinearLayout(mContext);
		// setPadding takes pixels, while the text size below is given in dip.
		rootLayout.setPadding(10, 10, 10, 10);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));

		// ルートレイアウトに TextView を追加。
		TextView mainView = new TextView(mContext);
		mainView.setCompoundDrawablePadding(5);
		mainView.setText(mMessage);
		mainView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mainView.setLayoutParams(new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
		mainView.setTextAppearance(mContext,
			android.R.attr.textAppearanceLarge);
		mainView.setGravity(Gravity.CENTER_VERTICAL);

		rootLayout.addView(mainView);

		// getIconId is read rather than mIconId, so a subclass override decides the icon.
		int iconId = getIconId();
		if (mIsVisibleTextIcon && iconId > INVALID_ICON_ID)
		{
			Drawable icon = mContext.getResources().getDrawable(iconId);
			// Bounds must be set because setCompoundDrawables draws nothing without them; the icon
			// keeps its intrinsic size.
			icon.setBounds(
				0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
			// The icon goes to the left of the message text.
			mainView.setCompoundDrawables(icon, null, null, null);
		}

		return rootLayout;
	}

	/**
	 * 表示するボタンの構成を取得します。
	 */
	@Override
	protected final int getButtons()
	{
		// 設定値を返す。
		return mButtons;
	}

	/**
	 * Cancel ボタンの表示文字列を取得します。
	 * @return 表示文字列。
	 */
	@Override
	protected String getCancelCaption()
	{
		// The captions are fixed English strings; subclasses override these methods to change
		// them.
		return "Cancel";
	}

	/**
	 * タイトル文字列相当画像のIDを取得します。
	 * @return タイトル文字列相当画像のID。
	 */
	@Override
	protected int getIconId()
	{
		// 設定値を返す。
		return mIconId;
	}

	/**
	 * Negative ボタンをクリックした場合に呼び出される処理を設定します。
	 * Negative ボタンは表示しない場合でも、この設定は有効になります。
	 * @return ボタンをクリックした場合に呼び出される処理。
	 */
	@Override
	protected final DialogInterface.OnClickListener
		getNegativeListener()
	{
		return mNegativeListener;
	}

	/**
	 * Neutral ボタンをクリックした場合に呼び出される処理を設定します。
	 * Neutral ボタンは表示しない場合でも、この設定は有効になります。
	 * @return ボタンをクリックした場合に呼び出される処理。
	 */
	@Override
	protected final DialogInterface.OnClickListener
		getNeutralListener()
	{
		return mNeutralListener;
	}

	/**
	 * No ボタンの表示文字列を取得します。
	 * @return 表示文字列。
	 */
	@Override
	protected String getNoCaption()
	{
		return "No";
	}

	/**
	 * OK ボタンの表示文字列を取得します。
	 * @return 表示文字列。
	 */
	@Override
	protected String getOkCaption()
	{
		return "OK";
	}

	/**
	 * Positive ボタンをクリックした場合に呼び出される処理を設定します。
	 * Positive ボタンは表示しない場合でも、この設定は有効になります。
	 * @return ボタンをクリックした場合に呼び出される処理。
	 */
	@Override
	protected final DialogInterface.OnClickListener
		getPositiveListener()
	{
		return mPositiveListener;
	}

	/**
	 * タイトル文字列を取得します。
	 * @return タイトル文字列。
	 */
	@Override
	protected String getTitle()
	{
		return mTitle;
	}

	/**
	 * Yes ボタンの表示文字列を取得します。
	 * @return 表示文字列。
	 */
	@Override
	protected String getYesCaption()
	{
		return "Yes";
	}

	/**
	 * キャンセルの可否を取得します。
	 * @return キャンセル可能な場合は true、それ以外の場合は false。
	 */
	@Override
	protected boolean isCancelable()
	{
		// Fixed to false, so the dialog is meant to close through a button, whose listener runs
		// the callback and dismisses.
		return false;
	}

	/**
	 * 内部パラメータを初期化します。
	 * このメソッドは最初に呼び出す必要があります。
	 * @param title タイトル文字列。
	 * @param message メッセージ文字列。
	 */
	public final void initialize(
		String title, String message)
	{
		// null is not an int, so this resolves to the ISelected overload. The result is OK only,
		// with no icon and no callback.
		initialize(title, message, null);
	}

	/**
	 * 内部パラメータを初期化します。
	 * このメソッドは最初に呼び出す必要があります。
	 * @param title タイトル文字列。
	 * @param message メッセージ文字列。
	 * @param iconId タイトル文字列相当画像のID。
	 */
	public final void initialize(
		String title, String message, int iconId)
	{
		// A null callback still gives the OK-only layout.
		initialize(title, message, iconId, null);
	}

	/**
	 * 内部パラメータを初期化します。
	 * このメソッドは最初に呼び出す必要があります。
	 * 本メソッドは OK ボタンのみの場合です。
	 * @param title タイトル文字列。
	 * @param message メッセージ文字列。
	 * @param iconId タイトル文字列相当画像のID。
	 * @param positiveSelected Positive ボタンがクリックされた時に呼び出される処理。
	 */
	public final void initialize(
		String title,
		String message,
		int iconId,
		DialogBase.ISelected positiveSelected)
	{
		// The text icon is off in this overload.
		initialize(title, message, iconId, false, positiveSelected);
	}

	/**
	 * 内部パラメータを初期化します。
	 * このメソッドは最初に呼び出す必要があります。
	 * 本メソッドは OK ボタンのみの場合です。
	 * @param title タイトル文字列。
	 * @param message メッセージ文字列。
	 * @param iconId タイトル文字列相当画像のID。
	 * @param isVisibleTextIcon テキスト部分にアイコンを表示するフラグ。
	 * @param positiveSelected Positive ボタンがクリックされた時に呼び出される処理。
	 */
	public final void initialize(
		String title,
		String message,
		int iconId,
		boolean isVisibleTextIcon,
		DialogBase.ISelected positiveSelected)
	{
		// BTN_OK: the neutral and negative callbacks are cleared to null.
		initialize(title, message, iconId, isVisibleTextIcon,
			positiveSelected, null, null, BTN_OK);
	}

	/**
	 * 内部パラメータを初期化します。
	 * このメソッドは最初に呼び出す必要があります。
	 * @param title タイトル文字列。
	 * @param message メッセージ文字列。
	 * @param iconId タイトル文字列相当画像のID。
	 * @param isVisibleTextIcon テキスト部分にアイコンを表示するフラグ。
	 * @param positiveSelected Positive ボタンがクリックされた時に呼び出される処理。
	 * @param neutralSelected Neutral ボタンがクリックされた時に呼び出される処理。
	 */
	public final void initialize(
		String title,
		String message,
		int iconId,
		boolean isVisibleTextIcon,
		DialogBase.ISelected positiveSelected,
		DialogBase.ISelected neutralSelected)
	{
		// BTN_YES_NO puts Yes in the positive slot and No in the neutral slot; the negative
		// callback is cleared.
		initialize(title, message, iconId, isVisibleTextIcon,
			positiveSelected, neutralSelected, null, BTN_YES_NO);
	}

	/**
	 * 内部パラメータを初期化します。
	 * このメソッドは最初に呼び出す必要があります。
	 * @param title タイトル文字列。
	 * @param message メッセージ文字列。
	 * @param iconId タイトル文字列相当画像のID。
	 * @param isVisibleTextIcon テキスト部分にアイコンを表示するフラグ。
	 * @param positiveSelected Positive ボタンがクリックされた時に呼び出される処理。
	 * @param neutralSelected Neutral ボタンがクリックされた時に呼び出される処理。
	 * @param negativeSelected Negative ボタンがクリックされた時に呼び出される処理。
	 */
	public final void initialize(
		String title,
		String message,
		int iconId,
		boolean isVisibleTextIcon,
		DialogBase.ISelected positiveSelected,
		DialogBase.ISelected neutralSelected,
		DialogBase.ISelected negativeSelected)
	{
		// All three callbacks are kept, with Yes, No and Cancel buttons.
		initialize(title, message, iconId, isVisibleTextIcon,
			positiveSelected, neutralSelected, negativeSelected,
			BTN_YES_NO_CANCEL);
	}

	/**
	 * 内部パラメータを初期化します。
	 * このメソッドは最初に呼び出す必要があります。
	 * 本メソッドはタイトル画像なし、OKボタンのみの場合です。
	 * @param title タイトル文字列。
	 * @param message メッセージ文字列。
	 * @param positiveSelected Positive ボタンがクリックされた時に呼び出される処理。
	 */
	public final void initialize(
		String title,
		String message,
		DialogBase.ISelected positiveSelected)
	{
		initialize(title, message, INVALID_ICON_ID, positiveSelected);
	}
}
