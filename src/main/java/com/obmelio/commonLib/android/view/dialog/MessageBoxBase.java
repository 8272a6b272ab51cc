/*
 * Offers show overloads for a message box that hand the title, message, optional icon, cancelable
 * flag and OK, No and Cancel callbacks to one dialog object and then display it, optionally under
 * a window token. The dialog object is made once by the subclass's createDialog in the constructor
 * and reused for every call. Each show first calls initialize with the arguments, then dismisses
 * the current display, sets the token and shows.
 */
package com.obmelio.commonLib.android.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;

import com.obmelio.commonLib.android.view.dialog.DialogBase.ISelected;
import com.obmelio.commonLib.exception.CommonRuntimeException;

public abstract class MessageBoxBase<TDialog extends CommonDialogBase<? extends Dialog>> {
	/**
	 * Common DialogBase object. This object is created by derrived class of MessageBoxBase.
	 */
	private final TDialog mCommonDialog;

	/**
	 * createDialog runs inside this constructor, before the subclass's own field initializers, so
	 * an override must not rely on them; a null result throws CommonRuntimeException and no
	 * message box is made.
	 */
	public MessageBoxBase(Context context) {
		super();

		this.mCommonDialog = this.createDialog(context);

		if (this.mCommonDialog == null) {
			throw new CommonRuntimeException("CommonDialog Object is null.");
		}
	}

	/**
	 * Dismissing first and setting the token before show means the token given to this call,
	 * including null, is in place for this display rather than left over from the previous one.
	 */
	private final void show(IBinder windowToken) {
		this.dismiss();
		this.mCommonDialog.setWindowToken(windowToken);
		this.mCommonDialog.show();
	}

	protected abstract TDialog createDialog(Context context);

	public final void dismiss() {
		if (this.mCommonDialog != null) {
			this.mCommonDialog.dismiss();
		}
	}

	public final void show(IBinder windowToken, String title, String message) {
		// initialize() dismisses the previous display and drops it, so show(IBinder) builds a new
		// one.
		this.mCommonDialog.initialize(title, message);
		this.show(windowToken);
	}

	public final void show(IBinder windowToken, String title, String message, int iconId) {
		this.mCommonDialog.initialize(title, message, iconId);
		this.show(windowToken);
	}

	/**
	 * The icon, cancelable flag and callbacks are forwarded unchanged to the matching initialize
	 * overload; this class keeps none of them itself.
	 */
	public final void show(IBinder windowToken, String title, String message, int iconId, ISelected okSelected) {
		this.mCommonDialog.initialize(title, message, iconId, okSelected);
		this.show(windowToken);
	}

	public final void show(IBinder windowToken, String title, String message, int iconId, boolean cancelable,
	        ISelected okSelected) {
		this.mCommonDialog.initialize(title, message, iconId, cancelable, okSelected);
		this.show(windowToken);
	}

	public final void show(IBinder windowToken, String title, String message, int iconId, boolean cancelable,
	        ISelected okSelected, ISelected noSelected) {
		this.mCommonDialog.initialize(title, message, iconId, cancelable, okSelected, noSelected);
		this.show(windowToken);
	}

	public final void show(IBinder windowToken, String title, String message, int iconId, boolean cancelable,
	        ISelected okSelected, ISelected noSelected, ISelected cancelSelected) {
		this.mCommonDialog.initialize(title, message, iconId, cancelable, okSelected, noSelected, cancelSelected);
		this.show(windowToken);
	}

	public final void show(IBinder windowToken, String title, String message, ISelected okSelected) {
		this.mCommonDialog.initialize(title, message, okSelected);
		this.show(windowToken);
	}

	/**
	 * Overloads without a token pass null to the matching token overload, so they take the same
	 * initialize-then-show path with no token.
	 */
	public final void show(String title, String message) {
		this.show(null, title, message);
	}

	public final void show(String title, String message, int iconId) {
		this.show(null, title, message, iconId);
	}

	public final void show(String title, String message, int iconId, ISelected okSelected) {
		this.show(null, title, message, iconId, okSelected);
	}

	public final void show(String title, String message, int iconId, boolean cancelable, ISelected okSelected) {
		this.show(null, title, message, iconId, cancelable, okSelected);
	}

	public final void show(String title, String message, int iconId, boolean cancelable, ISelected okSelected,
	        ISelected noSelected) {
		this.show(null, title, message, iconId, cancelable, okSelected, noSelected);
	}

	public final void show(String title, String message, int iconId, boolean cancelable, ISelected okSelected,
	        ISelected noSelected, ISelected cancelSelected) {
		this.show(null, title, message, iconId, cancelable, okSelected, noSelected, cancelSelected);
	}

	public final void show(String title, String message, ISelected okSelected) {
		this.show(null, title, message, okSelected);
	}
}
