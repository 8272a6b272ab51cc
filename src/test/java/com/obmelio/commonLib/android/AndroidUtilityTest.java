/*
 * Robolectric tests for the device queries of AndroidUtility: package version and debug flag,
 * toasts, external storage state, screen size and density, and UI-thread detection. Shadows change
 * the simulated device between assertions, and each null-context call checks the fallback value
 * rather than an exception.
 */
package com.obmelio.commonLib.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilityTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void deviceFactsComeFromTheManifestAndTheDevice() {
		assertEquals(1, AndroidUtility.getVersionCode(mContext));
		assertEquals("1.0", AndroidUtility.getVersionName(mContext));
		// A null context yields -1 and an empty name rather than throwing.
		assertEquals(-1, AndroidUtility.getVersionCode(null));
		assertEquals("", AndroidUtility.getVersionName(null));

		assertFalse(AndroidUtility.isDebuggable(mContext));
		// Setting FLAG_DEBUGGABLE on the shadow's package info flips the next answer, so
		// isDebuggable must read the flags on each call.
		shadowOf(mContext.getPackageManager()).getInternalMutablePackageInfo(mContext.getPackageName())
				.applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		assertTrue(AndroidUtility.isDebuggable(mContext));
		assertFalse(AndroidUtility.isDebuggable(null));

		AndroidUtility.showToastShort(mContext, "saved");
		assertEquals("saved", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		AndroidUtility.showToastLong(mContext, "done");
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void storageStates() {
		// Only MEDIA_MOUNTED counts as writeable and only MEDIA_MOUNTED_READ_ONLY as read-only;
		// any other state, such as removed, is neither.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(AndroidUtility.isStorageWriteable());
		assertFalse(AndroidUtility.isStorageReadOnly());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(AndroidUtility.isStorageWriteable());
		assertTrue(AndroidUtility.isStorageReadOnly());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(AndroidUtility.isStorageWriteable() || AndroidUtility.isStorageReadOnly());
	}

	@Test
	public void screenSizeAndDensity() {
		// xhdpi has density 2, so 50 dp is 100 px and 100 px is 50 dp; a null context returns the
		// input unchanged.
		RuntimeEnvironment.setQualifiers("normal-xhdpi");
		// A normal screen fails the large threshold but meets the normal one, so the screen size
		// must be at least the given constant.
		assertFalse(AndroidUtility.isTablet(mContext, Configuration.SCREENLAYOUT_SIZE_LARGE));
		assertTrue(AndroidUtility.isTablet(mContext, Configuration.SCREENLAYOUT_SIZE_NORMAL));
		assertEquals(100f, AndroidUtility.toPx(mContext, 50f), 0f);
		assertEquals(50f, AndroidUtility.toDp(mContext, 100f), 0f);
		assertEquals(50f, AndroidUtility.toPx(null, 50f), 0f);

		RuntimeEnvironment.setQualifiers("xlarge");
		assertTrue(AndroidUtility.isTablet(mContext, Configuration.SCREENLAYOUT_SIZE_LARGE));
		assertFalse(AndroidUtility.isTablet(null, Configuration.SCREENLAYOUT_SIZE_SMALL));
	}

	@Test
	public void uiThreadIsTheMainLooperThread() throws Exception {
		assertTrue(AndroidUtility.isUIThread(mContext));
		assertFalse(AndroidUtility.isUIThread(null));
		// The flag starts true, so a value the worker never wrote would fail the check; join makes
		// the worker's write visible before the check runs.
		AtomicBoolean onWorker = new AtomicBoolean(true);
		Thread worker = new Thread(() -> onWorker.set(AndroidUtility.isUIThread(mContext)));
		worker.start();
		worker.join();
		assertFalse(onWorker.get());
	}
}
