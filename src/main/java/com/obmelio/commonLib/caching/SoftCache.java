/*
 * A cache whose values are held by soft references, which are cleared when memory runs low.
 */
package com.obmelio.commonLib.caching;

import java.lang.ref.SoftReference;

public final class SoftCache<TKey, TValue> extends ReferenceCacheBase<TKey, TValue, SoftReference<TValue>> {
	@Override
	protected final SoftReference<TValue> createReference(TValue value) {
		return new SoftReference<TValue>(value);
	}
}
