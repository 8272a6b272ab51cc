package com.obmelio.commonLib.android.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Sql用の複数値パラメータフィールドを表します。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SqlParamContainer
{
	/**
	 * パラメータの位置を定義します。
	 */
	int value();
}
