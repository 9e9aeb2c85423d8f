/*
 * Carries one call to a registered data source. create looks the source up by name, the setters
 * fill in params, consumers and cache decision, and submit or renew runs ISource.load on a cached
 * thread pool. load may call deliverCached to post a kept copy; its return value or exception is
 * then posted to the consumer. Both posts go to the main looper from the same worker thread, so
 * the kept copy always arrives first.
 */
package com.fenlezo.android.framework.data;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One request to a named data source ("http.get", ...). The source runs on a worker thread; the
 * consumers are called on the UI thread. Not generic, so one chain of calls serves consumers of
 * any payload type.
 */
public class DataRequest {

	/**
	 * A data source. Sources are registered by name in Application.onCreate.
	 */
	public interface ISource {
		/**
		 * Runs on a worker thread and returns the answer. renew asks for a fresh answer, without
		 * any kept copy. A source that keeps copies hands one out through deliverCached first.
		 */
		Object load(DataRequest request, boolean renew) throws Exception;
	}

	/** The decision a request starts with: any kept copy may be used. */
	private static final ICacheDecision ALWAYS = new ICacheDecision() {
		// savedTime is ignored, so a copy of any age counts as usable.
		public boolean useCache(long savedTime) {
			return true;
		}
	};

	/**
	 * The map is shared by every thread that registers or creates requests, hence the locks around
	 * it; registering a name again replaces its source.
	 */
	private static final Map<String, ISource> sSources = new HashMap<String, ISource>();
	private static final Executor sExecutor = Executors.newCachedThreadPool();

	private final ISource mSource;
	private Object mParams;
	private IConsumer mConsumer;
	private ICachedDataConsumer mCachedConsumer;
	/**
	 * Starts as ALWAYS, so a request with a cached-data consumer gets a kept copy unless another
	 * decision, or null, is set.
	 */
	private ICacheDecision mCacheDecision = ALWAYS;

	public static void register(String name, ISource source) {
		synchronized (sSources) {
			sSources.put(name, source);
		}
	}

	public static DataRequest create(String name) {
		synchronized (sSources) {
			return new DataRequest(sSources.get(name));
		}
	}

	private DataRequest(ISource source) {
		mSource = source;
	}

	public DataRequest setParams(Object params) {
		mParams = params;
		return this;
	}

	public Object getParams() {
		return mParams;
	}

	/**
	 * The consumer is stored raw and is handed the source's Object unchecked. Its type argument
	 * must therefore match what the source returns, for example String for "http.get" and Address
	 * for "location.address"; a mismatch fails with ClassCastException on the UI thread.
	 */
	public DataRequest setConsumer(IConsumer<?> consumer) {
		mConsumer = consumer;
		return this;
	}

	public DataRequest setCachedDataConsumer(ICachedDataConsumer<?> consumer) {
		mCachedConsumer = consumer;
		return this;
	}

	/** null clears the decision: no kept copy is read. */
	public DataRequest setCacheDecision(ICacheDecision decision) {
		mCacheDecision = decision;
		return this;
	}

	public ICacheDecision getCacheDecision() {
		return mCacheDecision;
	}

	/** Whether a source should look for a kept copy at all. */
	public boolean wantsCached() {
		// Sources check this before they use getCacheDecision, which may be null, or
		// deliverCached, which calls the cached-data consumer.
		return mCachedConsumer != null && mCacheDecision != null;
	}

	/** Hands a kept copy to the cached-data consumer, ahead of the fresh answer. */
	public void deliverCached(final Object data) {
		post(new Runnable() {
			public void run() {
				mCachedConsumer.onCachedDataLoaded(data);
			}
		});
	}

	/** May be answered from a kept copy first; a request with no consumer only fills the cache. */
	public void submit() {
		start(false);
	}

	/** Fetches a fresh answer and reads no kept copy. */
	public void renew() {
		start(true);
	}

	private void start(final boolean renew) {
		sExecutor.execute(new Runnable() {
			public void run() {
				Object result;
				try {
					result = mSource.load(DataRequest.this, renew);
				} catch (final Exception e) {
					if (mConsumer != null) {
						// Some exceptions carry no message, for example a bare
						// NullPointerException; toString then gives at least the class name.
						final String message = e.getMessage() != null ? e.getMessage() : e.toString();
						post(new Runnable() {
							public void run() {
								mConsumer.onDataError(message, e);
							}
						});
					}
					// After an error nothing more is posted, but a kept copy that was already
					// handed out stays delivered.
					return;
				}
				final Object data = result;
				if (mConsumer != null) {
					post(new Runnable() {
						public void run() {
							mConsumer.onDataResponse(data);
						}
					});
				}
			}
		});
	}

	private static void post(Runnable r) {
		// A new Handler on the main looper is made for each post; posts from one thread keep their
		// order.
		new Handler(Looper.getMainLooper()).post(r);
	}
}
