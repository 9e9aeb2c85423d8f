/*
 * Shows the signed-in user's nickname and a score passed in the "userscore" extra, then loads the
 * score rules from a fixed URL and lists them. initView has to run before initData, because the
 * network callback writes into the rules layout and list found there. If the server answers with a
 * status other than 200 or with no rules, the whole rules section is hidden instead.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.IntegrationRulesAdapter;
import com.fenlezo.hui800.auth.Session;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.LinearListView;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.models.IntegrationRule;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;

import java.util.List;

/**
 * 我的积分页面
 */
public class IntegrationActivity extends BaseActivity implements View.OnClickListener {
    private BaseTitleBar mTitleBar;
    private TextView mNickNameTv;
    /**
     * Raw score text from the intent; it may be null or empty when the caller passes no score.
     */
    private String mScore;
    private TextView mScoreTv;                        //积分
    private LinearListView mListView;                     //积分规则ListView
    private IntegrationRulesAdapter mAdapter;                   //积分规则adapter
    private LinearLayout mIntegrationLayout;       //积分攻略（头部）

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_integration);

        initView();
        // Runs after initView because the response callback uses mIntegrationLayout and mListView.
        initData();
        registerListener();

    }

    private void initView() {
        //链接组件
        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_integration_title_bar);
        mTitleBar.setTitleName("我的积分");
        mTitleBar.hiddleRightDivider();

        //获取传递过来的积分信息
        mScore = getIntent().getStringExtra("userscore");
        mNickNameTv = (TextView) findViewById(R.id.tv_nick_name_text);
        mScoreTv = (TextView) findViewById(R.id.tv_integration_count);
        // An empty or null user name is shown as an empty string.
        mNickNameTv.setText(TextUtils.isEmpty(Session.getLoginUser().userName) ? "" : Session.getLoginUser().userName);
        // A missing or empty score is displayed as "0".
        mScoreTv.setText(TextUtils.isEmpty(mScore) ? "0" : mScore);

        mIntegrationLayout = (LinearLayout) findViewById(R.id.llayout_integration_raiders);
        mListView = (LinearListView) findViewById(R.id.lv_integral_rule);

    }

    private void registerListener() {
        mTitleBar.getTitleLeftImg().setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view == mTitleBar.getTitleLeftImg()) {
            finish();
        }
    }


    private void initData() {
        String ruleUrl = "http://m.api.deals-portal.example/integral/rule?product=hui800";
        // Only logs the URL. The request below uses ruleUrl as it is.
        LogUtil.d("-----uRL--------" + ParamBuilder.parseGetUrl(ruleUrl, null));
        ServiceManager.getNetworkService().get(ruleUrl, new NetworkService.ICallback() {
            @Override
            public void onResponse(int statusCode, String result) {
                // Only a 200 response is parsed; any other status hides the rules section.
                if (statusCode == 200) {
                    List<IntegrationRule> ruleList = ModelParser.parseAsJSONObject(result, ModelParser.PARSE_INTEGRATION_RULE);
                    // A parsed list that is empty also hides the section, so the header never
                    // shows without rules beneath it.
                    if (Hui800Utils.isEmpty(ruleList)) {
                        mIntegrationLayout.setVisibility(View.GONE);
                    } else {
                        // A new adapter is built for each successful response and attached through
                        // the list's own setMyAdapter.
                        mAdapter = new IntegrationRulesAdapter(IntegrationActivity.this);
                        mAdapter.setList(ruleList);
                        mListView.setMyAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    mIntegrationLayout.setVisibility(View.GONE);
                }
            }
        });
    }


    public static void invoke(Activity context, String score) {
        Intent intent = new Intent();
        // The score travels as a string extra under the same key that initView reads.
        intent.putExtra("userscore", score);
        intent.setClass(context, IntegrationActivity.class);
        context.startActivity(intent);
    }
}
