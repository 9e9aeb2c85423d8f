/*
 * Gets the kept copy that a source passes to deliverCached, posted ahead of the fresh answer.
 */
package com.fenlezo.android.framework.data;

/**
 * Receives, on the UI thread, the locally kept copy of an answer before the fresh one arrives.
 */
public interface ICachedDataConsumer<T> {
	void onCachedDataLoaded(T data);
}
