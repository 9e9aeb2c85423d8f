/*
 * Header for a brand page that fills a RichTextImageLayout and two text lines from a Brand, in one
 * of two modes. setDiscountValue shows the branch count and the discount count. setOtherShopsValue
 * reuses the first line for the discount count in red and the second for the telephone number with
 * a phone icon, hiding that line when there is no number. A null brand leaves every view
 * unchanged.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.Brand;

public class BrandDetailHeadView extends RelativeLayout {

	/**
	 * Kept for inflating the layout and for loading the phone icon in setOtherShopsValue.
	 */
	private Context mContext;

	public BrandDetailHeadView(Context context) {
		this(context, null);
	}

	public BrandDetailHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private TextView mShopCount;
	private TextView mDiscountCount;
	private RichTextImageLayout mRichTextView;
	private int contentHeight;

	private void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.include_brand_detail_head_view, this, true);
		mShopCount = (TextView) view.findViewById(R.id.tv_brand_detail_shop_count);
		mDiscountCount = (TextView) view.findViewById(R.id.tv_brand_detail_discount_count);
		mRichTextView = (RichTextImageLayout) view.findViewById(R.id.rv_logo_describe);
	}

	public void setDiscountValue(Brand brand) {
		if (brand != null) {
			mRichTextView.setValue(brand);
			
			mShopCount.setText("包含此品牌的商场:" + brand.branches);
			mDiscountCount.setText("当前优惠数:" + brand.discountCount);
		}
		
	}

	public void setOtherShopsValue(Brand brand) {
		if (brand != null) {
			mRichTextView.setValue(brand);
			
			// For a brand with discountCount 5 this reads 当前共有5条优惠; the red colour stays if
			// setDiscountValue is called afterwards.
			mShopCount.setText("当前共有" + brand.discountCount + "条优惠");
			mShopCount.setTextColor(Color.RED);
			if (!TextUtils.isEmpty(brand.telPhone)) {
				mDiscountCount.setText(":" + brand.telPhone);
				mDiscountCount.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_phone), null, null, null);
			}else {
				mDiscountCount.setVisibility(View.GONE);
			}
		}
	}
}
