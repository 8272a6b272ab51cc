package com.obmelio.commonLib.android.sqlite;

/**
 * データアクセスオブジェクトのインターフェースを表します。
 * 他のクラスに影響されずにコントラクトを実装したい時に使用します。
 */
public interface IDataAccess
{
	/** データアクセスオブジェクトの設定を取得します。 */
	DataAccessSetting getSetting();

	/**
	* トランザクションを開始します。
	* @return 成功した場合は true。それ以外の場合は false。
	*/
	boolean beginTransaction();

	/**
	* コミットします。
	* @return 成功した場合は true。それ以外の場合は false。
	*/
	boolean commit();

	/**
	* ロールバックします。
	* @return 成功した場合は true。それ以外の場合は false。
	*/
	boolean rollback();
}
