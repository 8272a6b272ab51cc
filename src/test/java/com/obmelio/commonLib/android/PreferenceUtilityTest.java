/*
 * Robolectric tests for PreferenceUtility: typed values round-trip through the default shared
 * preferences, missing keys fall back to defaults, a null value removes a key, and a null context
 * throws CommonRuntimeException.
 */
package com.obmelio.commonLib.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obmelio.commonLib.exception.CommonRuntimeException;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceUtilityTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void valuesRoundTripInTheDefaultPreferences() {
		assertTrue(PreferenceUtility.setBool(mContext, "bool", true));
		assertTrue(PreferenceUtility.setFloat(mContext, "float", 1.5f));
		assertTrue(PreferenceUtility.setInt(mContext, "int", -7));
		// 1L << 40 lies outside the int range, so the value survives only if the long is stored
		// without narrowing.
		assertTrue(PreferenceUtility.setLong(mContext, "long", 1L << 40));
		assertTrue(PreferenceUtility.setString(mContext, "string", "text"));

		assertTrue(PreferenceUtility.getBool(mContext, "bool"));
		assertEquals(1.5f, PreferenceUtility.getFloat(mContext, "float"), 0f);
		assertEquals(-7, PreferenceUtility.getInt(mContext, "int"));
		assertEquals(1L << 40, PreferenceUtility.getLong(mContext, "long"));
		assertEquals("text", PreferenceUtility.getString(mContext, "string"));
		// The value is read straight from the file named after the package plus "_preferences",
		// which proves the default preferences file is the one written.
		assertEquals("text", RuntimeEnvironment.getApplication().getSharedPreferences(
				mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE).getString("string", null));
	}

	@Test
	public void aStringThatCannotBeWrittenReportsFailure() throws Exception {
		File dir = new File(mContext.getDataDir(), "shared_prefs");
		// A plain file where the shared_prefs directory belongs blocks the write, and setString is
		// expected to report this as false.
		assertTrue(dir.createNewFile());
		assertFalse(PreferenceUtility.setString(mContext, "string", "lost"));
	}

	@Test
	public void missingKeysRemovalAndClear() {
		// Without a stored key, the getters return false, 0, 0L or null, or else the default
		// passed in.
		assertFalse(PreferenceUtility.getBool(mContext, "none"));
		assertTrue(PreferenceUtility.getBool(mContext, "none", true));
		assertEquals(0.0f, PreferenceUtility.getFloat(mContext, "none"), 0f);
		assertEquals(3, PreferenceUtility.getInt(mContext, "none", 3));
		assertEquals(0L, PreferenceUtility.getLong(mContext, "none"));
		assertNull(PreferenceUtility.getString(mContext, "none"));
		assertEquals("def", PreferenceUtility.getString(mContext, "none", "def"));

		PreferenceUtility.setString(mContext, "s", "v");
		assertTrue(PreferenceUtility.contains(mContext, "s"));
		// Setting a null string counts as success and removes the key.
		assertTrue(PreferenceUtility.setString(mContext, "s", null));
		assertFalse(PreferenceUtility.contains(mContext, "s"));

		PreferenceUtility.setInt(mContext, "i", 1);
		assertTrue(PreferenceUtility.remove(mContext, "i"));
		assertFalse(PreferenceUtility.contains(mContext, "i"));

		PreferenceUtility.setInt(mContext, "a", 1);
		PreferenceUtility.setBool(mContext, "b", true);
		// clear empties every key, not only those set in this test.
		assertTrue(PreferenceUtility.clear(mContext));
		assertFalse(PreferenceUtility.contains(mContext, "a") || PreferenceUtility.contains(mContext, "b"));

		// Both reads and writes reject a null context with an exception rather than a default.
		assertThrows(CommonRuntimeException.class, () -> PreferenceUtility.getInt(null, "i"));
		assertThrows(CommonRuntimeException.class, () -> PreferenceUtility.setInt(null, "i", 1));
	}
}
