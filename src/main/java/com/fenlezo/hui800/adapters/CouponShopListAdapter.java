/*
 * Lists shops with name, address and phone. A non-empty address opens SingleShopMapActivity for
 * that one shop, passing the latitude and longitude stored on Hui800Application. A non-empty phone
 * number starts a call through Hui800Utils.phoneCall. An empty address or phone shows 暂无 and
 * removes the click listener. The list is kept by reference from the constructor.
 */
package com.fenlezo.hui800.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.activities.SingleShopMapActivity;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.util.ArrayList;

/**
 * 店铺列表
 *
 */
public class CouponShopListAdapter extends BaseAdapter {

    /**
     * Typed as Activity because it is handed to SingleShopMapActivity.invoke and
     * Hui800Utils.phoneCall.
     */
    private Activity mContext;
    private ArrayList<Shop> mShopList;

    public CouponShopListAdapter(Activity context, ArrayList<Shop> shopList) {
        mContext = context;
        mShopList = shopList;
    }

    @Override
    public int getCount() {
        // A list that Hui800Utils.isEmpty reports as empty gives zero rows. getItem and getView
        // then get no calls, because the list view asks only for positions below the count.
        return Hui800Utils.isEmpty(mShopList) ? 0 : mShopList.size();
    }

    @Override
    public Object getItem(int position) {
        return mShopList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.list_item_shops,
                    null);
            viewHolder.shopName = (TextView) convertView
                    .findViewById(R.id.tv_item_shop_name);
            viewHolder.shopAdress = (TextView) convertView
                    .findViewById(R.id.tv_item_shop_address);
            viewHolder.shopPhone = (TextView) convertView
                    .findViewById(R.id.tv_item_shop_phone);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listeners created below capture this row's shop.
        final Shop shop = mShopList.get(position);
        viewHolder.shopName.setText(shop.name);
        // Both branches set the listener because rows are reused. Otherwise an empty address could
        // keep the listener of the shop the row showed before and open that shop's map.
        if (TextUtils.isEmpty(shop.address)) {
            viewHolder.shopAdress.setText("暂无");
            //清除点击监听
            viewHolder.shopAdress.setOnClickListener(null);
        } else {
            //设置点击监听
            viewHolder.shopAdress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // invoke takes a list, so it gets a one-element list holding only this shop.
                    // Latitude and longitude are read when the user taps, not when the row is
                    // bound.
                    ArrayList<Shop> shopList = new ArrayList<>();
                    shopList.add(shop);
                    SingleShopMapActivity.invoke(mContext, shopList, Hui800Application.latitude,
                            Hui800Application.longitude);
                }
            });
            viewHolder.shopAdress.setText(shop.address);

        }
        if (TextUtils.isEmpty(shop.tel)) {
            viewHolder.shopPhone.setText("暂无");
            viewHolder.shopPhone.setOnClickListener(null);
        } else {

            viewHolder.shopPhone.setText(shop.tel);
            //设置点击监听
            viewHolder.shopPhone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener exists only for a non-empty tel. This check reads shop.tel
                    // again at tap time.
                    if (!TextUtils.isEmpty(shop.tel)) {
                        Hui800Utils.phoneCall(mContext, shop.tel);
                    }
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        private TextView shopName;
        private TextView shopAdress;
        private TextView shopPhone;

    }
}
