/*
 * Checks that Logger entries reach a FileLogListener, which writes them under a temporary folder
 * into a file named by the current tag, inside a folder for the current day. setUp registers the
 * listener with the tag "remote" before each test. tearDown releases every listener and puts back
 * the level, the debuggable flag and the tag. These are set through static calls and would
 * otherwise carry into the next test. Each test logs, then reads the whole file back through
 * logText.
 */
package com.obmelio.commonLib.android.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
	/**
	 * JUnit gives each test a new root and deletes it afterwards, so the file never holds entries
	 * from an earlier test.
	 */
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private FileLogListener mListener;

	@Before
	public void setUp() {
		mListener = new FileLogListener();
		mListener.setDir(mTemp.getRoot().getPath());
		Logger.setTag("remote");
		// A listener not yet registered is accepted with true; the removal test shows that adding
		// the same one again gives false.
		assertTrue(Logger.addListener(mListener));
	}

	@After
	public void tearDown() {
		Logger.release();
		Logger.setLevel(Log.VERBOSE);
		Logger.setIsDebuggable(true);
		Logger.setTag("Android_Application");
	}

	/**
	 * Follows the listener's layout, <root>/remote/<yyyyMMdd>/remote.log for today. A missing file
	 * yields an empty string, so a test that wrote nothing fails on its checks and not with an
	 * exception.
	 */
	private String logText() throws Exception {
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		File file = new File(mTemp.getRoot(), "remote/" + day + "/remote.log");
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Test
	public void entriesAreWrittenToTheDatedTagFile() throws Exception {
		Logger.i("first entry");
		Logger.e("Net", "second entry", new IllegalStateException("broken"));

		String[] lines = logText().split("\r?\n");
		// A call without a tag writes the timestamp, the level letter, the calling method with its
		// file and line, then the message; with a tag, as below, "Net: " comes before the message.
		assertTrue(lines[0], lines[0].matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} I "
				+ ".*LoggerTest\\.entriesAreWrittenToTheDatedTagFile\\(LoggerTest\\.java:\\d+\\): first entry"));
		assertTrue(lines[1], lines[1].contains(" E ") && lines[1].endsWith(": Net: second entry"));
		assertTrue(lines[2], lines[2].contains("IllegalStateException: broken"));
	}

	@Test
	public void levelAndDebuggableFilterEntries() throws Exception {
		// At WARN, debug and info are dropped and the warning passes; with debuggable false even
		// an error, which the level allows, is dropped.
		Logger.setLevel(Log.WARN);
		Logger.d("dropped debug");
		Logger.i("tag", "dropped info");
		Logger.w("kept warning");
		Logger.setIsDebuggable(false);
		Logger.e("dropped error");
		Logger.setIsDebuggable(true);
		Logger.setLevel(Log.VERBOSE);
		Logger.v("kept verbose");

		String text = logText();
		assertFalse(text, text.contains("dropped"));
		assertTrue(text.contains(" W ") && text.contains("kept warning"));
		assertTrue(text.contains(" V ") && text.contains("kept verbose"));
	}

	@Test
	public void removedOrReleasedListenersWriteNothingMore() throws Exception {
		// Duplicate and null listeners are refused and a removal succeeds only once; after release
		// no listener remains, so the same one can be added again.
		assertFalse(Logger.addListener(mListener));
		assertFalse(Logger.addListener(null));
		Logger.w("before removal");
		assertTrue(Logger.removeListener(mListener));
		assertFalse(Logger.removeListener(mListener));
		Logger.w("after removal");

		assertTrue(Logger.addListener(mListener));
		Logger.release();
		Logger.w("after release");
		assertTrue(Logger.addListener(mListener));
		Logger.w("added again");

		String text = logText();
		assertTrue(text.contains("before removal") && text.contains("added again"));
		assertFalse(text.contains("after removal") || text.contains("after release"));
	}

	@Test
	public void blankTagKeepsTheFileOfTheLastTag() throws Exception {
		// A blank tag is ignored, so entries still go to the remote file.
		Logger.setTag(" ");
		Logger.i("still remote");
		assertTrue(logText().contains("still remote"));
	}
}
