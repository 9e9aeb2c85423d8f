package com.fenlezo.android.framework.data;

/**
 * Says whether a kept copy of an answer may be handed out. A request without a decision reads no
 * kept copy.
 */
public interface ICacheDecision {
	/**
	 * @param savedTime when the copy was saved, in milliseconds since the epoch
	 */
	boolean useCache(long savedTime);
}
