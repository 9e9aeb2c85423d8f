/*
 * Lists the comments of one shop passed in the intent, paging them through the request and footer
 * view inherited from PageBaseActivity. Every onResume rebuilds the adapter and footer and reloads
 * from the shop's comment-list URL, so the list refreshes after returning from
 * PostCommentActivity. The base class passes each response body to parseResponse, then hands the
 * loaded comments and the current page to handleResponse, which updates the footer state and the
 * count label.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.CommentAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.ListFooterView;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.util.List;

public class CommentListActivity extends PageBaseActivity implements View.OnClickListener {

    private BaseTitleBar mTitleBar;
    private ListView mListView;
    private CommentAdapter mAdapter;
    /**
     * Shows the shop's totalComments at first, then the number of loaded comments after each
     * response.
     */
    private TextView mCommentCount;
    // 当前商户
    private Shop mShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_comment_list);
        // Read under the "shop" key that invoke writes; mShop supplies the count, the URL and the
        // id for the post-comment screen.
        mShop = getIntent().getParcelableExtra("shop");

        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_comment_title);
        mListView = (ListView) findViewById(R.id.lv_shop_comments);
        mCommentCount = (TextView) findViewById(R.id.tv_shop_comment_count);

        initView();
        registerListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initView() {
        mTitleBar.setTitleName("评价列表");
        mTitleBar.setTitleLeftImg(R.drawable.ic_back);
        mTitleBar.setTitleRightImg(R.drawable.ic_comment_post);
        mCommentCount.setText("(共" + mShop.totalComments + "条评价)");
    }

    private void registerListener() {
        mTitleBar.getTitleLeftImg().setOnClickListener(this);
        mTitleBar.getTitleRightImg().setOnClickListener(this);
    }

    /**
     * 装载评价信息
     */
    private void initData() {
        mAdapter = new CommentAdapter(this);
        // Any existing footer is removed before it is added, so repeated resumes keep exactly one
        // footer; it is added before setAdapter so the list wraps the new adapter with it.
        if (mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mListFooterView);
        }
        mListView.addFooterView(mListFooterView);

        mListView.setAdapter(mAdapter);

        // No extra parameters are added, so the URL carries only ParamBuilder's default list.
        ParamBuilder parambuilder = new ParamBuilder();
        mRequest.setPageResponseListener(mResponse);
        mRequest.setBaseUrl(ParamBuilder.parseGetUrl(ParamBuilder.getCommentListUrl(mShop.id),
                parambuilder.getParamList()));
        mRequest.setImmediateLoad(true);
        // The request is set to load at once, and reload restarts paging.
        mRequest.reload();
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.getTitleLeftImg()) {
            finish();
        } else if (v == mTitleBar.getTitleRightImg()) {
            // The title's right image opens the comment form for this shop.
            PostCommentActivity.invoke(this, mShop.id);
        }
    }

    @Override
    protected ListFooterView creatFooterView() {
        return new ListFooterView(this);
    }

    @Override
    protected List parseResponse(String cache) {
        // Parses the "comments" JSON array of the cached body into comment models.
        return ModelParser.parseAsJSONArray(cache, ModelParser.PARSE_COMMENT,
                "comments");
    }

    @Override
    protected void handleResponse(List all, List currentPage, int page,
            boolean isLastPage) {
        if (Hui800Utils.isEmpty(all)) {
            mListFooterView.setNoData();
        } else {
            // The footer state depends on the total loaded and on whether this is the last page:
            // e.g. 7 comments on the last page removes the footer, 23 on the last page calls
            // setLoadLastPage, and any other page calls setLoadFinish.
            if (all.size() < 10 && isLastPage) {
                mListView.removeFooterView(mListFooterView);
            } else if (all.size() >= 10 && isLastPage) {
                mListFooterView.setLoadLastPage();
            } else {
                mListFooterView.setLoadFinish();
            }
            // The label shows the loaded total, which can differ from shop.totalComments.
            mCommentCount.setText("(共" + all.size() + "条评价)");
            mAdapter.setList(all);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The shop goes in as a parcelable extra under "shop", the key onCreate reads.
     */
    public static void invoke(Activity context, Shop shop) {
        Intent intent = new Intent(context, CommentListActivity.class);
        intent.putExtra("shop", shop);
        context.startActivity(intent);
    }
}
