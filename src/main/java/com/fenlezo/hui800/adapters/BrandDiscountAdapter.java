/*
 * Renders a brand's discount summary row. It shows the logo by URL through RemoteImageView, the
 * discount count and name, and four badge icons that each appear only when their count is
 * positive. It also shows a two-colour line with the number of shops, the category, and a ranking
 * line. Views are inflated once per row and cached in a ViewHolder tag, then rebound on each call.
 * Item ids are simply row positions.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.RemoteImageView;
import com.fenlezo.hui800.models.Brand;
import com.fenlezo.hui800.utils.Hui800Utils;

/**
 * 品牌的优惠list
 *
 */

public class BrandDiscountAdapter extends
        AbstractListAdapter<Brand> {

    public BrandDiscountAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        final Brand brand;
        // The reuse path depends on the tag set below when this method inflated the row earlier.
        if (convertView != null) {
            mHolder = (ViewHolder) convertView.getTag();
        } else {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.list_item_brand, null);
            mHolder.mBrandLogo = (RemoteImageView) convertView
                    .findViewById(R.id.img_brand_logo);
            mHolder.mDiscountCount = (TextView) convertView
                    .findViewById(R.id.tv_discount_count);
            mHolder.mBrandName = (TextView) convertView
                    .findViewById(R.id.tv_brand_name);

            mHolder.mQuanView = (ImageView) convertView
                    .findViewById(R.id.img_brand_quan);
            mHolder.mHuoView = (ImageView) convertView
                    .findViewById(R.id.img_brand_huo);
            mHolder.mTuanView = (ImageView) convertView
                    .findViewById(R.id.img_brand_tuan);
            mHolder.mXinView = (ImageView) convertView
                    .findViewById(R.id.img_brand_xin);
            mHolder.mShops = (TextView) convertView
                    .findViewById(R.id.tv_contain_brand_shops_count);
            mHolder.mClass = (TextView) convertView
                    .findViewById(R.id.tv_brand_class);

            mHolder.mContent = (TextView) convertView
                    .findViewById(R.id.tv_brand_content);
            convertView.setTag(mHolder);
        }
        // Binding runs only when Hui800Utils.isEmpty reports the list as non-empty; otherwise the
        // row is returned without new data.
        if (!Hui800Utils.isEmpty(getList())) {
            brand = getList().get(position);
            mHolder.mBrandLogo.setImageUrl(brand.logo);
            mHolder.mDiscountCount.setText("优惠数:" + brand.discountCount);
            mHolder.mBrandName.setText(brand.name);

            // Each badge is set in both branches because rows are reused. A count of zero or below
            // hides the badge with GONE, so it takes no space in the layout.
            if (brand.quanCount > 0) {
                mHolder.mQuanView.setVisibility(View.VISIBLE);
            } else {
                mHolder.mQuanView.setVisibility(View.GONE);
            }

            if (brand.huoCount > 0) {
                mHolder.mHuoView.setVisibility(View.VISIBLE);
            } else {
                mHolder.mHuoView.setVisibility(View.GONE);
            }

            if (brand.tuanCount > 0) {
                mHolder.mTuanView.setVisibility(View.VISIBLE);
            } else {
                mHolder.mTuanView.setVisibility(View.GONE);
            }

            if (brand.xinCount > 0) {
                mHolder.mXinView.setVisibility(View.VISIBLE);
            } else {
                mHolder.mXinView.setVisibility(View.GONE);
            }

            // The text is the label string, then the branch count, then 家. For example, with 12
            // branches the label is followed by "12家". The first span colours the label deep gray
            // over [0, label length). The second colours the rest red, from the label length to
            // the end, which covers the number and 家.
            String containShop = mContext
                    .getString(R.string.brand_contained_shops);
            SpannableString spanText = new SpannableString(containShop
                    + brand.branches + "家");
            spanText.setSpan(new ForegroundColorSpan(mContext.getResources()
                            .getColor(R.color.deep_gray)), 0, containShop.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(mContext.getResources()
                            .getColor(R.color.red)), containShop.length(), spanText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mHolder.mShops.setText(spanText);

            mHolder.mClass.setText("分类:" + brand.category);

            //品牌排名
            if (brand.commendRank == 0) {
                mHolder.mContent.setText("暂无排名");
            } else {
                mHolder.mContent.setVisibility(View.VISIBLE);
                mHolder.mContent.setText(brand.commendReason + "第" + brand.commendRank);
            }
        }
        return convertView;
    }

    /**
     * Returns the row position, not an id taken from the brand.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the ten views found once per inflated row.
     */
    class ViewHolder {
        RemoteImageView mBrandLogo;
        TextView mDiscountCount;
        TextView mBrandName;

        ImageView mQuanView;
        ImageView mHuoView;
        ImageView mTuanView;
        ImageView mXinView;
        TextView mShops;
        TextView mClass;
        TextView mContent;
    }
}
