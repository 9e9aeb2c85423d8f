/*
 * Shows the user's favorited shops from FavoriteShopTable and rebuilds the list on every onResume,
 * so changes made on other screens show up on return. The title's right text toggles an edit mode
 * in the adapter. In edit mode, row taps are ignored and each row's cancel button removes that
 * shop and reloads. With no favorites, the edit button is hidden and a toast tells the user the
 * list is empty.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.FavoriteShopAdapter;
import com.fenlezo.hui800.beans.FavoriteShopTable;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.util.List;

public class FavoriteShopListActivity extends BaseActivity implements View.OnClickListener {

    private BaseTitleBar mTitleBar;
    private ListView mListView;
    private FavoriteShopAdapter mAdapter;
    /**
     * Shared by the title toggle, the adapter's edit status and the row click listener, which
     * opens details only when this is false.
     */
    private boolean isEditState = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_favorite_shop);
        initComponent();
        setTitle();
        setListeners();

    }

    /**
     * Reloading here, not in onCreate, also picks up favorites that were removed from a detail
     * screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        List<Shop> shopList = FavoriteShopTable.getInstance().getShopList();
        mAdapter.setList(shopList);
        mAdapter.notifyDataSetChanged();
        // An empty list hides the edit toggle, so editing can't start on nothing. The toast
        // repeats on each resume while the list stays empty.
        if (shopList.size() == 0) {
            mTitleBar.getTitleRightText().setVisibility(View.GONE);
            Hui800Utils.showToast(this, "您未关注商户!");
        } else {
            mTitleBar.getTitleRightText().setVisibility(View.VISIBLE);
        }
    }

    private void initComponent() {
        mTitleBar = (BaseTitleBar) findViewById(R.id.v_favor_shop_title);
        mListView = (ListView) findViewById(R.id.lv_favor_shop);
        mAdapter = new FavoriteShopAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    private void setTitle() {
        mTitleBar.setTitleName("我关注的商户");
        mTitleBar.setTitleRightName("编辑");
        mTitleBar.setTitleLeftImg(R.drawable.ic_back);
        mTitleBar.hiddleRightDivider();
    }

    private void setListeners() {
        mTitleBar.setBackListener(this);
        mTitleBar.setTitleRightTextListener(this);
        mListView.setOnItemClickListener(new ShopItemOnClickListener());
        mAdapter.setCancelCollectListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter tags each cancel button with its Shop, and the removal uses that
                // shop's id. A reload then redraws the list without it.
                Shop shop = (Shop) v.getTag();
                if (shop != null) {
                    FavoriteShopTable.getInstance().cancelCollect(shop.id);
                    initData();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.getTitleLeftImg()) {
            finish();
        } else if (v == mTitleBar.getTitleRightText()) {
            // Flips the mode and swaps the label between edit and done. notifyDataSetChanged
            // redraws the rows so the cancel buttons appear or disappear.
            if (isEditState) {
                isEditState = false;
                mTitleBar.setTitleRightName("编辑");
            } else {
                isEditState = true;
                mTitleBar.setTitleRightName("完成");
            }
            mAdapter.setEditStatus(isEditState);
            mAdapter.notifyDataSetChanged();
        }
    }

    public static void invoke(Activity activity) {
        Intent intent = new Intent(activity, FavoriteShopListActivity.class);
        activity.startActivity(intent);
    }


    class ShopItemOnClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!isEditState) {
                Shop shop = (Shop) mAdapter.getList().get(position);
                // A shop with ismall equal to 1 opens the market detail screen, and any other shop
                // opens the shop detail screen.
                if (shop.ismall == 1) {
                    MarketDetailActivity.invoke(FavoriteShopListActivity.this, shop);
                } else {
                    ShopDetailActivity.invoke(FavoriteShopListActivity.this, shop, null);
                }
            }
        }
    }


}
