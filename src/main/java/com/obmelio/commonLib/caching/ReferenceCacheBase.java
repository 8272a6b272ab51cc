/*
 * Maps keys to values held through references that the subclass creates, so the collector may
 * reclaim a value. getValue returns null both for a missing key and for a reclaimed value, whose
 * entry stays until overwritten or cleared.
 */
package com.obmelio.commonLib.caching;

import java.lang.ref.Reference;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ReferenceCacheBase<TKey, TValue, TReference extends Reference<TValue>> {
	private final ConcurrentHashMap<TKey, TReference> mCache = new ConcurrentHashMap<TKey, TReference>();

	protected abstract TReference createReference(TValue value);

	public final void clear() {
		mCache.clear();
	}

	public final TValue getValue(TKey key) {
		TReference reference = mCache.get(key);
		return reference != null ? reference.get() : null;
	}

	public void setValue(TKey key, TValue value) {
		TReference reference = createReference(value);
		mCache.put(key, reference);
	}
}
