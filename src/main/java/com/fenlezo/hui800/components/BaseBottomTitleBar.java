/*
 * Inflates the bottom bar layout into itself and exposes its four text views through getters, so
 * the hosting screen sets their text and click handling. The bar adds no behaviour of its own.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.hui800.R;

/**
 * 底部title
 * 
 */
public class BaseBottomTitleBar extends LinearLayout {

    private TextView mDiscountTv;
    private TextView mPhotosTv;
    private TextView mShareTv;
    private TextView mCorrectErrorTv;

    public BaseBottomTitleBar(Context context) {
        super(context);
        init();
    }

    public BaseBottomTitleBar(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    private void init() {
        // The layout is attached to this view as parent before the lookups, which search the
        // inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.include_base_bottom_title_bar, this);
        mDiscountTv = (TextView) findViewById(R.id.tv_discount);
        mPhotosTv = (TextView) findViewById(R.id.tv_uplode_photos);
        mShareTv = (TextView) findViewById(R.id.tv_shares);
        mCorrectErrorTv = (TextView) findViewById(R.id.tv_error);
    }

    public TextView getDiscountTv() {
        return mDiscountTv;
    }

    public TextView getPhotosTv() {
        return mPhotosTv;
    }

    public TextView getShareTv() {
        return mShareTv;
    }

    public TextView getCorrectErrorTv() {
        return mCorrectErrorTv;
    }

}
