/*
 * Wraps one SQLite database behind a fair reentrant lock that serves both as the thread guard and
 * as the transaction nesting counter. Instances are shared per database path through a static
 * cache, so every caller on the same path contends for one lock and one statement map.
 * beginTransaction takes the lock and opens a database transaction only on the first hold; commit
 * and rollback end it only when the hold count is back to one, and each releases one hold. execute
 * runs inside an outer transaction if this thread holds one, otherwise in its own. Both execute
 * and fetch close statements and helper afterwards when no outer transaction is open.
 */
package com.obmelio.commonLib.android.sqlite;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;

import com.obmelio.commonLib.StringUtility;
import com.obmelio.commonLib.Utility;
import com.obmelio.commonLib.android.log.Logger;
import com.obmelio.commonLib.caching.SoftCache;
import com.obmelio.commonLib.exception.CommonRuntimeException;
import com.obmelio.commonLib.mutable.MutableInt;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

final class DataAccess implements IDataAccess {

	/**
	 * One instance per database path; it is read and filled only under sSyncRoot in
	 * getInstanceInternal.
	 */
	private static final SoftCache<String, DataAccess> sDataAccessCache = new SoftCache<>();

	private static final Object sSyncRoot = new Object();

	/**
	 * Returns the cached instance for the setting's path or creates and caches one, so a later
	 * setting with the same path gets the first instance and that instance's setting, not its own.
	 */
	static final DataAccess getInstanceInternal(DataAccessSetting setting) {
		if (setting == null) {
			throw new CommonRuntimeException("DataAccessSetting Object is null.");
		}

		final String dbPath = setting.getDbPath();
		if (StringUtility.isNullOrWhiteSpace(dbPath)) {
			throw new CommonRuntimeException("Database path is null or empty.");
		}

		DataAccess retValue;
		// Lookup and insert run under one monitor so two threads asking for a new path cannot each
		// create an instance.
		synchronized (sSyncRoot) {
			retValue = sDataAccessCache.getValue(dbPath);
			if (retValue == null) {
				retValue = new DataAccess(setting);
				sDataAccessCache.setValue(dbPath, retValue);
			}
		}

		return retValue;
	}

	protected final String mClassName = getClass().getSimpleName();

	/**
	 * The current thread's hold count tells the nesting depth: 1 means outermost, above 1 means an
	 * outer beginTransaction is still open.
	 */
	private final ReentrantLock mLocker = new ReentrantLock(true);

	/**
	 * Compiled statements keyed by exact SQL text; filled by getOrCreateStatement and emptied by
	 * close.
	 */
	private final HashMap<String, SQLiteStatement> mStatementMap = new HashMap<>();

	private final DatabaseHelper mDbHelper;

	private final DataAccessSetting mSetting;

	private DataAccess(DataAccessSetting setting) {
		this.mSetting = setting;

		mDbHelper = new DatabaseHelper(setting);
	}

	/**
	 * Takes the lock and leaves it held until commit or rollback. Only the first hold starts a
	 * database transaction; calling it twice gives hold count 2, returns true then false, and
	 * needs two commit or rollback calls to release the lock.
	 */
	public final boolean beginTransaction() {
		mLocker.lock();

		int holdCount = mLocker.getHoldCount();
		boolean isBeginTran = holdCount == 1;
		if (isBeginTran) {
			mDbHelper.getDatabase().beginTransaction();
		}

		return isBeginTran;
	}

	/**
	 * Each entry is removed from the map before its statement is closed, so later calls compile
	 * afresh; the helper is closed last. Holding the lock keeps this from interleaving with an
	 * execute or fetch on another thread.
	 */
	final void close() {
		mLocker.lock();
		try {
			if (mStatementMap != null && mStatementMap.size() > 0) {
				Iterator<SQLiteStatement> iterator = mStatementMap.values().iterator();
				while (iterator.hasNext()) {
					SQLiteStatement stmt = iterator.next();
					iterator.remove();
					if (stmt != null) {
						stmt.close();
					}
				}
			}

			mDbHelper.close();
		} finally {
			mLocker.unlock();
		}
	}

	public final boolean commit() {
		return endTransaction(true);
	}

	/**
	 * The hold count is read before unlocking: only at count 1 is the database transaction ended,
	 * marked successful first when committing. At count 2 or more it just releases one hold and
	 * returns false. At count 0 nothing is unlocked, so a commit without beginTransaction does not
	 * throw from unlock.
	 */
	private final boolean endTransaction(boolean isSuccessful) {
		int holdCount = mLocker.getHoldCount();
		boolean isEndTranResult = holdCount == 1;

		try {
			if (isEndTranResult) {
				SQLiteDatabase db = mDbHelper.getDatabase();
				if (isSuccessful) {
					db.setTransactionSuccessful();
				}

				db.endTransaction();
			}
		} finally {
			if (holdCount > 0) {
				mLocker.unlock();
			}
		}

		return isEndTranResult;
	}

	/**
	 * Each element of values is one row of bound parameters and the statement runs once per row;
	 * null or empty rows are skipped, and with no rows at all it runs once without bindings.
	 * Changed-row counts are summed.
	 */
	final int execute(String sql, Object[]... values) {
		if (StringUtility.isNullOrWhiteSpace(sql)) {
			throw new CommonRuntimeException("SQL is null or empty.");
		}

		mLocker.lock();
		try {
			// The lock was just taken, so a count above 1 means this thread already called
			// beginTransaction; the outer caller then owns the transaction and the close.
			boolean isAlreadyBegun = mLocker.getHoldCount() > 1;

			SQLiteDatabase db = mDbHelper.getDatabase();

			try {
				if (!isAlreadyBegun) {
					db.beginTransaction();
				}

				int retValue = 0;
				final SQLiteStatement stmt = getOrCreateStatement(sql);
				// Below API level 11 no per-statement count method is looked up, so
				// executeStatement returns 0 for each run.
				final Method method = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? null : getExecuteUpdateDeleteMethod(stmt);

				if (values == null || values.length <= 0) {
					retValue += executeStatement(stmt, method);
				} else {
					for (int i = 0; i < values.length; i++) {
						Object[] params = values[i];
						if (params == null || params.length == 0) {
							continue;
						}

						// Clearing first keeps a shorter row from inheriting the previous row's
						// values; bind indexes start at 1, as SQLite numbers parameters.
						stmt.clearBindings();
						for (int j = 0; j < params.length; j++) {
							DatabaseUtils.bindObjectToProgram(stmt, j + 1, params[j]);
						}

						retValue += executeStatement(stmt, method);
					}
				}

				if (!isAlreadyBegun) {
					db.setTransactionSuccessful();
				}

				// On older API levels the summed value is all zeros, so the count comes from
				// getLastChangeCount instead.
				return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? getLastChangeCount(db) : retValue;
			} finally {
				// The transaction ended here commits only if setTransactionSuccessful was reached,
				// so an exception rolls it back; statements and helper are then closed.
				if (!isAlreadyBegun) {
					db.endTransaction();
					close();
				}
			}
		} finally {
			mLocker.unlock();
		}
	}

	/**
	 * With a method it invokes it and parses the result as a base-10 int: a result of 3 gives 3, a
	 * null result becomes "0" and gives 0. Without one it just executes and reports 0. Invocation
	 * failures are logged and rethrown wrapped.
	 */
	private final int executeStatement(SQLiteStatement stmt, Method method) {
		if (stmt == null) {
			return 0;
		}

		if (method == null) {
			stmt.execute();
			return 0;
		}

		if (!method.isAccessible()) {
			method.setAccessible(true);
		}

		Object retObj;
		try {
			retObj = method.invoke(stmt);
		} catch (Exception ex) {
			Logger.e(mClassName, ex);
			throw new CommonRuntimeException(ex);
		}

		MutableInt retValue = new MutableInt();
		StringUtility.tryParseInt(Utility.nvl(retObj, "0").toString(), 10, retValue);

		return retValue.getValue();
	}

	final <TRow extends DataRowBase> TRow[] fetch(Class<TRow> clazz, String sql) {
		return fetch(clazz, sql, (Object[]) null);
	}

	/**
	 * The two-argument form passes null parameters, which getStrParams turns into no selection
	 * arguments.
	 */
	final <TRow extends DataRowBase> TRow[] fetch(Class<TRow> clazz, String sql, Object... param) {
		return fetch(clazz, null, sql, param);
	}

	final <TRow extends DataRowBase> TRow[] fetch(Class<TRow> clazz, IFetchCallback<TRow> callback, String sql,
			Object... param) {
		if (clazz == null) {
			throw new CommonRuntimeException("Class Object is null.");
		} else if (StringUtility.isNullOrWhiteSpace(sql)) {
			throw new CommonRuntimeException("SQL is null or empty.");
		}

		mLocker.lock();
		// Counted after locking, as in execute; here it only decides whether close runs at the
		// end, since fetch opens no transaction.
		boolean isAlreadyBegun = mLocker.getHoldCount() > 1;
		try {
			SQLiteDatabase db = mDbHelper.getDatabase();
			Cursor cursor = db.rawQuery(sql, getStrParams(param));
			if (cursor == null) {
				@SuppressWarnings("unchecked")
				TRow[] retValue = (TRow[]) Array.newInstance(clazz, 0);

				return retValue;
			}

			try {
				// The array is sized to the full row count and trimmed afterwards if the callback
				// skipped rows or stopped early.
				int cnt = cursor.getCount();
				@SuppressWarnings("unchecked")
				TRow[] retValue = (TRow[]) Array.newInstance(clazz, cnt);

				String[] colNames = cursor.getColumnNames();
				IterationContext iterationContext = new IterationContext();
				final int SKIP = IterationContext.IterationState.SKIP.ordinal();
				final int EXIT = IterationContext.IterationState.EXIT.ordinal();

				int fetchCnt = 0;
				cursor.moveToFirst();
				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					iterationContext.setState(IterationContext.IterationState.CONTINUE);

					// A new row object per cursor row through its no-argument constructor;
					// failures surface as InstantiationException or IllegalAccessException below.
					TRow row = clazz.newInstance();
					for (int i = 0; i < colNames.length; i++) {
						final String colName = Utility.nvl(colNames[i], "").trim();
						final int index = cursor.getColumnIndex(colName);

						Field field;
						try {
							// Columns map to fields by lowercasing only, so column USER_ID maps to
							// field user_id; a column without such a field is logged and skipped.
							final String fieldNm = colName.toLowerCase();
							field = clazz.getDeclaredField(fieldNm);
						} catch (NoSuchFieldException exNsf) {
							Logger.w(mClassName, exNsf);
							continue;
						}

						int modFld = field.getModifiers();
						// Only private instance fields are filled; other matching fields keep
						// their defaults.
						if (Modifier.isPrivate(modFld) && !Modifier.isStatic(modFld)) {
							Object value = getCursorValue(cursor, index, field.getType());

							field.setAccessible(true);
							field.set(row, value);
						}
					}

					boolean isWrite = true;
					if (callback != null) {
						// State is reset to CONTINUE before each row, so SKIP drops only this row,
						// while EXIT stops the loop without keeping the current row.
						callback.onFetch(row, iterationContext);
						int state = iterationContext.getState().ordinal();
						if (state == SKIP) {
							Logger.d(mClassName, "[SQLite] Skip fetch.");
							isWrite = false;
						} else if (state == EXIT) {
							Logger.d(mClassName, "[SQLite] Exit fetch.");
							break;
						}
					}

					if (isWrite) {
						retValue[fetchCnt++] = row;
					}
				}

				// Example: 5 cursor rows with one skipped gives fetchCnt 4, so a 4-element copy is
				// returned.
				if (fetchCnt != cnt) {
					@SuppressWarnings("unchecked")
					TRow[] trimmed = (TRow[]) Array.newInstance(clazz, fetchCnt);
					System.arraycopy(retValue, 0, trimmed, 0, fetchCnt);
					retValue = trimmed;
				}

				return retValue;
			} catch (SecurityException ex) {
				Logger.e(mClassName, ex);
				throw new CommonRuntimeException(ex);
			} catch (IllegalAccessException ex) {
				Logger.e(mClassName, ex);
				throw new CommonRuntimeException(ex);
			} catch (InstantiationException ex) {
				Logger.e(mClassName, ex);
				throw new CommonRuntimeException(ex);
			} finally {
				cursor.close();
			}
		} finally {
			try {
				// Closes statements and helper only when no outer transaction is open, and the
				// inner finally unlocks even if close throws.
				if (!isAlreadyBegun) {
					close();
				}
			} finally {
				mLocker.unlock();
			}
		}
	}

	/**
	 * Releases statements and the helper when the instance is collected, taking the lock like any
	 * other close.
	 */
	@Override
	protected final void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}

	/**
	 * Looks up lastChangeCount declared on the database's runtime class and parses its result like
	 * executeStatement; any failure is logged and yields 0.
	 */
	private final int getLastChangeCount(SQLiteDatabase database) {
		if (database == null) {
			return 0;
		}

		try {
			Method method = database.getClass().getDeclaredMethod("lastChangeCount");
			if (method == null) {
				return 0;
			}

			if (!method.isAccessible()) {
				method.setAccessible(true);
			}

			Object retObj = method.invoke(database);
			MutableInt retValue = new MutableInt();
			StringUtility.tryParseInt(Utility.nvl(retObj, "0").toString(), 10, retValue);

			return retValue.getValue();
		} catch (Exception ex) {
			Logger.w(mClassName, ex);
		}

		return 0;
	}

	/**
	 * Returns null when the statement is null or its runtime class declares no
	 * executeUpdateDelete, which makes executeStatement fall back to execute and report 0.
	 */
	private final Method getExecuteUpdateDeleteMethod(SQLiteStatement stmt) {
		Method retValue = null;

		try {
			if (stmt != null) {
				Method method = stmt.getClass().getDeclaredMethod("executeUpdateDelete");
				if (method != null && !method.isAccessible()) {
					method.setAccessible(true);
				}

				retValue = method;
			}
		} catch (Exception ex) {
			Logger.w(mClassName, ex);
		}

		return retValue;
	}

	@Override
	public final DataAccessSetting getSetting() {
		return mSetting;
	}

	/**
	 * Picks the cursor getter by field type, boxed or primitive alike; any type not listed here
	 * yields null.
	 */
	private final Object getCursorValue(Cursor cursor, int index, Class<?> clazz) {
		if (cursor == null) {
			throw new CommonRuntimeException("Cursor is null.");
		} else if (clazz == null) {
			throw new CommonRuntimeException("Field Type is null.");
		}

		if (clazz == Short.class || clazz == short.class) {
			return cursor.getShort(index);
		} else if (clazz == Integer.class || clazz == int.class) {
			return cursor.getInt(index);
		} else if (clazz == Long.class || clazz == long.class) {
			return cursor.getLong(index);
		} else if (clazz == Float.class || clazz == float.class) {
			return cursor.getFloat(index);
		} else if (clazz == Double.class || clazz == double.class) {
			return cursor.getDouble(index);
		} else if (clazz == String.class) {
			return cursor.getString(index);
		} else if (clazz == byte[].class) {
			return cursor.getBlob(index);
		}

		return null;
	}

	/**
	 * Compiled once per SQL text and reused; the lock is reentrant, so calling this while execute
	 * holds it does not block.
	 */
	private final SQLiteStatement getOrCreateStatement(String sql) {
		if (StringUtility.isNullOrWhiteSpace(sql)) {
			throw new CommonRuntimeException("SQL is null or empty.");
		}

		SQLiteStatement retValue;
		mLocker.lock();
		try {
			retValue = mStatementMap.get(sql);
			if (retValue == null) {
				SQLiteDatabase db = mDbHelper.getDatabase();
				retValue = db.compileStatement(sql);

				mStatementMap.put(sql, retValue);
			}
		} finally {
			mLocker.unlock();
		}

		return retValue;
	}

	/**
	 * Converts parameters to rawQuery's string arguments: null stays null, a byte array is decoded
	 * with the platform default charset, anything else goes through String.valueOf. No or empty
	 * parameters give null.
	 */
	private final String[] getStrParams(Object... param) {
		if (param == null || param.length == 0) {
			return null;
		}

		String[] retStrParams = new String[param.length];

		for (int i = 0; i < param.length; i++) {
			Object obj = param[i];
			retStrParams[i] = obj == null ? null : obj instanceof byte[] ? new String((byte[]) obj) : String
					.valueOf(obj);
		}

		return retStrParams;
	}

	public final boolean rollback() {
		return endTransaction(false);
	}

	/**
	 * Returns false when this thread holds an outer transaction, since SQLite cannot VACUUM inside
	 * a transaction; otherwise runs it and returns true.
	 */
	final boolean vacuum() {
		boolean retValue = true;

		mLocker.lock();
		try {
			if (mLocker.getHoldCount() > 1) {
				return false;
			}

			mDbHelper.getDatabase().execSQL("VACUUM");
			Logger.v(mClassName, "[SQLite] VACUUM is successful.");
		} finally {
			mLocker.unlock();
		}

		return retValue;
	}

	final boolean vanish() {
		return mDbHelper.vanish();
	}

	/**
	 * Called for each fetched row before it is stored; setting the context state to SKIP or EXIT
	 * decides whether the row is kept and whether fetching goes on.
	 */
	static interface IFetchCallback<TRow extends DataRowBase> {
		void onFetch(TRow row, IterationContext iterationContext);
	}

}
