/*
 * Displays a shop's opening hours, transport route and other notes, all passed as string extras by
 * invoke. onCreate looks up the views, sets up the title bar, attaches the back handler and then
 * fills in the text from the intent. When all three strings are empty, every section shows the
 * same placeholder text. Otherwise each empty section's row is hidden and each non-empty section
 * shows its text.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.BaseTitleBar;

/**
 * 交通和营业时间及其他
 * 
 */
public class RouteInfoActivity extends Activity implements View.OnClickListener {

    private TextView mOpenTimeTv;
    private TextView mRouteInfoTv;
    private TextView mOtherInfoTv;
    private LinearLayout mOpenTimeLlayout;
    private LinearLayout mRouteInfoLlayout;
    private LinearLayout mOtherLlayout;

    private BaseTitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_route_info);
        // initWidget must run first, because initView, registerListener and showInfos all use the
        // views it looks up.
        initWidget();
        initView();
        registerListener();
        showInfos();
    }

    private void initWidget() {
        mOpenTimeTv = (TextView) findViewById(R.id.tv_route_time);
        mRouteInfoTv = (TextView) findViewById(R.id.tv_route_traffic);
        mOtherInfoTv = (TextView) findViewById(R.id.tv_route_other);
        mOpenTimeLlayout = (LinearLayout) findViewById(R.id.llayout_route_time);
        mRouteInfoLlayout = (LinearLayout) findViewById(R.id.llayout_route_traffic);
        mOtherLlayout = (LinearLayout) findViewById(R.id.llayout_otherinfo);
        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_route_title_bar);
    }

    private void registerListener() {
        mTitleBar.getTitleLeftImg().setOnClickListener(this);

    }

    private void initView() {
        mTitleBar.setTitleName("交通营业时间及其他");
        mTitleBar.setTitleLeftImg(R.drawable.ic_back);
        mTitleBar.hiddleRightDivider();
        mTitleBar.hiddeRightImg();
    }

    private void showInfos() {
        Intent intent = getIntent();
        String openTime = intent
                .getStringExtra("opentime");
        String routeInfo = intent.getStringExtra("route");
        String otherInfo = intent.getStringExtra("other");

        // The placeholder is used only when all three are empty, so the screen is never blank; for
        // example, with only a route given, the time and other rows are GONE and the route row
        // shows its text.
        if (TextUtils.isEmpty(openTime) && TextUtils.isEmpty(routeInfo)
                && TextUtils.isEmpty(otherInfo)) {
            mOpenTimeTv.setText("暂无");
            mRouteInfoTv.setText("暂无");
            mOtherInfoTv.setText("暂无");
        } else {
            if (TextUtils.isEmpty(openTime)) {
                mOpenTimeLlayout.setVisibility(View.GONE);
            } else {
                mOpenTimeTv.setText(openTime);
            }

            if (TextUtils.isEmpty(routeInfo)) {
                mRouteInfoLlayout.setVisibility(View.GONE);
            } else {
                mRouteInfoTv.setText(routeInfo);
            }

            if (TextUtils.isEmpty(otherInfo)) {
                mOtherLlayout.setVisibility(View.GONE);
            } else {
                mOtherInfoTv.setText(otherInfo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.getTitleLeftImg()) {
            finish();
        }
    }

    /**
     * These extra keys must match the ones read in showInfos; a null argument arrives as a missing
     * extra and is treated like an empty string.
     */
    public static void invoke(Activity activity, String opentime, String route,
            String other) {
        Intent intent = new Intent(activity, RouteInfoActivity.class);
        intent.putExtra("opentime", opentime);
        intent.putExtra("route", route);
        intent.putExtra("other", other);
        activity.startActivity(intent);
    }
}
