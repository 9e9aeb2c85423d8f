/*
 * Shows a brand's details in a dialog: logo, name, category, deal counts, rank and a badge for
 * each kind of deal. It also offers links to the brand detail page and, when a shop was given, to
 * that shop's deals. getInstance stores the Brand and Shop in the fragment arguments, and onCreate
 * reads them back. onCreateView then inflates the layout, binds the views, attaches this fragment
 * as click listener and fills in the values, in that order, because setVaule needs the bound
 * views. Each link opens an activity and then dismisses the dialog.
 */
package com.fenlezo.hui800.components;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.activities.BrandDiscountDetailActivity;
import com.fenlezo.hui800.activities.MallDealsActivity;
import com.fenlezo.hui800.models.Brand;
import com.fenlezo.hui800.models.Shop;

/**
 * 热门品牌的弹出对话框
 */
public class HotBrandDialogView extends DialogFragment implements View.OnClickListener {

    private Brand mBrand;
    private Shop mShop;

    private ImageView cancel;
    private RemoteImageView logo;

    private TextView shops, category, topRank, brandName, discountCount, seeBrandDetail,
    		seeCurrentMarketCoupon, currentDiscountCount;
    private ImageView quanView,tuanView,xinView,huoView;

    /**
     * 创建一个对话框
     * 
     * @param shop 查看当前商家的品牌信息时传入该参数
     */
    public static HotBrandDialogView getInstance(Brand brand,Shop shop) {
        HotBrandDialogView instance = new HotBrandDialogView();
        Bundle bundle = new Bundle();
        bundle.putParcelable("brand", brand);
        bundle.putParcelable("shop", shop);
        // Passing data through arguments rather than fields lets the system restore it when it
        // recreates the fragment; shop may be null here.
        instance.setArguments(bundle);

        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mBrand = bundle.getParcelable("brand");
            mShop = bundle.getParcelable("shop");
        }
        // setStyle takes effect only before the dialog is created, which is why it runs in
        // onCreate rather than in onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.include_hot_brand_dialog, container, false);
        init(v);
        setListeners();
        setVaule();
        return v;
    }

    private void init(View v) {
        cancel = (ImageView) v.findViewById(R.id.img_hot_brand_cancel);
        logo = (RemoteImageView) v.findViewById(R.id.img_brand_dialog_logo);
        discountCount = (TextView) v.findViewById(R.id.tv_brand_dialog_discount_count);
        currentDiscountCount = (TextView) v.findViewById(R.id.tv_brand_dialog_current_discount_count);
        quanView = (ImageView) v.findViewById(R.id.img_brand_dialog_quan);
        huoView = (ImageView) v.findViewById(R.id.img_brand_dialog_huo);
        tuanView = (ImageView) v.findViewById(R.id.img_brand_dialog_tuan);
        xinView = (ImageView) v.findViewById(R.id.img_brand_dialog_xin);

        brandName = (TextView) v.findViewById(R.id.tv_brand_dialog_brand_name);
        shops = (TextView) v.findViewById(R.id.tv_brand_dialog_shops_count);
        category = (TextView) v.findViewById(R.id.tv_brand_dialog_category);
        topRank = (TextView) v.findViewById(R.id.tv_brand_dialog_content);
        seeBrandDetail = (TextView) v.findViewById(R.id.tv_go_brand_detail);
        seeCurrentMarketCoupon = (TextView) v.findViewById(R.id.tv_go_shop_coupon);
    }

    private void setListeners() {
        cancel.setOnClickListener(this);
        seeBrandDetail.setOnClickListener(this);
        seeCurrentMarketCoupon.setOnClickListener(this);
    }

    private void setVaule() {
        // The current mall's coupons can only be opened from a mall, so without a shop the entry
        // is hidden.
        seeCurrentMarketCoupon.setVisibility(mShop == null ? View.GONE : View.VISIBLE);
        // Without a brand, only the visibility of the coupon entry is set, and the other views
        // keep their layout values.
        if (mBrand != null) {
            logo.setImageUrl(mBrand.logo);
            brandName.setText(mBrand.name);
            category.setText("分类:" + mBrand.category);
            // Html.fromHtml renders the font tags, so each count shows in red after its label.
            currentDiscountCount.setText(Html.fromHtml("当前商场优惠数：<font color='#ff0000'>" + mBrand.mallTotalDeals+"</font>"));
            discountCount.setText(Html.fromHtml("该品牌全城总优惠数：<font color='#ff0000'>" + mBrand.discountCount+"</font>"));
            shops.setText(Html.fromHtml(getString(R.string.brand_contained_shops) + "<font color='#ff0000'>" + mBrand.branches + "家"+"</font>"));
            // A rank of 0 shows 暂无排名. Otherwise the reason and the rank are joined, e.g. reason R
            // and rank 3 give R第3.
            if (mBrand.commendRank == 0) {
                topRank.setText("暂无排名");
            } else {
                topRank.setText(mBrand.commendReason + "第" + mBrand.commendRank);
            }
            // Each of the four badges is shown only for a positive count; any other count hides it
            // with GONE so the remaining badges close up.
            if(mBrand.quanCount>0){
                quanView.setVisibility(View.VISIBLE);
            }else{
                quanView.setVisibility(View.GONE);
            }
            
            if(mBrand.huoCount>0){
                huoView.setVisibility(View.VISIBLE);
            }else{
                huoView.setVisibility(View.GONE);
            }
            
            if(mBrand.tuanCount>0){
                tuanView.setVisibility(View.VISIBLE);
            }else{
                tuanView.setVisibility(View.GONE);
            }
            
            if(mBrand.xinCount>0){
                xinView.setVisibility(View.VISIBLE);
            }else{
                xinView.setVisibility(View.GONE);
            }
            
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_hot_brand_cancel:// 关闭该对话框
                dismiss();
                break;
            case R.id.tv_go_shop_coupon:// 查看当前商家的优惠券
            	// mShop is dereferenced without a check; this branch is reachable only because
            	// setVaule hides the entry when mShop is null.
            	MallDealsActivity.invoke(getActivity(), mShop.name, mShop, String.valueOf(mBrand.id), true);
                dismiss();
                break;
            case R.id.tv_go_brand_detail:// 查看品牌属性页面
                BrandDiscountDetailActivity.invoke(getActivity(), mBrand);
                dismiss();
                break;
        }
    }

}
