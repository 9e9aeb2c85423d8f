/*
 * Fetches a remote configuration, keeps its parts in static Settings fields, and either broadcasts
 * that promotional data changed or runs an update check. checkUpdate compares the update JSON
 * against the installed version on a worker thread, builds a prompt dialog there, and posts only
 * the show step to the UI thread. Preferences shared by the dialog buttons and the next check
 * limit automatic prompts to once per calendar day and let the user skip a given version. A manual
 * check from settings ignores both limits and reports failures and "no new version" by toast.
 */
package com.fenlezo.hui800.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.store.beans.Preferences;
import com.fenlezo.android.framework.update.RemoteStableVersion;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.CustomDialog;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.BannerAndConfig;

import java.util.Date;

import org.json.JSONObject;

public class UpdateUtil {

    /**
     * A null json ends the check at once; only a manual check tells the user with a failure toast,
     * while an automatic check stays silent.
     */
    public static void checkUpdate(final Activity context, final JSONObject json, final boolean fromSetting) {
        if (json == null) {
            if (fromSetting)
                Hui800Utils.showToast(Hui800Application.instance, R.string.update_failed);
            return;
        }
        // The version check and dialog construction run on this new thread, so the caller returns
        // immediately.
        new Thread() {
            @Override
            public void run() {
                if (!fromSetting) {
                    // Re-enable the automatic update prompt once a new day has started
                    long currentTime = System.currentTimeMillis();
                    Date currentDate = new Date(currentTime);
                    Date settingDate = new Date(Long.valueOf(Preferences.getInstance().getDefault("update_initial_time", String.valueOf(currentTime))));
                    // A new calendar day since the last decline clears the suppression flag; e.g.
                    // declined on the 10th, checked on the 11th of the same month, getDate() 11 >
                    // 10 re-enables prompts. When no time is stored, the default equals now, so
                    // nothing changes and update_initial keeps its own default of true.
                    if (currentDate.getYear() > settingDate.getYear() || currentDate.getMonth() > settingDate.getMonth() || currentDate.getDate() > settingDate.getDate()) {
                        Preferences.getInstance().save("update_initial", String.valueOf(true));
                    }
                    // The flag is false only after a decline on the current day, so automatic
                    // checks end here until the date moves on.
                    if (!Boolean.valueOf(Preferences.getInstance().getDefault("update_initial", String.valueOf(true)))) {
                        return;
                    }
                }
                final RemoteStableVersion.Partner result = ServiceManager.getUpdateService().checkVersionSync(json);
                final CustomDialog.Builder builder = new CustomDialog.Builder(context);
                if (result != null) {
                    // Skip versions the user chose to ignore
                    if (!fromSetting && result.remoteVersionCode <= Integer.valueOf(Preferences.getInstance().getDefault("update_versioncode", String.valueOf(Application.getInstance().getVersionCode())))) {
                        return;
                    }
                    // Not cancelable, so the dialog can only be left through its buttons.
                    builder.setCancelable(false);
                    LinearLayout fLayout = new LinearLayout(context);
                    fLayout.setOrientation(LinearLayout.VERTICAL);
                    ScrollView sv = new ScrollView(context);
                    ViewGroup.LayoutParams layoutParamSv = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    sv.setLayoutParams(layoutParamSv);
                    TextView tv = new TextView(context);
                    // Turns literal backslash-n sequences in the description into real line
                    // breaks.
                    tv.setText(result.description.replace("\\n", "\n"));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv.setTextColor(context.getResources().getColor(R.color.deep_gray));
                    tv.setPadding(10, 10, 10, 10);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    tv.setLayoutParams(layoutParams);
                    sv.addView(tv);
                    fLayout.addView(sv);
                    final CheckBox skipVersionBox = new CheckBox(context);
                    skipVersionBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    skipVersionBox.setText(context.getResources().getString(R.string.update_after));
                    skipVersionBox.setTextColor(context.getResources().getColor(R.color.black));
                    fLayout.addView(skipVersionBox);
                    // Hiding the box keeps it unchecked, so manual checks and mandatory updates
                    // never save a skipped version.
                    if (fromSetting || result.mustUpdate) {
                        skipVersionBox.setVisibility(View.GONE);
                    }
                    builder.setContentView(fLayout);
                    builder.setRightButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Passes notification layout and view ids, icons, status strings and
                            // this activity's class to the update service to start the download.
                            ServiceManager.getUpdateService().preDownload(context, R.layout.download_notification, R.id.down_pb, R.id.down_tv, R.id.down_img, R.drawable.launcher, context.getString(R.string.update_failure), context.getString(R.string.update_success), context.getString(R.string.downloading), R.drawable.launcher, context.getClass());
                            // A mandatory update closes the current activity after the download is
                            // started.
                            if (result.mustUpdate) {
                                context.finish();
                            }
                        }
                    });
                    builder.setLeftButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (!fromSetting && !result.mustUpdate) {
                                Preferences.getInstance().save("update_initial", String.valueOf(false));
                                Preferences.getInstance().save("update_initial_time", String.valueOf(System.currentTimeMillis()));
                            }
                            if (skipVersionBox.isChecked()) {
                                Preferences.getInstance().save("update_versioncode", String.valueOf(result.remoteVersionCode));
                            }
                            if (result.mustUpdate) {
                                context.finish();
                            }
                        }
                    });
                    // Same handling as the left button, so both ways out of the dialog update
                    // preferences identically.
                    builder.setCancelButtonListener(new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (!fromSetting && !result.mustUpdate) {
                                Preferences.getInstance().save("update_initial", String.valueOf(false));
                                Preferences.getInstance().save("update_initial_time", String.valueOf(System.currentTimeMillis()));
                            }
                            if (skipVersionBox.isChecked()) {
                                Preferences.getInstance().save("update_versioncode", String.valueOf(result.remoteVersionCode));
                            }
                            if (result.mustUpdate) {
                                context.finish();
                            }
                        }
                    });
                }
                // Dialog display must happen on the UI thread; when there is no update and the
                // check was automatic, nothing is shown.
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (result != null) {
                                builder.create().show();
                            } else if (fromSetting) {
                                Hui800Utils.showToast(context, R.string.no_new_version);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Loads the remote config; sendBroadcast matters only on the non-settings path, and a settings
     * call goes straight on to the update check.
     */
    public static void initAdvertise(final Activity context, final boolean isFromSetting, boolean sendBroadcast) {
        if (isFromSetting) {
            Hui800Utils.showToast(Hui800Application.instance, R.string.updateing);
        }
        ParamBuilder param = new ParamBuilder();
        param.append("product", Config.CLIENT_TAG);
        param.append("platform", "android");
        param.append("trackid", Config.PARTNER_ID);
        // Logs the full GET URL built from the same parameters used for the request.
        LogUtil.d(ParamBuilder.parseGetUrl("https://m.api.deals.example/api/checkconfig", param.getParamList()));
        DataRequest.create("http.get").setParams(ParamBuilder.parseGetUrl("https://m.api.deals.example/api/checkconfig", param.getParamList())).setConsumer(new IConsumer<String>() {
            public void onDataResponse(String data) {
                // An empty response is ignored on both paths, so a manual check then shows no
                // result toast at all.
                if (!TextUtils.isEmpty(data)) {
                    BannerAndConfig bannerAndConfig = new BannerAndConfig(data);
                    // The update JSON is stored on both paths, so a later automatic checkUpdate
                    // can read it from Settings.
                    Settings.sUpdateJsonObj = bannerAndConfig.softObject;
                    // Only the automatic path replaces the promotional data and may broadcast the
                    // advertise_receiver action to listeners.
                    if (!isFromSetting) {
                        Settings.sRecommend = bannerAndConfig.recommend;
                        Settings.sAdvertises = bannerAndConfig.advertises;
                        Settings.sBanners = bannerAndConfig.centerbanners;
                        Settings.sPromotions = bannerAndConfig.promotions;
                        Intent intent = new Intent();
                        intent.setAction("advertise_receiver");
                        if (sendBroadcast) {
                            Application.getInstance().sendBroadcast(intent);
                        }
                    } else {
                        // softObject may be null, in which case checkUpdate shows the failure
                        // toast because fromSetting is true here.
                        UpdateUtil.checkUpdate(context, Settings.sUpdateJsonObj, isFromSetting);
                    }
                }
            }

            // Network or request errors are reported only for manual checks; automatic loads fail
            // silently and keep the old Settings values.
            public void onDataError(String message, Throwable e) {
                if (isFromSetting) {
                    Hui800Utils.showToast(Hui800Application.instance, R.string.update_failed);
                }
            }
        }).setCacheDecision(null).renew();
    }
}
