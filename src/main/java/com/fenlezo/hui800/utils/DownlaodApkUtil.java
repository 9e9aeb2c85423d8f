/*
 * Downloads a recommended app's APK and shows its progress in a status-bar notification; once the
 * download finishes, tapping the notification opens the file. downloadApk checks connectivity and
 * the file name, then builds the install intent. It next creates a NotifyAction and shows its
 * start state, then passes FileDownload a Handler whose messages move NotifyAction to progress,
 * finished or failed. On success it also sends a points event, and the shared static callback
 * handles the reply.
 */
package com.fenlezo.hui800.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.file.FileHelper;
import com.fenlezo.android.framework.net.FileDownload;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.ApkInfo;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DownlaodApkUtil {
	public static void downloadApk(Context context, ApkInfo info) {
		if (Hui800Utils.isConnected(context)) {
			// A null or empty name would leave a file named only ".apk", so the download is
			// refused.
			if (TextUtils.isEmpty(info.name)) {
				Hui800Utils.showToast(context,R.string.recom_download_fail_noname);
				return;
			}
			FileDownload fd = new FileDownload(context);
			String name = info.name + ".apk";
			// Rejects names that contain a directory part: "a/b" gives getName() "b.apk", which
			// differs from "a/b.apk".
			if (!new File(name).getName().equals(name)) {
				Hui800Utils.showToast(context,R.string.recom_download_fail_noname);
				return;
			}
			String filePath = Application.getAppFilesPath() + File.separator
					+ name;
			// The install intent is built before the download starts so the finished notification
			// can launch it.
			final NotifyAction notifyAction = new NotifyAction(context, info,
					getInstallIntent(filePath));
			notifyAction.startDownload();
			// new Handler() binds to the calling thread's Looper, so downloadApk must be called on
			// a thread that has one, such as the main thread.
			fd.download(info.downloadUrl, name, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case FileDownload.MSG_DONE: // download finished

						IntegralUtil.pointIntegral(
								"hui800-app_recommend_download",
								mIntegralCallback);
						notifyAction.finishDownload();
						
						break;
					case FileDownload.MSG_PROGRESS: // progress update
						
						// arg1 is shown as a percentage, so 45 makes the text end with "45%".
						notifyAction.updateProgress(msg.arg1);
						break;
					case FileDownload.MSG_FAILED: // download failed
						notifyAction.downloadFailed();
						break;
					default:
						break;
					}
				}
			});
		} else {
			Hui800Utils.showToast(context, R.string.label_net_error);
		}

	}


	/**
	 * One callback serves every download. It shows a toast only when the reply's status is 0, and
	 * it logs a reply that has no integer status.
	 */
	private static NetworkService.ICallback mIntegralCallback = new NetworkService.ICallback() {
		@Override
		public void onResponse(int responseCode, String data) {
			LogUtil.d("------------------------------ " + data);
			try {
				JSONObject jo = new JSONObject(data);
				int status = jo.getInt("status");
				if (status == 0) {
					Hui800Utils.showToast(Hui800Application.getInstance(),
							"\u4e0b\u8f7d\u6210\u529f\uff0c\u4e2a\u4eba\u79ef\u5206 +1");
				}
			} catch (JSONException e) {
				LogUtil.e(e);
			}
		}

	};
	/**
	 * get install intent
	 * 
	 * @param fileName
	 * @return
	 */
	public static Intent getInstallIntent(String fileName) {
		// FLAG_ACTIVITY_NEW_TASK is needed because the intent is started outside an activity's
		// task; the MIME type decides which activity handles the file.
		File file = new File(fileName);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = FileHelper.getMIMEType(file);
		Uri data = Uri.fromFile(file);
		intent.setDataAndType(data, type);
		return intent;
	}

	/**
	 * Notification
	 * 
	 * 
	 */
	static class NotifyAction {

		private Context mContext;
		private PendingIntent pendingIntent;
		private NotificationManager notificationManager;
		/**
		 * A single Notification object is changed in place for each state and posted again, so one
		 * entry updates in place.
		 */
		private Notification notification;
		private Intent mIntent;
		private ApkInfo minfo;

		public NotifyAction(Context context, ApkInfo info, Intent intent) {

			this.mContext = context;
			minfo = info;
			notificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notification = new Notification();
			this.mIntent = intent;
		}

		private void setContent(String tittle, String content,
				boolean clickable) {
			// Only the finished state wraps the install intent; the other states wrap an empty
			// Intent, so tapping the notification does nothing.
			if (clickable) {
				pendingIntent = PendingIntent.getActivity(mContext, 0, mIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				pendingIntent = PendingIntent.getActivity(mContext, 0,
						new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			}
			notification.setLatestEventInfo(mContext, tittle, content,
					pendingIntent);
		}

		/**
		 * start to download
		 */
		public void startDownload() {
			Hui800Utils.showToast(mContext,
					mContext.getResources().getString(R.string.recom_downloading)+minfo.name);
			notification.icon = R.drawable.downloading;
			// NO_CLEAR keeps the user from dismissing the entry while the download runs.
			notification.flags = Notification.FLAG_NO_CLEAR;
			notification.tickerText = mContext.getResources().getString(
					R.string.recom_downloading)
					+ minfo.name;
			setContent(
					minfo.name,
					mContext.getResources().getString(
							R.string.recom_downloading_notify)
							+ mContext
									.getResources()
									.getString(
											R.string.recom_downloading_notify_progress)
							+ "0%", false);
			noticeMyMsg();
		}

		/**
		 * update download progress
		 * 
		 * @param progress
		 *            download progress
		 */
		public void updateProgress(int progress) {
			notification.icon = R.drawable.downloading;
			notification.flags = Notification.FLAG_NO_CLEAR;
			setContent(
					minfo.name,
					mContext.getResources().getString(
							R.string.recom_downloading_notify)
							+ mContext
									.getResources()
									.getString(
											R.string.recom_downloading_notify_progress)
							+ progress + "%", false);
			noticeMyMsg();
		}

		/**
		 * finish down load
		 */
		public void finishDownload() {
			notification.icon = R.drawable.download_sucess;
			// AUTO_CANCEL replaces NO_CLEAR, so tapping the notification opens the file and
			// removes the entry.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.tickerText = mContext.getResources().getString(
					R.string.recom_downloaded);
			setContent(minfo.name,
					mContext.getResources()
							.getString(R.string.recom_downloaded),
					true);
			noticeMyMsg();
		}

		/**
		 * download failed
		 */
		public void downloadFailed() {
			notification.icon = R.drawable.download_failed;
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			setContent(minfo.name,
					mContext.getResources().getString(
							R.string.recom_download_fail), false);
			noticeMyMsg();
		}

		private void noticeMyMsg() {
			if (notification != null) {
				// The tag is the app name and the id is 0, so downloads with different names get
				// separate entries, and a repeat download of the same name replaces the earlier
				// one.
				this.notificationManager.notify(minfo.name, 0, notification);
			}
		}

	}

}
