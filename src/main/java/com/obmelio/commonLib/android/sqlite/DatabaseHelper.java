package com.obmelio.commonLib.android.sqlite;

import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.obmelio.commonLib.android.log.Logger;
import com.obmelio.commonLib.exception.CommonRuntimeException;
import com.obmelio.commonLib.io.IOUtility;

import java.io.IOException;
import java.io.InputStream;

/** データベースヘルパクラスです。 */
final class DatabaseHelper
	extends SQLiteOpenHelper
	implements IDbHelper
{
	/** 無効なバージョンを表します。 */
	private static final int INVALID_VERSION = -1;

	/** 自身のクラス名を取得します。 */
	private final String mClassName;

	/** DB ファイルのアクセス用参照。 */
	private final Object mSyncRoot;

	/** データベース設定。 */
	private final DataAccessSetting mDbSetting;

	/** 旧バージョン。未設定の場合は INVALID_VERSION。 */
	private int mOldVersion;

	/**
	 * アクセスするデータベースの設定でコンストラクタを初期化します。
	 * @param dbSetting データベースの設定。
	 */
	DatabaseHelper(DataAccessSetting dbSetting)
	{
		// On ECLAIR_MR1 or lower the helper gets the bare file name, which SQLiteOpenHelper places
		// under the app's databases directory. This matches the path DataAccessSetting rebuilds,
		// so the helper and the file calls here touch the same file.
		super(dbSetting.getContext(),
			((Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1) ?
				dbSetting.getDbName() : dbSetting.getDbPath()),
			null, dbSetting.getVersion());

		//----------------------
		// 変数初期化
		//----------------------
		mClassName = getClass().getSimpleName();
		mSyncRoot = new Object();
		// INVALID_VERSION means no upgrade is pending.
		mOldVersion = INVALID_VERSION;
		mDbSetting = dbSetting;
	}

	/**
	 * ファイナライズします。
	 */
	@Override
	protected final void finalize() throws Throwable
	{
		try
		{
			// Closes the helper, so an unreferenced helper does not keep the database open.
			close();
		}
		finally
		{
			super.finalize();
		}
	}

	/**
	 * 自動アップグレードを許可し、
	 * データベースへの接続を開きます。
	 * @return 書き込み権限のある SQLiteDatabase オブジェクト。
	 */
	@Override
	public final SQLiteDatabase getDatabase()
	{
		return open(false);
	}

	/** データベースが作成された時、呼び出されるメソッドです。 */
	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		// 特に処理する必要はない。
	}

	/**
	 * データベースがアップグレードされた時、呼び出されるメソッドです。
	 * @param db この Helper が管理するデータベースを表す SQLiteDatabase。
	 * @param oldVersion データベースの旧バージョン。
	 * @param newVersion データベースの新バージョン。
	 */
	@Override
	public final void onUpgrade(
		SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only the old version is recorded; the handler runs later in open. getWritableDatabase
		// calls this while open already holds mSyncRoot, and Java monitors are reentrant, so it
		// does not block.
		synchronized (mSyncRoot)
		{
			// 旧バージョンを覚えておく。
			mOldVersion = oldVersion;
		}
	}

	/**
	 * 自動アップグレードを許可しません。
	 * データベースを置き換えます。
	 * @return 書き込み権限のある SQLiteDatabase オブジェクト。
	 */
	@Override
	public final SQLiteDatabase replace()
	{
		return open(true);
	}

	/**
	 * Db ファイルを削除します。
	 * @return 成功した場合は true。それ以外の場合は false。
	 */
	final boolean vanish()
	{
		synchronized (mSyncRoot)
		{
			// The connection is closed before the file is removed, under the same lock as open.
			close();

			return IOUtility.deleteFiles(mDbSetting.getDbPath());
		}
	}

	/**
	 * 書き込み権限のある SQLiteDatabase オブジェクトを取得します。
	 * @param replace データベースを置き換える場合は true、
	 *                それ以外の場合は false。
	 * @return 書き込み権限のある SQLiteDatabase オブジェクト。
	 */
	private final SQLiteDatabase open(boolean replace)
	{
		// The whole of open holds mSyncRoot, so a replace cannot overlap another open or vanish.
		synchronized (mSyncRoot)
		{
			// DB ファイル情報を取得
			String dbFilePath = mDbSetting.getDbPath();
			// A missing file forces the template copy even when replace is false.
			boolean isExists = IOUtility.isExists(dbFilePath);

			// 自動アップグレードを許可しない、または
			// データベースファイルが存在しない場合、
			// データベースファイルを差し替える。
			if (replace || !isExists)
			{
				// 一旦閉じる。
				close();

				// DBファイルを削除。
				vanish();

				// 再度接続。(onCreate をコールさせるため)
				getWritableDatabase().close();

				// アセットから DB ファイル読み込み。
				AssetManager assetManager =
					mDbSetting.getContext().getAssets();
				// The asset is written over the empty file that getWritableDatabase just created
				// at dbFilePath.
				String assetDbFilePath = mDbSetting.getAssetDbName();

				try
				{
					InputStream dbStream =
						assetManager.open(assetDbFilePath);

					try
					{
						IOUtility.saveFile(dbStream,
							dbFilePath, 1024);
					}
					finally
					{
						// The stream is closed even when saving fails.
						dbStream.close();
					}
				}
				catch (IOException e)
				{
					Logger.e(mClassName, e);
					// The failure is logged and rethrown unchecked, so open never returns a
					// database after a failed copy.
					throw new CommonRuntimeException(e);
				}
			}

			// DB に接続。
			SQLiteDatabase db = getWritableDatabase();
			// Turns off SQLiteDatabase's own locking, which leaves ordering of concurrent use to
			// callers.
			db.setLockingEnabled(false);

			// 旧バージョンを取得。
			if (mOldVersion != INVALID_VERSION && mDbSetting != null)
			{
				// The pending version is read and cleared before the handler runs. A getDatabase
				// call from inside the handler then finds nothing pending and does not upgrade
				// again.
				int oldVersion = mOldVersion;
				mOldVersion = INVALID_VERSION;
				// アップグレード処理を行う。
				DataAccessSetting.IDatabaseHandler dbHandler =
					mDbSetting.getDbHandler();
				if (dbHandler != null)
				{
					// The handler receives this helper, not the SQLiteDatabase, so it reopens
					// through getDatabase or replace. A replace closes db, so the connection open
					// now is taken again.
					dbHandler.onUpgrade(this,
						oldVersion, mDbSetting.getVersion());
					db = getWritableDatabase();
				}
			}

			return db;
		}
	}
}
