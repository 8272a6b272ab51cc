package com.obmelio.commonLib.android.sqlite;

import android.content.Context;
import android.os.Build;

import com.obmelio.commonLib.StringUtility;
import com.obmelio.commonLib.exception.CommonRuntimeException;
import com.obmelio.commonLib.io.IOUtility;

/**
 * DataAccess オブジェクト用テンプレートを表します。
 * このクラスはスレッドに対して安全です。
 */
public final class DataAccessSetting
{
	/**
	* DB 操作のコントラクトをサポートするハンドラインターフェースを表します。
	*/
	public static interface IDatabaseHandler
	{
		/**
		 * DB をアップグレードします。
		 * @param dbHelper アクセス対象のデータベースへの IDbHelper。
		 * @param oldVersion 旧バージョン。
		 * @param newVersion 新バージョン。
		 */
		void onUpgrade(IDbHelper dbHelper, int oldVersion, int newVersion);
	}

	/** アプリケーションのコンテキスト。 */
	private final Context mContext;

	/** アクセス対象のデータベースのファイルパス。 */
	private final String mDbPath;

	/** アクセス対象のアセットにある template DB の名前。 */
	private final String mAssetDbName;

	/** アクセス対象のデータベースのファイル名。 */
	private final String mDbName;

	/** アクセス対象のデータベースのバージョン。 */
	private final int mVersion;

	/** アクセス対象のデータベースのハンドラ。 */
	private final IDatabaseHandler mDbHandler;

	/**
	 * コンストラクタ。
	 * @param context アプリケーションのコンテキスト。
	 * @param dbPath DB ファイルのパス。
	 * @param assetDbName アクセス対象のアセットにある DB の名前。
	 * @param version データベースのバージョン。
	 * @param dbHandler アクセス対象のデータベースのハンドラ。
	 * @throws CommonRuntimeException name is null or empty.
	 * @throws CommonRuntimeException version smaller than 0.
	 */
	public DataAccessSetting(
		Context context, String dbPath, String assetDbName,
		int version, IDatabaseHandler dbHandler)
	{
		// Context, path and asset name are required. A whitespace-only path or asset name is
		// rejected the same as null.
		if (context == null)
		{
			throw new CommonRuntimeException("Context Object is null.");
		}
		if (StringUtility.isNullOrWhiteSpace(dbPath))
		{
			throw new CommonRuntimeException(
				"Name of SQLite Database is null or empty.");
		}
		if (StringUtility.isNullOrWhiteSpace(assetDbName))
		{
			throw new CommonRuntimeException(
				"Template Name of SQLite Database is null or empty.");
		}
		// Only negative versions throw; version 0 is accepted.
		if (version < 0)
		{
			throw new CommonRuntimeException(
				"Version is smaller than 0. value = " + version);
		}

		//----------------------
		// 内部変数
		//----------------------
		mContext = context;
		// The bare file name is kept for the ECLAIR_MR1 path below and for the helper name that
		// DatabaseHelper uses on those versions.
		mDbName = IOUtility.getFileName(dbPath);
		// On ECLAIR_MR1 or lower the given directory is ignored. The path is rebuilt under the app
		// data dir, e.g. dataDir plus name "a.db" gives dataDir + "/databases/a.db".
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1)
		{
			mDbPath = String.format("%1$s/databases/%2$s",
				context.getApplicationInfo().dataDir, mDbName);
		}
		else
		{
			mDbPath = dbPath;
		}
		mAssetDbName = assetDbName;
		mVersion = version;
		// dbHandler is not checked. A null handler only means DatabaseHelper skips the upgrade
		// call.
		mDbHandler = dbHandler;
	}

	/** 操作対象のアプリケーションのコンテキストを取得します。 */
	public final Context getContext()
	{
		return mContext;
	}

	/**
	 * アクセス対象のデータベースのファイルパスを取得します。
	 * @return アクセス対象のデータベースのファイルパス。
	 */
	public final String getDbPath()
	{
		return mDbPath;
	}

	/**
	 * アクセス対象のアセットにある template DB の名前を取得します。
	 * @return アクセス対象のアセットにある template DB の名前。
	 */
	public final String getAssetDbName()
	{
		return mAssetDbName;
	}

	/**
	 * アクセス対象のデータベースのファイル名を取得します。
	 * @return アクセス対象のデータベースのファイル名。
	 */
	public final String getDbName()
	{
		return mDbName;
	}

	/**
	 * アクセス対象のデータベースのバージョンを取得します。
	 * @return アクセス対象のデータベースのバージョン。
	 */
	public final int getVersion()
	{
		return mVersion;
	}

	/**
	 * アクセス対象のデータベースのハンドラを取得します。
	 * @return アクセス対象のデータベースのハンドラ。
	 */
	public final IDatabaseHandler getDbHandler()
	{
		return mDbHandler;
	}
}
