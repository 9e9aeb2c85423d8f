/*
 * Shows a list of recommended apps from a fixed JSON endpoint, showing a cached copy first when
 * one exists. loadRecoms builds one DataRequest whose cache consumer and network consumer both
 * parse the text with PARSE_RECOMS and replace the list adapter. The isCacheLoad flag, which these
 * callbacks share, records whether a list is already on screen. It decides whether an empty
 * network result or an error may change that list. The right title button opens settings only when
 * the "is_recomend_from" extra says the screen was opened from the main screen.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.ICachedDataConsumer;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.RecomAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.models.ApkInfo;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用推荐界面
 * 
 */
public class RecomendActivity extends  BaseActivity implements
        View.OnClickListener {
    private BaseTitleBar mTitleBar;
    private ListView mRecomListView;
    private RecomAdapter mRecomAdapter;
    private ArrayList<ResolveInfo> mShareApps; // 分享应用
    /**
     * Set true once non-empty cached text was shown or a network list was applied; onDataResponse
     * and onDataError read it to decide whether to touch the list.
     */
    private boolean isCacheLoad;
    /**
     * False when the extra is absent; only onClick reads it, to choose what the right title button
     * does.
     */
    private boolean isFromMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_recom_list);
        mRecomListView = (ListView) findViewById(R.id.list_recom);
        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_recom_title_bar);
        isFromMain = getIntent().getBooleanExtra("is_recomend_from",
                false);
        initView();
        registerListener();
        // The first load passes false, so the request goes through submit rather than renew.
        loadRecoms(false);
    }

    private void registerListener() {
        mTitleBar.getTitleLeftImg().setOnClickListener(this);
        mTitleBar.getTitleRightImg().setOnClickListener(this);
    }

    private void initView() {
        mTitleBar.setTitleName("应用推荐");
        mTitleBar.setTitleLeftImg(R.drawable.ic_back);
        mTitleBar.setTitleRightImg(R.drawable.ic_setting_normal);

    }

    private void loadRecoms(boolean isRenew) {

        LogUtil.d("---------- request url --------- "
                + ParamBuilder.parseGetUrl("http://m.api.deals-app.example/media/recommend/app/android.json", null));
        DataRequest dataRequest = DataRequest
                .create("http.get")
                .setParams(
                        ParamBuilder.parseGetUrl("http://m.api.deals-app.example/media/recommend/app/android.json", null))
                .setCachedDataConsumer(new ICachedDataConsumer<String>() {

                    @Override
                    public void onCachedDataLoaded(String data) {
                        // Empty or null cached text leaves the list alone and clears the flag, so
                        // a later network result is applied only if it is non-empty.
                        if (!TextUtils.isEmpty(data)) {
                            isCacheLoad = true;
                            List<ApkInfo> apps = ModelParser.parseAsJSONObject(
                                    data, ModelParser.PARSE_RECOMS);
                            mRecomAdapter = new RecomAdapter(RecomendActivity.this,
                                    apps);
                            mRecomListView.setAdapter(mRecomAdapter);
                        } else {
                            isCacheLoad = false;
                        }
                    }
                }).setConsumer(new IConsumer<String>() {

                    @Override
                    public void onDataResponse(String data) {
                        List<ApkInfo> apps = ModelParser.parseAsJSONObject(
                                data, ModelParser.PARSE_RECOMS);
                        // The network list replaces the adapter when it is non-empty, or when a
                        // list is already showing; for example, a cache hit followed by an empty
                        // response swaps in the empty result. After that the flag stays true.
                        if (!Hui800Utils.isEmpty(apps) || isCacheLoad) {
                            mRecomAdapter = new RecomAdapter(RecomendActivity.this,
                                    apps);
                            mRecomListView.setAdapter(mRecomAdapter);
                            isCacheLoad = true;
                        }

                    }

                    @Override
                    public void onDataError(String message, Throwable throwable) {
                        // After an error the adapter is released and redrawn only when nothing was
                        // shown from the cache; a list loaded from the cache stays on screen.
                        if (!isCacheLoad) {
                            if (mRecomAdapter != null) {
                                mRecomAdapter.release();
                                mRecomAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                });
        if (isRenew) {
            dataRequest.setCacheDecision(null).renew();
        } else {
            dataRequest.submit();
        }

    }

    /**
     * The extra key here must match the one read in onCreate; passing false makes the right button
     * behave like back.
     */
    public static void invoke(Activity activity, boolean isFromMain) {
        Intent intent = new Intent(activity, RecomendActivity.class);
        intent.putExtra("is_recomend_from", isFromMain);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.getTitleLeftImg()) {
            this.finish();
        } else if (v == mTitleBar.getTitleRightImg()) {
            // Opened from the main screen, the right button opens settings; otherwise it just
            // closes the screen, the same as the back image.
            if (isFromMain) {
                SettingsActivity.invoke(this);
            } else {
                this.finish();
            }
        }
    }
}
