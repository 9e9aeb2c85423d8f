/*
 * Gets either the source's result or its failure, once per submit or renew, on the UI thread.
 */
package com.fenlezo.android.framework.data;

/**
 * Receives the answer of a DataRequest on the UI thread.
 */
public interface IConsumer<T> {
	void onDataResponse(T data);

	void onDataError(String message, Throwable error);
}
