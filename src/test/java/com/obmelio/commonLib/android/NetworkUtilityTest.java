/*
 * Robolectric tests for NetworkUtility. They install fake connectivity and Wi-Fi state through
 * shadows of the managers that NetworkUtility itself returns, then check the connection tests and
 * the address text.
 */
package com.obmelio.commonLib.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilityTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	private void setActive(int type, NetworkInfo.State state) {
		// The detailed state is always CONNECTED; only the type and the coarse state vary between
		// calls.
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, state);
		shadowOf(NetworkUtility.getConnectivityManager(mContext)).setActiveNetworkInfo(info);
	}

	@Test
	public void activeNetworkDecidesTheConnection() {
		setActive(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		assertTrue(NetworkUtility.isWifiConnected(mContext));
		// Only the active network counts: a connected Wi-Fi network does not make mobile
		// connected.
		assertFalse(NetworkUtility.isNetworkConnected(mContext, ConnectivityManager.TYPE_MOBILE));

		setActive(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED);
		assertTrue(NetworkUtility.isNetworkConnected(mContext, ConnectivityManager.TYPE_MOBILE));
		assertFalse(NetworkUtility.isWifiConnected(mContext));

		// CONNECTING, a missing active network and a null context all give false; only the
		// CONNECTED state counts.
		setActive(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTING);
		assertFalse(NetworkUtility.isWifiConnected(mContext));
		shadowOf(NetworkUtility.getConnectivityManager(mContext)).setActiveNetworkInfo(null);
		assertFalse(NetworkUtility.isWifiConnected(mContext));
		assertFalse(NetworkUtility.isWifiConnected(null));
	}

	@Test
	public void wifiAddressesAreReadAsText() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		ShadowWifiInfo shadow = shadowOf(info);
		// 200 exceeds the byte maximum of 127 and is stored as -56, so the expected text shows the
		// octet is read as unsigned.
		shadow.setInetAddress(InetAddress.getByAddress(new byte[] { 127, 1, 2, (byte) 200 }));
		shadow.setMacAddress("02:00:00:12:34:56");
		shadowOf(NetworkUtility.getWifiManager(mContext)).setConnectionInfo(info);

		assertEquals("127.1.2.200", NetworkUtility.getWifiIpAddr(mContext));
		assertEquals("02:00:00:12:34:56", NetworkUtility.getWifiMacAddr(mContext));
		// Missing Wi-Fi info yields empty strings, not null.
		assertEquals("", NetworkUtility.getWifiIpAddr((WifiInfo) null));
		assertEquals("", NetworkUtility.getWifiMacAddr(null));
	}
}
