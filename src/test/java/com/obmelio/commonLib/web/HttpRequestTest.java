/*
 * Runs the HTTP request classes against a LocalHttpServer and checks what each one reports after
 * execute(): body, length and status, the saved file, and the order of IFetch callbacks. JUnit
 * builds a new instance per test, so each test has its own server and port, and tearDown stops it.
 */
package com.obmelio.commonLib.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.obmelio.commonLib.exception.CommonRuntimeException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	/**
	 * Records each IFetch callback as a text event in call order and appends every chunk to mBody;
	 * mStopAfter makes onFetch ask to stop, and mFails makes it throw.
	 */
	static final class FetchRecorder implements HttpFetchRequest.IFetch {
		final List<String> mEvents = new ArrayList<>();
		final StringBuilder mBody = new StringBuilder();
		int mStopAfter = Integer.MAX_VALUE;
		boolean mFails;

		public void onInit() {
			mEvents.add("init");
		}

		public boolean onFetch(byte[] buffer, int length, long current, long total) {
			if (mFails) {
				throw new IllegalStateException("fetch failed");
			}
			mBody.append(new String(buffer, 0, length, StandardCharsets.UTF_8));
			mEvents.add("fetch " + current + "/" + total);
			// With mStopAfter 1 the list holds init and one fetch, size 2, so the first chunk
			// already returns false.
			return mEvents.size() <= mStopAfter;
		}

		public void onFail() {
			mEvents.add("fail");
		}

		public void onEnd(int stop) {
			mEvents.add("end " + stop);
		}

		public void onRelease(int stop) {
			mEvents.add("release " + stop);
		}
	}

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	private final LocalHttpServer mServer = new LocalHttpServer();

	/**
	 * Declared only to carry throws Exception, which the LocalHttpServer field initializer needs
	 * since that constructor throws IOException.
	 */
	public HttpRequestTest() throws Exception {
	}

	@After
	public void tearDown() {
		mServer.close();
	}

	@Test
	public void getAndPostReturnTheBody() {
		byte[] body = "remote status".getBytes(StandardCharsets.UTF_8);
		String url = mServer.serve("/status", 200, body);
		HttpByteArrayRequest get = new HttpByteArrayRequest(url, "GET");
		get.execute();
		assertArrayEquals(body, get.getResult());
		assertEquals(body.length, get.getResponseLength());
		assertEquals(200, get.getStatusCode());

		HttpByteArrayRequest post = new HttpByteArrayRequest(url, "post");
		post.addPostParams("volume", "12");
		post.addPostParams("name", "living room");
		post.addPostParams("drop", "x");
		post.removePostParams("drop");
		post.execute();
		assertArrayEquals(body, post.getResult());
		// Index 1 because the GET above was recorded first; the removed param must be absent and
		// the space sent as a plus sign, in any order.
		String request = mServer.mRequests.get(1);
		assertTrue(request, request.startsWith("POST /status "));
		assertEquals(new HashSet<>(Arrays.asList("volume=12", "name=living+room")),
				new HashSet<>(Arrays.asList(request.substring("POST /status ".length()).split("&"))));
	}

	@Test
	public void statusAndFailureHandling() throws Exception {
		HttpByteArrayRequest missing = new HttpByteArrayRequest(mServer.serve("/missing", 404, "no".getBytes()), "GET");
		missing.execute();
		assertNull(missing.getResult());
		assertEquals(404, missing.getStatusCode());

		int closedPort;
		// Binding port 0 and then closing the socket leaves a port with no listener, so the
		// request cannot connect and reports status -1.
		try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
			closedPort = closed.getLocalPort();
		}
		HttpByteArrayRequest refused = new HttpByteArrayRequest("http://127.0.0.1:" + closedPort + "/", "DELETE");
		refused.execute();
		assertNull(refused.getResult());
		assertEquals(-1, refused.getStatusCode());

		assertThrows(CommonRuntimeException.class, () -> new HttpByteArrayRequest("http://localhost/", "PATCH"));
		assertThrows(CommonRuntimeException.class, () -> new HttpByteArrayRequest("http://localhost/", " "));
		assertThrows(IllegalArgumentException.class, () -> missing.setBufferSize(0));
	}

	@Test
	public void fileRequestSavesTheBodyInPlace() throws Exception {
		byte[] body = new byte[5000];
		Arrays.fill(body, (byte) 7);
		// The cache/images folders do not exist yet, so the request must create them.
		File target = new File(mTemp.getRoot(), "cache/images/logo.bin");
		HttpFileRequest request = new HttpFileRequest(mServer.serve("/logo", 200, body), "GET", target.getPath());
		request.execute();
		assertArrayEquals(body, Files.readAllBytes(target.toPath()));
		// Only logo.bin may remain in the folder, so the body ends up under the target name with
		// nothing left beside it.
		assertEquals(Arrays.asList("logo.bin"), Arrays.asList(target.getParentFile().list()));
	}

	@Test
	public void fetchRequestDeliversChunksUntilStopped() {
		String url = mServer.serve("/stream", 200, "0123456789".getBytes(StandardCharsets.UTF_8));
		FetchRecorder all = new FetchRecorder();
		HttpFetchRequest request = new HttpFetchRequest(url, "GET", all);
		// With 10 bytes and a 4-byte buffer the body arrives in chunks of 4, 4 and 2, giving fetch
		// 4/10, 8/10 and 10/10 before end 0 and release 0.
		request.setBufferSize(4);
		request.execute();
		assertEquals("0123456789", all.mBody.toString());
		assertEquals("init", all.mEvents.get(0));
		assertEquals("fetch 10/10", all.mEvents.get(all.mEvents.size() - 3));
		assertEquals(Arrays.asList("end 0", "release 0"), all.mEvents.subList(all.mEvents.size() - 2, all.mEvents.size()));

		FetchRecorder stopped = new FetchRecorder();
		stopped.mStopAfter = 1;
		request = new HttpFetchRequest(url, "GET", stopped);
		request.setBufferSize(4);
		request.execute();
		// Stopping after the first chunk skips the rest and ends with code 2 instead of 0; release
		// still follows.
		assertEquals(Arrays.asList("init", "fetch 4/10", "end 2", "release 2"), stopped.mEvents);

		FetchRecorder failing = new FetchRecorder();
		failing.mFails = true;
		HttpFetchRequest failed = new HttpFetchRequest(url, "GET", failing);
		assertThrows(CommonRuntimeException.class, failed::execute);
		// An exception from onFetch reaches execute as CommonRuntimeException after onFail, with
		// no onEnd, and release gets code 1.
		assertEquals(Arrays.asList("init", "fail", "release 1"), failing.mEvents);
	}
}
