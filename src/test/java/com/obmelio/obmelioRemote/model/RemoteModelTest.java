/*
 * Checks, with the app's real resources, that each selector icon has a unique code and its own
 * drawable, and how ControlInfo reads legacy, 2013 and range records. Setting the model type also
 * changes static control names, so restoreControlNames puts type 2013 back after each test.
 */
package com.obmelio.obmelioRemote.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.obmelio.obmelioRemote.R;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteModelTest {
	private final Resources mResources = RuntimeEnvironment.getApplication().getResources();
	private final ControlInfo mInfo = new ControlInfo();

	@After
	public void restoreControlNames() {
		mInfo.setControl(ControlInfo.kModelType, ControlInfo.MODEL_TYPE_2013);
	}

	@Test
	public void everySelectorLoadsItsOwnDrawable() {
		Set<Integer> codes = new HashSet<>();
		Set<Integer> ids = new HashSet<>();
		for (SelectorIcon icon : SelectorIcon.values()) {
			IconContext context = icon.getIconContext();
			// Adding to the sets fails on a repeat, so no two selectors share a code or drawable
			// id, and each drawable must be named selector_ plus the lower-cased enum name, as
			// selector_tv for TV.
			assertTrue(codes.add(context.getCode()));
			assertTrue(ids.add(context.getIconID()));
			assertEquals("selector_" + icon.name().toLowerCase(), mResources.getResourceEntryName(context.getIconID()));
			assertNotNull(mResources.getDrawable(context.getIconID(), null));
		}
		assertEquals(0x23, SelectorIcon.TV.getIconContext().getCode());
		assertEquals(0x0, SelectorIcon.DVR.getIconContext().getCode());

		NetItemInfo item = new NetItemInfo("folder", "Title", R.drawable.ic_obmelio_remote, "Artist", null);
		assertEquals("ic_obmelio_remote", mResources.getResourceEntryName(item.getIconID()));
		assertNull(item.getAlbum());
	}

	@Test
	public void legacyRecordsMatchExactIdsAndTurnOnForAnythingButZero() {
		assertTrue(mInfo.hasLmdMovie() && !mInfo.hasTuner());
		mInfo.setControl(ControlInfo.kTunerId, "2");
		mInfo.setControl(ControlInfo.kHomeId, "1");
		// Legacy flags turn on for any value other than "0", even "yes", and off for "0".
		mInfo.setControl(ControlInfo.kToneId, "yes");
		mInfo.setControl(ControlInfo.kInfoId, "0");
		mInfo.setControl(ControlInfo.kLmdMovieId, "0");
		mInfo.setControl(ControlInfo.kThxId, "1");
		// The lower-case "tuner" is not taken as the tuner id: hasTuner stays true and the value
		// is only stored for get().
		mInfo.setControl("tuner", "0");
		mInfo.setControl(ControlInfo.kUsbCount, "2");
		mInfo.setControl(ControlInfo.kUsbCount, "many");
		mInfo.setControl(ControlInfo.kVolumeStepId, "60");
		mInfo.setControl(ControlInfo.kCategory, ControlInfo.CATEGORY_TUNER);
		mInfo.setControl("ZONE2", "1");

		assertTrue(mInfo.hasTuner() && mInfo.hasHome() && mInfo.hasTone() && mInfo.hasThx());
		assertFalse(mInfo.hasInfo() || mInfo.hasLmdMovie());
		assertEquals(2, mInfo.getUsbCount());
		assertEquals(60, mInfo.getMaxVolume());
		assertEquals(ControlInfo.CATEGORY_TUNER, mInfo.getCategory());
		assertEquals("0", mInfo.get("tuner"));
		assertTrue(mInfo.getBoolean("ZONE2"));

		// Model type 9 switches the static names, such as kAMPControlRI to AMP_CONTROL; type 2013
		// switches them back.
		mInfo.setControl(ControlInfo.kModelType, ControlInfo.MODEL_TYPE_9);
		assertEquals(ControlInfo.MODEL_TYPE_9, mInfo.getModelType());
		assertEquals("AMP_CONTROL", ControlInfo.kAMPControlRI);
		assertEquals("BD_CONTROL", ControlInfo.kBDControlCEC);
		mInfo.setControl(ControlInfo.kModelType, ControlInfo.MODEL_TYPE_2013);
		assertEquals("AMP Control(RI)", ControlInfo.kAMPControlRI);
	}

	@Test
	public void records2013AreCaseInsensitiveAndOnlyFor2013() {
		// Records with a year take effect only for 2013, so the 2012 call leaves the tuner off.
		mInfo.setControl("tuner control", "1", 2012);
		assertFalse(mInfo.hasTuner());
		mInfo.setControl("tuner control", "1", 2013);
		mInfo.setControl("INFO", "1", 2013);
		// Unlike legacy records, "2" does not turn a flag on here: cursor stays off.
		mInfo.setControl("Cursor", "2", 2013);
		// The value is stored under its exact case, so get("net radio") finds nothing while
		// getBoolean("Net Radio") reads true.
		mInfo.setControl("Net Radio", "1", 2013);
		mInfo.setControl("Zone", "0", 2013);
		assertTrue(mInfo.hasTuner() && mInfo.ismHasTuner() && mInfo.hasInfo());
		assertFalse(mInfo.ismHasCursor());
		assertTrue(mInfo.getBoolean("Net Radio"));
		assertFalse(mInfo.getBoolean("Zone", true));
		assertTrue(mInfo.getBoolean("Missing", true));
		assertNull(mInfo.get("net radio"));

		mInfo.setControl("lmd thx", "1", "T1", "3", 2013);
		mInfo.setControl("QUICK", "1", "Q", "2", 2013);
		mInfo.setControl("Menu", "0", "M", "1", 2013);
		mInfo.setControl("Home", "1", "H", "1", 2012);
		assertTrue(mInfo.hasThx() && mInfo.ismHasQuick());
		assertFalse(mInfo.ismHasMenu() || mInfo.hasHome());
		// The Menu flag is already on when the non-numeric fourth value throws, so the flag is set
		// before that number is parsed.
		assertThrows(NumberFormatException.class, () -> mInfo.setControl("Menu", "1", "M", "x", 2013));
		assertTrue(mInfo.ismHasMenu());
	}

	@Test
	public void rangeRecordsKeepLimitsAndNeverStepZero() {
		// A step of 0 is stored as 1, so a step is never zero.
		mInfo.setControl(ControlInfo.kBass, "-6", "6", "0");
		assertEquals("-6", mInfo.getmBassMin());
		assertEquals("6", mInfo.getmBassMax());
		assertEquals(1, mInfo.getmBassStep());
		mInfo.setControl(ControlInfo.kTreble, "-4", "4", "2");
		// A step that is not a number keeps the old step 2 while the limits still change to -8 and
		// 8.
		mInfo.setControl(ControlInfo.kTreble, "-8", "8", "bad");
		assertEquals("-8", mInfo.getmTrebleMin());
		assertEquals(2, mInfo.getmTrebleStep());
		mInfo.setControl("bass", "-1", "1", "3");
		assertEquals("-6", mInfo.getmBassMin());

		// A first value of "0", as for Subwoofer1, keeps no limits; "1" stores min, max and step
		// from the last three, again turning step 0 into 1.
		mInfo.setControl("center level", "1", "0", "-12", "12", "0");
		mInfo.setControl("SUBWOOFER LEVEL", "1", "0", "-10", "10", "5");
		mInfo.setControl("Subwoofer1 Level", "0", "0", "-3", "3", "3");
		assertEquals("-12", mInfo.getmCenterLevMin());
		assertEquals(1, mInfo.getmCenterLevStep());
		assertEquals("10", mInfo.getmSubwooferlevMax());
		assertEquals(5, mInfo.getmSubwooferlevStep());
		assertNull(mInfo.getmSubwoofer1levMin());

		// The volume record takes the max from its first value; a non-numeric one leaves 98.
		mInfo.setControl(ControlInfo.kVolumeStepId, "98", "0");
		assertEquals(98, mInfo.getMaxVolume());
		mInfo.setControl(ControlInfo.kVolumeStepId, "x", "2");
		assertEquals(98, mInfo.getMaxVolume());
	}
}
