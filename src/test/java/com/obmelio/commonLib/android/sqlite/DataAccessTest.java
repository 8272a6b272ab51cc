/*
 * Exercises the SQLite layer end to end. Statement classes bind their @SqlParameter fields to the
 * ? placeholders by number and report either an affected-row count or the fetched rows. ItemLogic
 * combines statements on the IDataAccess that its flow hands it, and each flow opens a database
 * from a DataAccessSetting, runs that logic and commits or rolls back. Each test names its own
 * database file, created from template.db, which already holds one row named "seed". The upgrade
 * callback records every (old, new) version pair in mUpgrades so tests can count upgrades.
 */
package com.obmelio.commonLib.android.sqlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.obmelio.commonLib.exception.CommonRuntimeException;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataAccessTest {
	/**
	 * Field names equal the columns in the SELECT list of SelectItems, and each fetched row fills
	 * one instance.
	 */
	public static final class ItemRow extends DataRowBase {
		private int id;
		private String name;
		private int qty;
		private double price;
		private byte[] data;
	}

	static final class Extra {
		@SqlParameter(1)
		private Double mPrice;
		@SqlParameter(2)
		private byte[] mData;
	}

	static final class InsertItem extends DataAccessExecuteBase {
		/**
		 * Parameter numbers, not field order, decide binding: mName fills the first ? and mQty the
		 * second. The container at 3 puts Extra's parameters 1 and 2 on placeholders 3 and 4,
		 * price and data, which the stored radio row confirms.
		 */
		@SqlParameter(2)
		private Integer mQty;
		@SqlParameter(1)
		private String mName;
		@SqlParamContainer(3)
		private Extra mExtra = new Extra();

		/**
		 * Price is half the quantity: InsertFlow gives "radio" 10 + 5 = 15, so 7.5 is stored. Data
		 * holds the name's bytes in the default charset.
		 */
		InsertItem(IDataAccess dam, String name, int qty, double price) {
			super(dam);
			mName = name;
			mQty = qty;
			mExtra.mPrice = price;
			mExtra.mData = name.getBytes();
		}

		@Override
		protected String getSql() {
			return "INSERT INTO items (name, qty, price, data) VALUES (?, ?, ?, ?)";
		}
	}

	static final class AddQty extends DataAccessExecuteBase {
		@SqlParameter(1)
		private Integer mAdd;

		AddQty(IDataAccess dam, int add) {
			super(dam);
			mAdd = add;
		}

		@Override
		protected String getSql() {
			// No WHERE clause, so every row changes and the result is the count of all rows.
			return "UPDATE items SET qty = qty + ?";
		}
	}

	static final class PlainSql extends DataAccessExecuteBase {
		private final String mSql;

		PlainSql(IDataAccess dam, String sql) {
			super(dam);
			mSql = sql;
		}

		@Override
		protected String getSql() {
			// The SQL carries no placeholders, so nothing is bound and the statement runs as
			// given.
			return mSql;
		}
	}

	static final class SelectItems extends DataAccessFetchBase<ItemRow> {
		@SqlParameter(1)
		private Integer mMinQty;
		/**
		 * Not annotated, so it is never bound; onFetch only compares names against it.
		 */
		private final String mStopAt;

		SelectItems(IDataAccess dam, int minQty, String stopAt) {
			super(dam);
			mMinQty = minQty;
			mStopAt = stopAt;
		}

		@Override
		protected String getSql() {
			return "SELECT id, name, qty, price, data FROM items WHERE qty >= ? ORDER BY id";
		}

		@Override
		protected Class<ItemRow> getResultType() {
			return ItemRow.class;
		}

		@Override
		protected void onFetch(ItemRow row, IterationContext context) {
			// SKIP leaves this row out of the result. EXIT ends the fetch and leaves the matching
			// row out as well, as the "a,c" result shows.
			if (row.name.startsWith("skip")) {
				context.setState(IterationContext.IterationState.SKIP);
			} else if (row.name.equals(mStopAt)) {
				context.setState(IterationContext.IterationState.EXIT);
			}
		}
	}

	static final class ItemLogic extends DataAccessLogicBase {
		ItemLogic(IDataAccess dam) {
			super(dam);
		}

		int insert(String name, int qty) {
			// All statements use mDam, so they run on the connection and in the transaction of the
			// flow that built this logic.
			InsertItem insert = new InsertItem(mDam, name, qty, qty / 2.0);
			insert.execute();
			return insert.getResult();
		}

		int addQty(int add) {
			AddQty update = new AddQty(mDam, add);
			update.execute();
			return update.getResult();
		}

		int run(String sql) {
			PlainSql statement = new PlainSql(mDam, sql);
			statement.execute();
			return statement.getResult();
		}

		ItemRow[] select(int minQty, String stopAt) {
			SelectItems select = new SelectItems(mDam, minQty, stopAt);
			select.execute();
			return select.getResult();
		}

		/** Returns what beginTransaction and then commit (or rollback) reported. */
		boolean[] insertInTransaction(String name, boolean commit) {
			// Inside an execute flow, which already holds a transaction, begin and commit both
			// report false. Inside a fetch flow both report true, and a rollback really discards
			// the row.
			boolean began = mDam.beginTransaction();
			insert(name, 1);
			return new boolean[] { began, commit ? mDam.commit() : mDam.rollback() };
		}
	}

	static final class InsertFlow extends DataAccessExecArrayFlowBase<ItemLogic, String> {
		InsertFlow(DataAccessSetting setting, String... names) {
			super(setting, names);
		}

		@Override
		protected int executeElement(String name) {
			// Throwing here makes the whole flow fail with a CommonRuntimeException and rolls back
			// the elements already inserted.
			if (name.equals("fail")) {
				throw new IllegalStateException("failed element");
			}
			// Quantity is 10 plus the name length, so "tv" gets 12 and "radio" 15. A null element
			// never reaches this method: ("tv", null, "radio") reports 2, and name.equals would
			// throw on null.
			return mDal.insert(name, 10 + name.length());
		}

		@Override
		protected ItemLogic getDataAccessLogic(IDataAccess dam) {
			return new ItemLogic(dam);
		}
	}

	static final class AddQtyFlow extends DataAccessExecuteFlowBase<ItemLogic> {
		final List<boolean[]> mNested = new ArrayList<>();

		AddQtyFlow(DataAccessSetting setting) {
			super(setting);
		}

		@Override
		protected int executeMain() {
			// The nested insert joins this flow's transaction. addQty then changes every row; in
			// the first test these are seed, tv, radio and nested, giving 4.
			mNested.add(mDal.insertInTransaction("nested", true));
			return mDal.addQty(5);
		}

		@Override
		protected ItemLogic getDataAccessLogic(IDataAccess dam) {
			return new ItemLogic(dam);
		}
	}

	static final class SqlFlow extends DataAccessExecuteFlowBase<ItemLogic> {
		private final String mSql;

		SqlFlow(DataAccessSetting setting, String sql) {
			super(setting);
			mSql = sql;
		}

		@Override
		protected int executeMain() {
			return mDal.run(mSql);
		}

		@Override
		protected ItemLogic getDataAccessLogic(IDataAccess dam) {
			return new ItemLogic(dam);
		}
	}

	static final class SelectFlow extends DataAccessFetchFlowBase<ItemLogic, ItemRow> {
		final List<boolean[]> mTransactions = new ArrayList<>();
		private final int mMinQty;
		private final String mStopAt;
		private final String[] mCommitted;

		SelectFlow(DataAccessSetting setting, int minQty, String stopAt, String... committed) {
			super(setting);
			mMinQty = minQty;
			mStopAt = stopAt;
			mCommitted = committed;
		}

		@Override
		protected ItemRow[] fetchMain() {
			for (String name : mCommitted) {
				// Names starting with "rolled" are rolled back and all others are committed.
				mTransactions.add(mDal.insertInTransaction(name, !name.startsWith("rolled")));
			}
			return mDal.select(mMinQty, mStopAt);
		}

		@Override
		protected ItemLogic getDataAccessLogic(IDataAccess dam) {
			return new ItemLogic(dam);
		}
	}

	private final Context mContext = RuntimeEnvironment.getApplication();
	private final List<int[]> mUpgrades = new ArrayList<>();

	/**
	 * Puts the file in the app's database folder and records every upgrade call; all tests but one
	 * build their settings here from template.db.
	 */
	private DataAccessSetting setting(String name, int version) {
		String path = mContext.getDatabasePath(name).getPath();
		return new DataAccessSetting(mContext, path, "template.db", version,
				(helper, oldVersion, newVersion) -> mUpgrades.add(new int[] { oldVersion, newVersion }));
	}

	private static String names(ItemRow[] rows) {
		StringBuilder text = new StringBuilder();
		for (ItemRow row : rows) {
			// Joins the names with commas and no trailing separator, e.g. "seed,tv".
			text.append(text.length() > 0 ? "," : "").append(row.name);
		}
		return text.toString();
	}

	@Test
	public void flowsInsertUpdateAndFetchRows() {
		DataAccessSetting setting = setting("job.db", 1);
		InsertFlow insert = new InsertFlow(setting, "tv", null, "radio");
		insert.main();
		assertEquals(2, insert.getResult().intValue());

		AddQtyFlow update = new AddQtyFlow(setting);
		update.main();
		assertEquals(4, update.getResult().intValue());

		SelectFlow select = new SelectFlow(setting, 0, null);
		select.main();
		ItemRow[] rows = select.getResult();
		// Rows are ordered by id: the seed row first, then the rows in insert order. Radio is the
		// third row, with id 3 and quantity 15 + 5 = 20 after the update.
		assertEquals("seed,tv,radio,nested", names(rows));
		ItemRow radio = rows[2];
		assertEquals(3, radio.id);
		assertEquals(20, radio.qty);
		assertEquals(7.5, radio.price, 0.0);
		assertArrayEquals("radio".getBytes(), radio.data);
		// Version 1 matches the template, so no upgrade ran.
		assertTrue(mUpgrades.isEmpty());
	}

	@Test
	public void statementsWithoutParametersRunOnce() {
		DataAccessSetting setting = setting("plain.db", 1);
		new InsertFlow(setting, "a", "b").main();
		SqlFlow delete = new SqlFlow(setting, "DELETE FROM items");
		delete.main();
		// DELETE removes seed, a and b, so the affected count is 3. The CREATE TABLE that follows
		// must leave exactly one labels table, which the read-only check confirms.
		assertEquals(3, delete.getResult().intValue());
		new SqlFlow(setting, "CREATE TABLE labels (id INTEGER PRIMARY KEY, text TEXT)").main();

		SQLiteDatabase db = SQLiteDatabase.openDatabase(setting.getDbPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			assertEquals(0, DatabaseUtils.queryNumEntries(db, "items"));
			assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE name = ?",
					new String[] { "labels" }));
		} finally {
			db.close();
		}
	}

	@Test
	public void fetchSkipsAndStopsAsTheCallbackSays() {
		DataAccessSetting setting = setting("iterate.db", 1);
		// Quantities are a 11, skip-b 16, c 11 and d 11. With a minimum of 11 the callback drops
		// skip-b and stops at d, and seed does not appear.
		new InsertFlow(setting, "a", "skip-b", "c", "d").main();

		SelectFlow select = new SelectFlow(setting, 11, "d");
		select.main();
		assertEquals("a,c", names(select.getResult()));
	}

	@Test
	public void failingExecuteFlowRollsBackEverything() {
		DataAccessSetting setting = setting("rollback.db", 1);
		InsertFlow insert = new InsertFlow(setting, "kept-out", "fail");
		CommonRuntimeException error = assertThrows(CommonRuntimeException.class, insert::main);
		// The exception thrown by the element is kept as the cause.
		assertTrue(error.getCause() instanceof IllegalStateException);

		SelectFlow select = new SelectFlow(setting, 0, null);
		select.main();
		// Only the template's row remains; "kept-out" was rolled back along with the failure.
		assertEquals("seed", names(select.getResult()));
	}

	@Test
	public void nestedTransactionsJoinTheOuterOne() {
		DataAccessSetting setting = setting("nested.db", 1);
		AddQtyFlow update = new AddQtyFlow(setting);
		update.main();
		// Begin and commit both report false inside the running execute flow.
		assertArrayEquals(new boolean[] { false, false }, update.mNested.get(0));

		SelectFlow select = new SelectFlow(setting, 0, null, "committed", "rolled-back");
		select.main();
		assertArrayEquals(new boolean[] { true, true }, select.mTransactions.get(0));
		assertArrayEquals(new boolean[] { true, true }, select.mTransactions.get(1));
		// The rolled-back row is gone, and the nested row was committed together with its outer
		// flow.
		assertEquals("seed,nested,committed", names(select.getResult()));
	}

	@Test
	public void templateIsCopiedAndUpgradedWhenTheVersionRises() {
		DataAccessSetting setting = setting("upgrade.db", 3);
		SelectFlow select = new SelectFlow(setting, 0, null);
		select.main();
		assertEquals("seed", names(select.getResult()));
		assertEquals(1, mUpgrades.size());
		// Version 3 over a template at version 1 gives one upgrade call with (1, 3); opening the
		// file again records nothing.
		assertArrayEquals(new int[] { 1, 3 }, mUpgrades.get(0));

		new SelectFlow(setting, 0, null).main();
		assertEquals(1, mUpgrades.size());

		String path = mContext.getDatabasePath("replaced.db").getPath();
		DataAccessSetting replacing = new DataAccessSetting(mContext, path, "template.db", 3, (helper, oldVersion, newVersion) -> {
			// The first call for this file replaces the database, which leads to one more
			// callback. That second call sees size 3 and does not replace again, so the total is 3
			// and the file still holds only the seed row.
			if (mUpgrades.add(new int[] { oldVersion, newVersion }) && mUpgrades.size() == 2) {
				helper.replace();
			}
		});
		select = new SelectFlow(replacing, 0, null);
		select.main();
		assertEquals("seed", names(select.getResult()));
		assertEquals(3, mUpgrades.size());
	}

	@Test
	public void commonBooleanFlowVacuumsVanishesAndRejectsUnknownTypes() {
		DataAccessSetting setting = setting("common.db", 1);
		new SelectFlow(setting, 0, null).main();
		File file = new File(setting.getDbPath());
		assertTrue(file.exists());

		CommonBooleanFlow vacuum = new CommonBooleanFlow(setting, CommonBooleanFlow.TYPE_VACUUM);
		vacuum.main();
		assertTrue(vacuum.getResult());

		CommonBooleanFlow vanish = new CommonBooleanFlow(setting, CommonBooleanFlow.TYPE_VANISH);
		vanish.main();
		assertTrue(vanish.getResult());
		assertFalse(file.exists());

		// Type 9 is not a known type, so the flow fails.
		assertThrows(CommonRuntimeException.class, () -> new CommonBooleanFlow(setting, 9).main());
	}

	@Test
	public void settingRejectsMissingValues() {
		String path = mContext.getDatabasePath("x.db").getPath();
		// A null context, a blank path, a null template name and a negative version are each
		// rejected.
		for (Runnable bad : Arrays.<Runnable>asList(
				() -> new DataAccessSetting(null, path, "template.db", 1, null),
				() -> new DataAccessSetting(mContext, " ", "template.db", 1, null),
				() -> new DataAccessSetting(mContext, path, null, 1, null),
				() -> new DataAccessSetting(mContext, path, "template.db", -1, null))) {
			assertThrows(CommonRuntimeException.class, bad::run);
		}
	}
}
