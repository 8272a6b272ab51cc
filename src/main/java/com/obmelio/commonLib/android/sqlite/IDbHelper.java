package com.obmelio.commonLib.android.sqlite;

import android.database.sqlite.SQLiteDatabase;

/**
 * データベースヘルパのインターフェースを表します。
 * 他のクラスに影響されずにコントラクトを実装したい時に使用します。
 */
public interface IDbHelper
{
	/**
	 * 自動アップグレードを許可し、
	 * データベースへの接続を開きます。
	 * @return 書き込み権限のある SQLiteDatabase オブジェクト。
	 */
	SQLiteDatabase getDatabase();

	/**
	 * 自動アップグレードを許可しません。
	 * データベースを置き換えます。
	 * @return 書き込み権限のある SQLiteDatabase オブジェクト。
	 */
	SQLiteDatabase replace();
}
