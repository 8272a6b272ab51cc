package com.obmelio.commonLib.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.obmelio.commonLib.exception.CommonRuntimeException;

/**
 * Simple base dialog class.
 */
public abstract class DialogBase<TDialog extends Dialog> implements DialogInterface {
	public interface ISelected {
		void selected();
	}

	public interface ISelected1<T> {
		void selected(T arg1);
	}

	public interface ISelected2<T1, T2> {
		void selected(T1 arg1, T2 arg2);
	}

	public interface ISelected3<T1, T2, T3> {
		void selected(T1 arg1, T2 arg2, T3 arg3);
	}

	public interface IResultSelected<TResult> {
		TResult selected();
	}

	public interface IResultSelected1<TResult, T> {
		TResult selected(T arg1);
	}

	public interface IResultSelected2<TResult, T1, T2> {
		TResult selected(T1 arg1, T2 arg2);
	}

	public interface IResultSelected3<TResult, T1, T2, T3> {
		TResult selected(T1 arg1, T2 arg2, T3 arg3);
	}

	/**
	 * Constants of invalid theme id.
	 */
	protected static final int INVALID_THEME_ID = 0;
	/**
	 * Constants of invalid icon id.
	 */
	protected static final int INVALID_ICON_ID = -1;
	/**
	 * Class name of this Object.
	 */
	protected final String mClassName = this.getClass().getSimpleName();
	/**
	 * Context Object.
	 */
	protected final Context mContext;
	/**
	 * Dialog Object.
	 */
	private TDialog mDialog = null;
	/**
	 * Window Token.
	 */
	private IBinder mWindowToken = null;
	/**
	 * Listener of Dismiss.
	 */
	private final OnDismissListener mOnDismissListener = new OnDismissListener() {
		/**
		 * onDismiss override.
		 */
		@Override
		public final void onDismiss(DialogInterface dialog) {
			// Forwards to the overridable hook on the outer instance; create() installs this
			// listener on every dialog it builds.
			this.mRoot.onDismiss(dialog);
		}

		private final DialogBase<TDialog> mRoot = DialogBase.this;
	};
	/**
	 * Listener of Cancel.
	 */
	private final OnCancelListener mOnCancelListener = new OnCancelListener() {
		/**
		 * onCancel override.
		 */
		@Override
		public final void onCancel(DialogInterface dialog) {
			this.mRoot.onCancel(dialog);
		}

		private final DialogBase<TDialog> mRoot = DialogBase.this;
	};

	/**
	 * Listener of Show.
	 */
	private final OnShowListener mOnShowListener = new OnShowListener() {
		@Override
		public final void onShow(DialogInterface dialog) {
			DialogBase.this.onShow(dialog);
		}
	};

	/**
	 * Key events go to onKey(); its return value decides whether the key is consumed, and the
	 * default is false.
	 */
	private final OnKeyListener mOnKeyListener = new OnKeyListener() {
		/**
		 * onKey override.
		 */
		@Override
		public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			return mRoot.onKey(dialog, keyCode, event);
		}

		private final DialogBase<TDialog> mRoot = DialogBase.this;
	};

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context Object.
	 * @throws CommonRuntimeException
	 */
	public DialogBase(Context context) {
		super();

		if (context == null) {
			throw new CommonRuntimeException("Context Object is null.");
		}

		mContext = context;
	}

	/**
	 * Cancels the dialog
	 */
	@Override
	public final void cancel() {
		if (mDialog != null) {// mDialogがnullだったらなんもしない
			mDialog.cancel();
		}
	}

	/**
	 * Creates the dialog for this DialogBase.
	 * 
	 * @return Built Dialog object for this DialogBase.
	 */
	public final TDialog create() {
		// createDialog() may return null; then no listeners or view are attached, null is
		// returned, and show() displays nothing.
		TDialog dialog = this.createDialog();

		if (dialog != null) {
			// Setting listeners.
			dialog.setOnDismissListener(this.mOnDismissListener);
			dialog.setOnCancelListener(this.mOnCancelListener);
			dialog.setOnShowListener(this.mOnShowListener);
			dialog.setOnKeyListener(this.mOnKeyListener);

			// The view is built after the listeners are set; a null view leaves the dialog's
			// content as createDialog() made it.
			View view = this.createView();

			if (view != null) {
				this.setupDialogView(dialog, view);
			}
		}
		return dialog;
	}

	/**
	 * Creates the Dialog object of this class.
	 * 
	 * @return Dialog object.
	 */
	protected abstract TDialog createDialog();

	/**
	 * Creates View object for this class.
	 * 
	 * @return View object.
	 */
	protected View createView() {
		return null;
	}

	/**
	 * Dismisses and drops the built dialog, so the next show() builds it anew from the current
	 * values.
	 */
	final void resetDialog() {
		this.dismiss();
		this.mDialog = null;
	}

	/**
	 * Dismisses the dialog
	 */
	@Override
	public final void dismiss() {
		if (this.mDialog != null) {// mDialogがnullだったらなんもしない
			this.mDialog.dismiss();
		}
	}

	/**
	 * Finalize. Dismisses the dialog.
	 */
	@Override
	protected final void finalize() throws Throwable {
		// dismiss() does nothing while mDialog is null, and super.finalize() runs even if
		// dismissing throws.
		try {
			this.dismiss();
			this.mDialog = null;
		} finally {
			super.finalize();
		}
	}

	/**
	 * Gets icon drawable.
	 * 
	 * @return Icon drawable.
	 */
	protected Drawable getIcon() {
		return null;
	}

	/**
	 * Gets icon resource ID.
	 * 
	 * @return Resource ID.
	 */
	protected int getIconId() {
		return DialogBase.INVALID_ICON_ID;
	}

	/**
	 * Gets message String.
	 * 
	 * @return Message String.
	 */
	protected String getMessage() {
		return null;
	}

	/**
	 * Gets theme id.
	 */
	protected int getThemeId() {
		return DialogBase.INVALID_THEME_ID;
	}

	/**
	 * Gets title String.
	 * 
	 * @return Returns title String.
	 */
	protected String getTitle() {
		return null;
	}

	/**
	 * If this returns false, the Dialog cannot be canceled.
	 * 
	 * @return If this Dialog can be canceled, returns true. Otherwise, returns false.
	 */
	protected boolean isCancelable() {
		return true;
	}

	/**
	 * If this returns true, canceled this Dialog with touching outside Dialog.
	 * 
	 * @return If touching screen outside on this Dialog, this Dialog will be close. returns true. Otherwise, returns
	 *         false.
	 */
	protected boolean isCanceledOnTouchOutside() {
		return false;
	}

	/**
	 * Return the result from isShowing() of Dialog object.
	 * 
	 * @return The result from isShowing() of Dialog object.
	 */
	public final boolean isShowing() {
		// False until show() has created the dialog.
		return this.mDialog != null ? this.mDialog.isShowing() : false;
	}

	/**
	 * If return true, the title shows icon.
	 * 
	 * @return If return true, the title shows icon. Otherwise, icon doesn't show.
	 */
	protected boolean isVisibleTitleIcon() {
		return true;
	}

	/**
	 * onCancel override.
	 * 
	 * @param dialog
	 */
	protected void onCancel(DialogInterface dialog) {
	}

	/**
	 * onDismiss override.
	 * 
	 * @param dialog
	 */
	protected void onDismiss(DialogInterface dialog) {
	}

	/**
	 * OnKey override.
	 * 
	 * @param dialog
	 *            Dialog object.
	 * @param keyCode
	 *            Key code to listen.
	 * @param event
	 *            KeyEvent object.
	 * @return Return the result that you implemented.
	 */
	protected boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Timing of this method is just after calling dialog.show().
	 * 
	 * @param dialog
	 *            Dialog object that this class has created.
	 */
	protected void onPostShow(TDialog dialog) {
	}

	/**
	 * Timing of this method is just before calling dialog.show().
	 * 
	 * @param dialog
	 *            Dialog object that this class has created.
	 */
	protected void onPreShow(TDialog dialog) {
		// set title.
		dialog.setTitle(this.getTitle());

		// set cancelable.
		dialog.setCancelable(this.isCancelable());

		// set canceled on touch outside.
		dialog.setCanceledOnTouchOutside(this.isCanceledOnTouchOutside());

		// Overrides of onPreShow must call super to keep the title, cancelable and token settings.
		// Without a token the window keeps the attributes it was created with, and a token that an
		// earlier show of a reused dialog applied is taken off again. With one, the window is
		// attached to the token's window as an attached dialog, and FLAG_ALT_FOCUSABLE_IM inverts
		// how it interacts with the input method.
		if (this.mWindowToken != null) {
			Window window = dialog.getWindow();

			// set window token.
			WindowManager.LayoutParams params = window.getAttributes();
			params.token = this.mWindowToken;
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(params);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		} else if (dialog.getWindow().getAttributes().type == WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG) {
			Window window = dialog.getWindow();

			WindowManager.LayoutParams params = window.getAttributes();
			params.token = null;
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			window.setAttributes(params);
			window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
	}

	/**
	 * onShow override.
	 * 
	 * @param dialog
	 */
	protected void onShow(DialogInterface dialog) {
	}

	/**
	 * Sets window token.
	 * 
	 * @param windowToken
	 *            Window token.
	 */
	public final void setWindowToken(IBinder windowToken) {
		// Read on each later show(); the value persists until replaced, and null means no token is
		// applied.
		this.mWindowToken = windowToken;
	}

	/**
	 * Sets up the Dialog object.
	 * 
	 * @param dialog
	 *            Dialog object.
	 * @param view
	 *            View object.
	 */
	protected void setupDialogView(TDialog dialog, View view) {
		// Called only from create(), once per dialog, and always with a non-null view.
		dialog.setContentView(view);
	}

	/**
	 * Shows this dialog.
	 */
	public final void show() {
		// The dialog is built on the first show and reused until resetDialog() drops it, so
		// createDialog() and createView() run only when no dialog is held.
		if (this.mDialog == null) {// mDialogがnullだったらcreate()でダイアログをつくる。
			this.mDialog = this.create();
		}

		if (this.mDialog != null) {// create()に成功していたら表示する。
			this.dismiss();// 表示前に既存のダイアログを閉じておきます。
			// Runs on every show, so the getters' current values are applied again to a reused
			// dialog.
			this.onPreShow(this.mDialog);
			this.mDialog.show();
			this.onPostShow(this.mDialog);
		}
	}
}
