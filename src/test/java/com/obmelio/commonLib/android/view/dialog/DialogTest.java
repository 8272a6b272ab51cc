/*
 * Drives AlertMessageBox and an AlertDialogBase subclass under Robolectric. Showing and dismissing
 * go through the main looper, so each check first idles it, and latest() fetches the newest
 * AlertDialog to inspect. The tests pin the button layout: Yes or OK on the positive button, No on
 * neutral, Cancel on negative, and unused buttons gone. They also show that a window token turns
 * the dialog into an attached dialog of that window.
 */
package com.obmelio.commonLib.android.view.dialog;

import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmelio.obmelioRemote.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
	/**
	 * Fills every hook of AlertDialogBase: three buttons with its own captions, a disabled
	 * positive button, a title, an icon and a message. It records show, dismiss and cancel in the
	 * order they arrive.
	 */
	static final class ConfirmDialog extends AlertDialogBase {
		final List<String> mEvents = new ArrayList<>();
		final Drawable mIcon = new ColorDrawable(Color.BLUE);

		ConfirmDialog(Activity activity) {
			super(activity);
		}

		@Override
		protected int getButtons() {
			return BTN_YES_NO_CANCEL;
		}

		@Override
		protected String getYesCaption() {
			return "Send";
		}

		@Override
		protected String getNoCaption() {
			return "Later";
		}

		@Override
		protected String getCancelCaption() {
			return "Drop";
		}

		@Override
		protected boolean isPositiveEnabled() {
			return false;
		}

		@Override
		protected String getTitle() {
			return "Confirm";
		}

		@Override
		protected Drawable getIcon() {
			return mIcon;
		}

		@Override
		protected String getMessage() {
			return "Send now?";
		}

		@Override
		protected void onShow(DialogInterface dialog) {
			mEvents.add("show");
		}

		@Override
		protected void onDismiss(DialogInterface dialog) {
			mEvents.add("dismiss");
		}

		@Override
		protected void onCancel(DialogInterface dialog) {
			mEvents.add("cancel");
		}
	}

	/**
	 * setup() takes the activity through create, start and resume, so dialogs can be shown on it.
	 */
	private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> mSelected = new ArrayList<>();

	/**
	 * DialogBase dismisses in finalize, so dialogs left showing would be dismissed later, in
	 * another test's looper.
	 */
	@After
	public void tearDown() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		// Runs the queued dismiss work now, while this test is still running.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog latest() {
		// A show may still be queued; idling first makes sure it is the latest dialog.
		idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static TextView messageView(AlertDialog dialog) {
		// Reads the first child of the dialog's own view, which the tests treat as the message
		// text.
		return (TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
	}

	private DialogBase.ISelected select(String name) {
		// Each callback appends its name, so the checks see which buttons ran and in what order.
		return () -> mSelected.add(name);
	}

	@Test
	public void messageBoxShowsTitleMessageAndOnlyOk() {
		new AlertMessageBox(mActivity).show("Notice", "Saved.");
		AlertDialog dialog = latest();
		assertTrue(dialog.isShowing());
		assertEquals("Notice", shadowOf(dialog).getTitle());
		assertEquals("Saved.", messageView(dialog).getText().toString());
		assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		// OK dismisses the dialog even though no callback was given.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void yesNoAndYesNoCancelRunTheClickedCallback() {
		AlertMessageBox box = new AlertMessageBox(mActivity);
		// Passes -1 as the icon id and false for the beside-text flag; two callbacks give Yes and
		// No only.
		box.show("Q", "Continue?", -1, false, select("yes"), select("no"));
		AlertDialog dialog = latest();
		assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(dialog.isShowing());

		new AlertMessageBox(mActivity).show("Q", "Save?", -1, false, select("yes"), select("no"), select("cancel"));
		dialog = latest();
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Only the clicked callbacks ran: no from the first dialog and cancel from the second.
		assertEquals(List.of("no", "cancel"), mSelected);

		new AlertMessageBox(mActivity).show("Done", "Really?", select("ok"));
		dialog = latest();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(List.of("no", "cancel", "ok"), mSelected);
	}

	@Test
	public void iconShowsBesideTheTextWhenAsked() {
		AlertMessageBox box = new AlertMessageBox(mActivity);
		// With true, the icon also sits left of the message text as a compound drawable, besides
		// being the dialog icon.
		box.show("Icon", "With icon", R.drawable.ic_obmelio_remote, true, null);
		AlertDialog dialog = latest();
		assertNotNull(messageView(dialog).getCompoundDrawables()[0]);
		assertEquals(R.drawable.ic_obmelio_remote, shadowOf(dialog).getIconId());

		AlertMessageBox plain = new AlertMessageBox(mActivity);
		plain.show("Icon", "Without icon", R.drawable.ic_obmelio_remote);
		// Without the flag the message text has no drawable on its left.
		assertNull(messageView(latest()).getCompoundDrawables()[0]);
	}

	@Test
	public void showingAgainReplacesThePreviousDialog() {
		AlertMessageBox box = new AlertMessageBox(mActivity);
		IBinder token = new Binder();
		box.show(token, "Limit", "Volume limit reached.", select("ok"));
		AlertDialog first = latest();
		// The token lands in the window attributes and gives the window the attached-dialog type.
		assertSame(token, first.getWindow().getAttributes().token);
		assertEquals(TYPE_APPLICATION_ATTACHED_DIALOG, first.getWindow().getAttributes().type);
		first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// Showing again on the same box builds a new dialog with the new texts and buttons and
		// without the earlier token.
		box.show("Input", "Switch input to TV?", -1, false, select("yes"), select("no"));
		AlertDialog second = latest();
		assertNotSame(first, second);
		assertTrue(second.isShowing());
		assertEquals("Input", shadowOf(second).getTitle());
		assertEquals("Switch input to TV?", messageView(second).getText().toString());
		assertNotSame(token, second.getWindow().getAttributes().token);
		assertNotEquals(TYPE_APPLICATION_ATTACHED_DIALOG, second.getWindow().getAttributes().type);
		assertEquals("Yes", second.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		second.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(List.of("ok", "no"), mSelected);
		assertFalse(second.isShowing());
	}

	@Test
	public void alertDialogSubclassCaptionsStateAndListeners() {
		ConfirmDialog confirm = new ConfirmDialog(mActivity);
		IBinder token = new Binder();
		confirm.setWindowToken(token);
		confirm.show();
		AlertDialog dialog = latest();
		assertEquals("Confirm", shadowOf(dialog).getTitle());
		assertSame(confirm.mIcon, ((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
		assertEquals("Send now?", shadowOf(dialog).getMessage());
		assertEquals("Send", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// isPositiveEnabled returning false leaves the positive button disabled after show.
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		assertEquals("Drop", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertTrue(confirm.isShowing());

		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(confirm.isShowing());
		confirm.setWindowToken(null);
		confirm.show();
		idle();
		// These checks read the same AlertDialog as before, so the subclass showed its existing
		// dialog again, this time without the token.
		assertNotSame(token, dialog.getWindow().getAttributes().token);
		assertNotEquals(TYPE_APPLICATION_ATTACHED_DIALOG, dialog.getWindow().getAttributes().type);
		confirm.cancel();
		idle();
		// The neutral click brings only dismiss, while cancel brings cancel and then dismiss.
		assertEquals(List.of("show", "dismiss", "show", "cancel", "dismiss"), confirm.mEvents);
	}
}
