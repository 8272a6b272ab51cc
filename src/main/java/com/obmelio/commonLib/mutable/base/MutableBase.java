/*
 * Holds one value of type T, which stays null until setValue is called.
 */
package com.obmelio.commonLib.mutable.base;

public abstract class MutableBase<T> {
	private T mValue = null;

	public final T getValue() {
		return mValue;
	}

	public final void setValue(T value) {
		mValue = value;
	}
}
