/*
 * Shows the splash layout while it starts a location lookup and initializes four lookup tables,
 * then moves to the next screen. A message on splashHandler ends the splash after SPLASH_TIME
 * milliseconds or at the first touch, whichever comes first. stopSplash picks the guide on first
 * run, the city picker when no city is saved, and otherwise the main screen, then finishes this
 * activity.
 */
package com.fenlezo.hui800.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.lbs.Address;
import com.fenlezo.hui800.AnalyticsInfo;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.beans.BankTable;
import com.fenlezo.hui800.beans.CategoryTable;
import com.fenlezo.hui800.beans.CityTable;
import com.fenlezo.hui800.beans.SearchBrandTable;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.PreferencesUtil;
import com.fenlezo.hui800.utils.UpdateUtil;

public class SplashActivity extends BaseActivity {

    private static final int SPLASH_STOP_MSG_ID = 1;
    /**
     * Splash length in milliseconds (3 seconds).
     */
    private static final int SPLASH_TIME = 3000;
    private Handler splashHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SPLASH_STOP_MSG_ID) {
                LogUtil.d("handle stop splash message");
                stopSplash();
                // Drops any pending delayed message, so a touch-triggered stop is not followed by
                // a second stopSplash when the timer fires.
                this.removeMessages(SPLASH_STOP_MSG_ID);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Analytics.setAnalyticsInfo(new AnalyticsInfo(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_splash);
        UpdateUtil.initAdvertise(null, false, true);
        // Queues the timed stop before the slower setup work below.
        splashHandler.sendEmptyMessageDelayed(SPLASH_STOP_MSG_ID, SPLASH_TIME);
        locateing();
        CityTable.getInstance().init();
		BankTable.getInstance().init();
		CategoryTable.getInstance().init();
		SearchBrandTable.getInstance().init();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.flush();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN ends the splash at once; other actions fall through to the default
            // handling.
            splashHandler.sendEmptyMessage(SPLASH_STOP_MSG_ID);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Empty body: Back is ignored, so the splash can only be left through stopSplash.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * On a response with a non-empty locality, stores latitude and longitude as strings and the
     * short address in static application fields. Errors are ignored and leave those fields
     * untouched.
     */
    private void locateing() {
        DataRequest.create("location.address").setConsumer(new IConsumer<Address>() {

            @Override
            public void onDataResponse(Address response) {
               if(response != null && !TextUtils.isEmpty(response.locality)){
            	   Hui800Application.latitude = String.valueOf(response.location.getLatitude());
            	   Hui800Application.longitude = String.valueOf(response.location.getLongitude());
            	   Hui800Application.address = response.short_address;
               }
            }

            @Override
            public void onDataError(String key, Throwable ex) {
            }
        }).renew();
    }

    private void stopSplash() {
        // A false result means first run: the guide is shown and the flag is saved so later
        // launches skip it.
        if (PreferencesUtil.hasGuideEnable()) {
            if (TextUtils.isEmpty(PreferencesUtil.getCurrentCityId())) {
                LocateActivity.invoke(this, true);
            } else {
                // Copies the saved city into Settings before the main screen opens.
                Settings.cityId = PreferencesUtil.getCurrentCityId();
                Settings.cityName = PreferencesUtil.getCurrentCityName();
                MainActivity.invoke(this);
            }
        } else {
            GuideActivity.invoke(this, true);
            PreferencesUtil.saveGuideEnable();
        }
        // The transition is set just before finish so it applies to the screen change.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }
}
