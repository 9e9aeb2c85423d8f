/*
 * Login executor that, on update, queues two background requests on a single-thread executor, so
 * they run one after another in call order. Each request is a FutureTask kept in mTasks under its
 * constant key; before a new one is queued, an unfinished task under the same key is cancelled, so
 * repeated updates leave at most one live task per kind. Completion is handled in each task's done
 * method, which reads the result with get and prints any failure, including cancellation.
 */
package com.fenlezo.hui800.auth;

import android.content.Context;

import com.fenlezo.android.framework.ServiceManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class SyncDataExecutor implements LoginExecutor {
	private static final int GET_LINKED_BANK = 1;
	private static final int GET_ATTENTION_SHOP = 2;
	private Context mContext;
	private ISyncDataCallBack mBankCallBack;
	private ExecutorService mService;
	/**
	 * Touched only from the thread calling update; done never reads or writes it.
	 */
	private Map<Integer, FutureTask<String>> mTasks;

	public interface ISyncDataCallBack extends Serializable {
		public void syncDataOk();

		public void syncDataFail();
	}

	public SyncDataExecutor(Context context) {
		mContext = context;
		mTasks = new HashMap<Integer, FutureTask<String>>();
		mService = Executors.newSingleThreadExecutor();
	}

	@Override
	public void update() {
		getLinkedBankIds();
		getAttentionShopIds();
	}

	public void setCallBack(ISyncDataCallBack bankCallBack) {
		mBankCallBack = bankCallBack;
	}

	private void getAttentionShopIds() {
		Callable<String> callable = new Callable<String>() {
			@Override
			public String call() throws Exception {
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "1");
				return ServiceManager.getNetworkService().postSync(
						"http://m.api.deals.example/v1/android/users/mine/follows/sync.json", params);
			}
		};
		FutureTask<String> oldTask = mTasks.get(GET_ATTENTION_SHOP);
		if (oldTask != null && !oldTask.isDone()) {
			// cancel(true) interrupts the request if it is running; the cancelled task's done
			// still runs and its get throws CancellationException, which is caught and printed.
			oldTask.cancel(true);
		}

		FutureTask<String> task = new FutureTask<String>(callable) {
			@Override
			protected void done() {
				try {
					String resultJson = get();
					JSONObject rootObj = new JSONObject(resultJson);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mService.execute(task);
		// Stored after execute so the next update can find this task and cancel it.
		mTasks.put(GET_ATTENTION_SHOP, task);
	}

	private void getLinkedBankIds() {
		Callable<String> callable = new Callable<String>() {
			@Override
			public String call() throws Exception {
				return null;
			}
		};
		FutureTask<String> oldTask = mTasks.get(GET_LINKED_BANK);
		if (oldTask != null && !oldTask.isDone()) {
			oldTask.cancel(true);
		}
		FutureTask<String> task = new FutureTask<String>(callable) {
			@Override
			protected void done() {
				try {
					String result = get();
					JSONObject rootObj = new JSONObject(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mService.execute(task);
		mTasks.put(GET_LINKED_BANK, task);
	}
}
