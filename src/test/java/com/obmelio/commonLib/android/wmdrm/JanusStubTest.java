package com.obmelio.commonLib.android.wmdrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obmelio.stubs.ShadowWmdrmServiceManager;
import com.obmelio.stubs.WmdrmServiceStandIn;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWmdrmServiceManager.class)
public class JanusStubTest {
	/**
	 * isSupported() keeps a positive answer for the life of the class, so the case without the
	 * service comes first, in the same test.
	 */
	@Test
	public void withoutServiceNothingAndRefusingServiceGrantsNothing() throws Exception {
		byte[] license = { 1, 2, 3, 4 };
		assertFalse(JanusStub.isSupported());
		JanusStub none = new JanusStub();
		assertFalse(none.isConnected());
		assertFalse(none.registerLicense(license));
		assertNull(none.getLicenseChallengeFromUrl("http://localhost/license"));

		WmdrmServiceStandIn service = new WmdrmServiceStandIn();
		ShadowWmdrmServiceManager.setService(service);
		assertTrue(JanusStub.isSupported());
		JanusStub stub = new JanusStub();
		assertTrue(stub.isConnected());
		assertFalse(stub.registerLicense(license));
		assertFalse(stub.registerLicense(license, 1, 2));
		assertNull(stub.getLicenseChallengeFromUrl("http://localhost/license"));
		// One code per call, in call order: both registerLicense forms, then the challenge
		// request.
		assertEquals(Arrays.asList(2, 2, 6), service.getCommands());
	}
}
