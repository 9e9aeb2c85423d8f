/*
 * Runs a full-screen swipe guide over five drawables found by name, "guide1" to "guide5". Tapping
 * the last page changes its image level and posts a delayed message, and the handler then calls
 * launchApp. launchApp closes the guide, first opening LocateActivity when the guide was started
 * as the splash guide and no current city is stored. In splash mode, pressing back shows the exit
 * dialog instead of closing the guide.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.SlideView;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.PreferencesUtil;

import java.util.ArrayList;

public class GuideActivity extends Activity {

	private static final int GUIDE_STOP_MSG_ID = 1;
	/**
	 * Delay in milliseconds between the tap on the last page and the guide closing.
	 */
	private static final int GUIDE_TIME = 600;

	private ArrayList<Integer> guideImageList = new ArrayList<Integer>();
    private boolean isSplashGuideing;

	private Handler guideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == GUIDE_STOP_MSG_ID) {
				LogUtil.d("handle stop guide message");
				launchApp();
				// Drops any further stop messages queued by repeated taps.
				removeMessages(GUIDE_STOP_MSG_ID);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.guide);

        // Set by invoke. It controls both the city check in launchApp and what the back key does.
        isSplashGuideing = this.getIntent().getBooleanExtra("splash_guide", false);

		for (int i = 0; i < 5; i++) {
			// getIdentifier returns 0 when a drawable with that name doesn't exist, and the 0 is
			// still added to the list.
			int imgId = getResources().getIdentifier("drawable/guide" + (i + 1), null, getPackageName());
			guideImageList.add(Integer.valueOf(imgId));
		}

		SlideView mySlider = (SlideView) findViewById(R.id.my_slider);
		GuideSlideAdapter mySlidAdapter = new GuideSlideAdapter();
		mySlider.setAdapterAndPosition(mySlidAdapter, 0);
	}

	private void launchApp() {
        // Both conditions must hold. A guide opened from elsewhere, or with a city already saved,
        // just closes.
        if (isSplashGuideing && TextUtils.isEmpty(PreferencesUtil.getCurrentCityId())) {
            Intent intent = new Intent(this, LocateActivity.class);
            intent.putExtra("is_first_launch", true);
            startActivity(intent);
        }

        // The transition is set before finish for the screen change that follows.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        finish();
    }

    public static void invoke(Activity activity, boolean isSplashGuide) {
        Intent intent = new Intent(activity, GuideActivity.class);
        intent.putExtra("splash_guide", isSplashGuide);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (isSplashGuideing) {
            Hui800Utils.showExitDialog(this);
        } else {
            super.onBackPressed();
        }
    }

    class GuideSlideAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return guideImageList.size();
		}

		@Override
		public Object getItem(int position) {
			return guideImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_item, null);
			}

			final ImageView endGuide = (ImageView) convertView;
			endGuide.setImageResource(guideImageList.get(position));
			// Views are recycled, so any listener from an earlier last page is cleared before the
			// check below attaches one again.
			endGuide.setOnClickListener(null);
			// Only the last guide page closes the guide on tap
			if (guideImageList.get(position) == getResources().getIdentifier("drawable/guide5", null, getPackageName())) {
				endGuide.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Switches the tapped image to level 1 before the delayed stop message
						// fires.
						endGuide.setImageLevel(1);
						guideHandler.sendEmptyMessageDelayed(GUIDE_STOP_MSG_ID, GUIDE_TIME);
					}
				});
			}

			return convertView;
		}

	}
}
