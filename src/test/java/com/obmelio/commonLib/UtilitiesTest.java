/*
 * Robolectric unit tests that pin the rules of the common library's static helpers, tuples,
 * reflective invoker, per-thread stopwatch and reference caches. Each test builds its own inputs.
 * The file tests work under the TemporaryFolder rule, which gives each test a fresh directory and
 * removes it afterwards. read loads a file back through IOUtility.copy, so comparisons are byte
 * for byte.
 */
package com.obmelio.commonLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.obmelio.commonLib.caching.ReferenceCacheBase;
import com.obmelio.commonLib.caching.SoftCache;
import com.obmelio.commonLib.caching.WeakCache;
import com.obmelio.commonLib.diagnostics.Stopwatch;
import com.obmelio.commonLib.exception.CommonRuntimeException;
import com.obmelio.commonLib.io.IOUtility;
import com.obmelio.commonLib.mutable.MutableInt;
import com.obmelio.commonLib.reflect.MethodInvoker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private static byte[] read(String path) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (FileInputStream in = new FileInputStream(path)) {
			IOUtility.copy(in, out, 3);
		}
		return out.toByteArray();
	}

	@Test
	public void fileIsSavedMovedAndDeletedUnderJoinedPath() throws Exception {
		// Joined with "/", this is the temp root followed by a/b, so makeDirs has to create two
		// nested levels.
		String dir = StringUtility.join("/", mTemp.getRoot().getPath(), "a", "b");
		assertTrue(IOUtility.makeDirs(dir));
		String path = StringUtility.join("/", dir, "data.bin");
		byte[] data = "hello, file".getBytes("UTF-8");

		IOUtility.saveFile(new ByteArrayInputStream(data), path, 4);
		assertArrayEquals(data, read(path));

		String moved = StringUtility.join("/", dir, "moved.bin");
		assertTrue(IOUtility.moveFile(path, moved));
		assertFalse(IOUtility.isExists(path));
		assertArrayEquals(data, read(moved));
		assertEquals(dir, IOUtility.getParent(moved));
		assertEquals("moved.bin", IOUtility.getFileName(moved));

		// The null and blank entries do not make the call fail; true is still returned once the
		// real file is deleted.
		assertTrue(IOUtility.deleteFiles(null, " ", moved));
		assertFalse(IOUtility.isExists(moved));
	}

	@Test
	public void ioUtilityRules() throws Exception {
		// A bare name has no parent and a blank path has no file name, so both give null.
		assertNull(IOUtility.getParent("name.txt"));
		assertNull(IOUtility.getFileName(" "));
		assertTrue(IOUtility.makeDirs(mTemp.getRoot().getPath()));
		assertFalse(IOUtility.moveFile(new File(mTemp.getRoot(), "missing").getPath(), new File(mTemp.getRoot(), "x").getPath()));
		assertFalse(IOUtility.deleteFiles((String[]) null));
		assertThrows(CommonRuntimeException.class, () -> IOUtility.saveFile(new ByteArrayInputStream(new byte[1]), " ", 1));
		assertThrows(CommonRuntimeException.class, () -> IOUtility.copy(null, new ByteArrayOutputStream(), 1));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// With 0 as the last argument nothing is copied, and the output stays empty.
		IOUtility.copy(new ByteArrayInputStream(new byte[] { 1, 2 }), out, 0);
		assertEquals(0, out.size());
	}

	@Test
	public void stringUtilityRules() {
		assertTrue(StringUtility.isNullOrWhiteSpace(null));
		assertTrue(StringUtility.isNullOrWhiteSpace(" \t\n"));
		assertFalse(StringUtility.isNullOrWhiteSpace(" a "));

		assertEquals("GET, POST", StringUtility.join(", ", "GET", "POST"));
		assertEquals("a", StringUtility.join("/", "a"));
		assertEquals("", StringUtility.join("/"));

		assertTrue(StringUtility.isContain("get", false, "GET", "POST"));
		assertFalse(StringUtility.isContain("get", true, "GET", "POST"));
		assertTrue(StringUtility.isContain("POST", true, "GET", "POST"));
		assertFalse(StringUtility.isContain(null, false, "GET"));

		MutableInt result = new MutableInt();
		// The same holder is reused: after the failed parse it reads 0, not the 255 left by the
		// hex parse.
		assertTrue(StringUtility.tryParseInt("-42", 10, result));
		assertEquals(-42, result.getValue().intValue());
		assertTrue(StringUtility.tryParseInt("ff", 16, result));
		assertEquals(255, result.getValue().intValue());
		assertFalse(StringUtility.tryParseInt("x1", 10, result));
		assertEquals(0, result.getValue().intValue());
		assertFalse(StringUtility.tryParseInt(null, 10, result));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void utilityRules() throws Exception {
		String[] source = { "a", "b" };
		List<String> list = Utility.asList(source);
		// asList must return a growable list that is independent of its source: add succeeds, and
		// the later write to source[0] does not show through.
		list.add("c");
		source[0] = "z";
		assertEquals(Arrays.asList("a", "b", "c"), list);
		assertNull(Utility.asList((Object[]) null));

		Object[] copied = Utility.copyArray(CharSequence.class, "x", "y");
		// The runtime type of the result follows the class argument, not the element types.
		assertEquals(CharSequence[].class, copied.getClass());
		assertArrayEquals(new Object[] { "x", "y" }, copied);
		// A raw Class lets an Integer array be asked to hold a String, which the JVM rejects with
		// ArrayStoreException when the element is stored.
		@SuppressWarnings("rawtypes")
		Class integer = Integer.class;
		assertThrows(ArrayStoreException.class, () -> Utility.copyArray(integer, new Object[] { "a" }));

		assertTrue(Utility.hasFlag(0b0110, 0b0010));
		// All bits of the flag must be set: 0b0110 & 0b0011 is 0b0010, not 0b0011, so false; 0 & 0
		// equals 0, so true.
		assertFalse(Utility.hasFlag(0b0110, 0b0011));
		assertTrue(Utility.hasFlag(0, 0));

		assertTrue(Utility.isContain(2, 1, 2, 3));
		assertFalse(Utility.isContain(null, (Object) null));
		assertEquals("d", Utility.nvl(null, "d"));
		assertEquals("v", Utility.nvl("v", "d"));
		assertArrayEquals(new String[] { "a", "b" }, Utility.toArray(String.class, Arrays.asList("a", "b")));
		assertNull(Utility.toArray(null, Arrays.asList("a")));

		assertTrue(Utility.sleep(1));
		assertThrows(CommonRuntimeException.class, () -> Utility.sleep(null, 1));
		// With the interrupt flag already set, sleep returns false, and the next line shows the
		// flag is left cleared.
		Thread.currentThread().interrupt();
		assertFalse(Utility.sleep(TimeUnit.SECONDS, 5));
		assertFalse(Thread.interrupted());
	}

	@Test
	public void tuplesCompareEveryLevel() {
		// The equal quintets hold distinct int[] instances with the same contents, so equality and
		// hashCode must compare array contents, not identity.
		Tuple.Quintet<Integer, String, int[], Object, String> a = new Tuple.Quintet<>(1, "b", new int[] { 3 }, null, "e");
		Tuple.Quintet<Integer, String, int[], Object, String> b = new Tuple.Quintet<>(1, "b", new int[] { 3 }, null, "e");
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		assertNotEquals(a, new Tuple.Quintet<>(1, "b", new int[] { 3 }, null, "x"));
		assertNotEquals(a, new Tuple.Quintet<>(0, "b", new int[] { 3 }, null, "e"));
		assertTrue(a.toString().startsWith("1,b,"));
		assertTrue(a.toString().endsWith(",null,e"));

		assertEquals("1,2", new Tuple.Duo<>(1, 2).toString());
		// The hash values of all-null tuples are pinned, so any change to the hashing formula
		// fails here.
		assertEquals(961, new Tuple.Duo<>(null, null).hashCode());
		assertEquals(35588, new Tuple.Trio<>(null, null, null).hashCode());
		assertEquals(new Tuple.Trio<>(1, 2, 3), new Tuple.Trio<>(1, 2, 3));
		assertNotEquals(new Tuple.Trio<>(1, 2, 3), new Tuple.Duo<>(1, 2));
		assertEquals(new Tuple.Quartet<>(1, 2, 3, 4), new Tuple.Quartet<>(1, 2, 3, 4));
		assertNotEquals(new Tuple.Quartet<>(1, 2, 3, 4), new Tuple.Quartet<>(1, 2, 3, 5));
	}

	@Test
	public void methodInvokerCallsEveryTarget() {
		// The padded name " append " still resolves, and the String.class type selects
		// append(String).
		MethodInvoker<StringBuilder> invoker = new MethodInvoker<>(" append ", String.class);
		invoker.addParams("!");
		StringBuilder first = new StringBuilder("a");
		StringBuilder second = new StringBuilder("b");
		invoker.addTargets(first, null, second);
		// The null target is skipped, which leaves two entries keyed by target; append returns its
		// receiver, so each value is the builder itself.
		HashMap<StringBuilder, Object> results = invoker.invoke();
		assertEquals("a!", first.toString());
		assertEquals("b!", second.toString());
		assertSame(first, results.get(first));
		assertEquals(2, results.size());

		// An unknown method fails only at invoke, a blank name fails in the constructor, and a
		// declared parameter with no value added fails at invoke.
		MethodInvoker<Object> missing = new MethodInvoker<>("noSuchMethod");
		missing.addTargets(new Object());
		assertThrows(CommonRuntimeException.class, missing::invoke);
		assertThrows(CommonRuntimeException.class, () -> new MethodInvoker<Object>(" "));
		MethodInvoker<Object> badCount = new MethodInvoker<>("equals", Object.class);
		badCount.addTargets(new Object());
		assertThrows(CommonRuntimeException.class, badCount::invoke);
	}

	@Test
	public void stopwatchNestsPerThread() {
		assertEquals("00:00:00", Stopwatch.stop());
		Stopwatch.start();
		Stopwatch.start();
		Utility.sleep(5);
		// Starts nest as a stack per thread: the first stop closes the inner start, which spanned
		// the 5 ms sleep.
		String inner = Stopwatch.stop();
		String outer = Stopwatch.stop();
		// The fraction is nanoseconds in nine digits: 5 ms reads as .005...
		assertTrue(inner, inner.matches("00:00:00\\.\\d{9}") && Long.parseLong(inner.substring(9)) >= 5000000L);
		assertTrue(outer, outer.matches("00:00:00\\.\\d{9}"));
		assertEquals("00:00:00", Stopwatch.stop());
	}

	@Test
	public void cachesKeepTheLatestValueUntilCleared() {
		// One contract is run against both cache kinds through their common base type.
		for (ReferenceCacheBase<String, Object, ?> cache : Arrays.<ReferenceCacheBase<String, Object, ?>>asList(
				new SoftCache<String, Object>(), new WeakCache<String, Object>())) {
			// The test keeps strong references to both values, so the garbage collector cannot
			// clear them during the test; setting "k" twice must keep only the latest value.
			Object first = new Object();
			Object second = new Object();
			cache.setValue("k", first);
			cache.setValue("k", second);
			assertSame(second, cache.getValue("k"));
			assertNull(cache.getValue("other"));
			cache.clear();
			assertNull(cache.getValue("k"));
		}
	}
}
