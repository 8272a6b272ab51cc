/*
 * A cache whose values are held by weak references, so a value lasts only while something else
 * holds it strongly.
 */
package com.obmelio.commonLib.caching;

import java.lang.ref.WeakReference;

public final class WeakCache<TKey, TValue> extends ReferenceCacheBase<TKey, TValue, WeakReference<TValue>> {
	@Override
	protected final WeakReference<TValue> createReference(TValue value) {
		return new WeakReference<TValue>(value);
	}
}
