/*
 * Robolectric tests for HTTP image loading against a LocalHttpServer that serves a 48-pixel PNG
 * read from the app's selector_tv resource. They cover a single HttpDrawableRequest, the
 * fetch-once caches of GraphicsUtility, and the memory, file and download paths of
 * HttpImageManager. mGate is handed to the server and opened with countDown; the manager test
 * opens it only after queueing two displays. The size of mServer.mRequests shows how many
 * downloads ran.
 */
package com.obmelio.commonLib.android.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.obmelio.commonLib.android.graphics.web.HttpDrawableRequest;
import com.obmelio.commonLib.android.graphics.web.HttpImageManager;
import com.obmelio.commonLib.caching.SoftCache;
import com.obmelio.commonLib.web.LocalHttpServer;
import com.obmelio.obmelioRemote.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadingTest {
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();
	private final Context mContext = RuntimeEnvironment.getApplication();
	private final CountDownLatch mGate = new CountDownLatch(1);
	private final LocalHttpServer mServer = new LocalHttpServer(mGate);
	/**
	 * One worker thread runs tasks in submission order, which the manager test relies on when it
	 * waits for an empty task.
	 */
	private final ScheduledExecutorService mExecutor = Executors.newSingleThreadScheduledExecutor();

	public ImageLoadingTest() throws Exception {
	}

	@After
	public void tearDown() throws Exception {
		// The gate is opened here too, before the executor and server stop, so a test that failed
		// before its own countDown still leaves it open.
		mGate.countDown();
		mExecutor.shutdownNow();
		mServer.close();
	}

	private String servePng() throws Exception {
		try (InputStream in = mContext.getResources().openRawResource(R.drawable.selector_tv)) {
			// serve registers the path with status 200 and these bytes, and returns the URL the
			// tests fetch.
			return mServer.serve("/icon.png", 200, in.readAllBytes());
		}
	}

	@Test
	public void drawableRequestDecodesThePng() throws Exception {
		mGate.countDown();
		HttpDrawableRequest request = new HttpDrawableRequest(servePng(), "GET");
		// execute runs to completion before returning, since the result is read on the next line.
		request.execute();
		assertNotNull(request.getResult());
		assertEquals(48, request.getBitmap().getWidth());
	}

	@Test
	public void graphicsUtilityFetchesOnceThenAnswersFromItsCache() throws Exception {
		mGate.countDown();
		String url = servePng();
		Bitmap bitmap = GraphicsUtility.getHttpCacheBitmap(url);
		assertEquals(48, bitmap.getHeight());
		// The second call returns the same Bitmap instance, so the second answer came from the
		// cache.
		assertSame(bitmap, GraphicsUtility.getHttpCacheBitmap(url));
		Drawable drawable = GraphicsUtility.getHttpCacheDrawable(url);
		assertNotNull(drawable);
		assertSame(drawable, GraphicsUtility.getHttpCacheDrawable(url));
		// There are two requests in all: the bitmap lookup and the drawable lookup each download
		// once, then answer from separate caches.
		assertEquals(2, mServer.mRequests.size());
		assertNull(GraphicsUtility.getHttpCacheBitmap(" "));
		assertNull(GraphicsUtility.getSoftDrawable("never set"));
	}

	/**
	 * Robolectric's default graphics decode a missing file as a placeholder bitmap, so the
	 * download runs without a file cache and the file cache is given a real file.
	 */
	@Test
	public void imageManagerDrawsFromMemoryFileOrDownload() throws Exception {
		String url = servePng();
		List<String> draws = new ArrayList<>();
		HttpImageManager.IDrawable<View> drawer = (u, view, image) -> draws.add(view.getTag() + ":" + image.getBitmap().getWidth());
		Handler handler = new Handler(Looper.getMainLooper());
		HttpImageManager<View> manager = new HttpImageManager<>(mContext, mExecutor, drawer, handler,
				new SoftCache<String, BitmapDrawable>(), null);

		manager.displayImage(url, view("first"));
		// Both displays are queued while the gate is shut; the single request asserted later shows
		// the second display does not download again.
		manager.displayImage(url, view("second"));
		mGate.countDown();
		// An empty task submitted to the single-thread executor completes only after the earlier
		// download tasks.
		mExecutor.submit(() -> {}).get(10, TimeUnit.SECONDS);
		// Nothing is drawn yet because drawing is posted to the main-looper handler; idling the
		// looper runs the draws in call order.
		assertTrue(draws.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("first:48", "second:48"), draws);
		// A memory hit appears in draws without idling the looper, and a blank URL draws nothing.
		manager.displayImage(url, view("memory"));
		manager.displayImage(" ", view("none"));
		assertEquals(1, mServer.mRequests.size());

		File cacheDir = mTemp.newFolder("images");
		try (InputStream in = mContext.getResources().openRawResource(R.drawable.selector_tv)) {
			// The file is named by the decimal hashCode of the URL, which is where the reopened
			// manager looks, so the image is drawn without a new request.
			Files.copy(in, new File(cacheDir, String.valueOf(url.hashCode())).toPath());
		}
		HttpImageManager<View> reopened = new HttpImageManager<>(mContext, mExecutor, drawer, handler,
				new SoftCache<String, BitmapDrawable>(), cacheDir);
		reopened.displayImage(url, view("file"));
		assertEquals(Arrays.asList("first:48", "second:48", "memory:48", "file:48"), draws);
		assertEquals(1, mServer.mRequests.size());
	}

	private View view(String tag) {
		View view = new View(mContext);
		view.setTag(tag);
		return view;
	}
}
