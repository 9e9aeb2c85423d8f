/*
 * Decides on and carries out the app's self-update. checkVersionSync compares the offered
 * version_code with the installed one and stores the result in a volatile field, so a preDownload
 * on another thread sees it. preDownload shows an ongoing notification and downloads the APK
 * through FileDownload. It updates the same RemoteViews and Notification from the download
 * messages and ends by opening the installer. preDownload does nothing before a check, or after a
 * check that found nothing newer.
 */
package com.fenlezo.android.framework.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.file.FileHelper;
import com.fenlezo.android.framework.net.FileDownload;

import java.io.File;

import org.json.JSONObject;

/**
 * Self-update: checkVersionSync finds whether the server offers a newer version and remembers
 * it; preDownload then downloads that version with a progress notification and offers it for
 * install.
 */
public class UpdateService {

	private static final int NOTIFICATION_ID = 0x7570;

	private volatile RemoteStableVersion.Partner mLatest;

	/** The offered version when it is newer than the installed one, otherwise null. */
	public RemoteStableVersion.Partner checkVersionSync(JSONObject soft) {
		RemoteStableVersion.Partner partner = soft == null ? null : new RemoteStableVersion.Partner(soft);
		// Equal codes count as not newer; for example, remote 120 against installed 120 gives
		// null.
		if (partner == null || partner.remoteVersionCode <= Application.getInstance().getVersionCode()) {
			partner = null;
		}
		// The result is stored even when null, so an earlier offer is forgotten once a check finds
		// nothing newer.
		mLatest = partner;
		return partner;
	}

	/**
	 * Downloads the version the last checkVersionSync found. The notification is made from
	 * layout, showing the percent in progressBarId and textId and iconRes in imageId; tapping
	 * it returns to activityClass while downloading and installs once done.
	 */
	public void preDownload(Activity activity, int layout, final int progressBarId, final int textId, int imageId, int iconRes,
			final String failText, final String successText, final String downloadingText, int notifIconRes,
			Class<?> activityClass) {
		if (mLatest == null) {
			return;
		}
		final Context context = activity.getApplicationContext();
		final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		final RemoteViews views = new RemoteViews(context.getPackageName(), layout);
		views.setImageViewResource(imageId, iconRes);
		views.setProgressBar(progressBarId, 100, 0, false);
		views.setTextViewText(textId, downloadingText + " 0%");
		final Notification notification = new Notification();
		notification.icon = notifIconRes;
		notification.tickerText = downloadingText;
		// The notification is ongoing while downloading, so the user cannot swipe it away.
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.contentView = views;
		// Request code 0 with FLAG_UPDATE_CURRENT makes this PendingIntent and the later install
		// one replace each other rather than pile up.
		notification.contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, activityClass),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		nm.notify(NOTIFICATION_ID, notification);
		// For example, version 120 gives "hui800-120.apk". The name is fixed now, so a later check
		// does not change where this download lands.
		final String name = Config.CLIENT_TAG + "-" + mLatest.remoteVersionCode + ".apk";
		// new Handler() binds to the calling thread's looper, so preDownload must run on a thread
		// that has one, and every notification update happens there.
		new FileDownload(context).download(mLatest.url, name, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == FileDownload.MSG_PROGRESS) {
					views.setProgressBar(progressBarId, 100, msg.arg1, false);
					views.setTextViewText(textId, downloadingText + " " + msg.arg1 + "%");
				} else {
					// Done and failed both end the ongoing state, so the user can then clear the
					// notification.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					views.setTextViewText(textId, msg.what == FileDownload.MSG_DONE ? successText : failText);
					if (msg.what == FileDownload.MSG_DONE) {
						views.setProgressBar(progressBarId, 100, 100, false);
						File file = new File(Application.getAppFilesPath(), name);
						Intent install = new Intent(Intent.ACTION_VIEW);
						install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						install.setDataAndType(Uri.fromFile(file), FileHelper.getMIMEType(file));
						notification.contentIntent = PendingIntent.getActivity(context, 0, install,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
						// The installer opens at once, and the notification's tap now opens it
						// again if the user backed out.
						context.startActivity(install);
					}
				}
				// Reusing the same id replaces the earlier notification with the changed views.
				nm.notify(NOTIFICATION_ID, notification);
			}
		});
	}
}
