/*
 * Runtime field annotation whose value gives the position of the SQL parameter that the field
 * supplies.
 */
package com.obmelio.commonLib.android.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SqlParameter
{
	/**
	 * パラメータの位置を定義します。
	 */
	int value();
}
