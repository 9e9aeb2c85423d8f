/*
 * Binds a Shop to a deal row showing a remote small picture, source site, shop name, distance,
 * deal title, sale and original price, and end date. Views are looked up once per inflated row and
 * kept in a ViewHolder stored in its tag.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.RemoteImageView;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.utils.Hui800Utils;

public class DealListAdapter extends AbstractListAdapter<Shop>{

    public DealListAdapter(Context context){
        super(context);
    }

    class ViewHolder{
        RemoteImageView mDealPic;
        TextView mDealSite;
        TextView mShopName;
        TextView mDistance;
        TextView mDealContent;
        TextView mPrice;
        TextView mOriPrice;
        TextView mEndTime;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent){
        ViewHolder holder = null;
        if(convertView != null){
            holder = (ViewHolder) convertView.getTag();
        }else {

            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_deal,null);

            holder = new ViewHolder();
            holder.mDealPic = (RemoteImageView) convertView.findViewById(R.id.img_item_deal_pic);
            holder.mDealSite = (TextView) convertView.findViewById(R.id.tv_item_deal_site_name);
            holder.mShopName = (TextView) convertView.findViewById(R.id.tv_item_deal_shop_name);
            holder.mDistance = (TextView) convertView.findViewById(R.id.tv_item_deal_distance);
            holder.mDealContent = (TextView) convertView.findViewById(R.id.tv_item_deal_content);
            holder.mPrice = (TextView) convertView.findViewById(R.id.tv_item_deal_price);
            holder.mOriPrice = (TextView) convertView.findViewById(R.id.tv_item_deal_origin_price);
            // The paint flags are applied once, when the row is inflated. A recycled row keeps
            // them, so they are not set again on later binds.
            Hui800Utils.setPaintFlags(holder.mOriPrice);
            holder.mEndTime = (TextView) convertView.findViewById(R.id.tv_item_deal_endtime);
            convertView.setTag(holder);
        }

        // With a null list the row is returned without being filled, showing either the inflated
        // layout or a recycled row's old values.
        if(getList()!=null){
            Shop shop = getList().get(position);

            holder.mDealPic.setImageUrl(shop.smallImg);
            holder.mDealSite.setText(shop.source);
            holder.mShopName.setText(shop.name);
            holder.mDistance.setText(Hui800Utils.conversionKilometer(shop.distance));
            holder.mDealContent.setText(shop.dealTitle);
            // Both prices go through Double.valueOf, so salePrice and originPrice must hold values
            // it accepts, or binding throws. The result is passed to intercept0ByDouble before the
            // currency sign is added.
            holder.mPrice.setText("￥" + Hui800Utils.intercept0ByDouble(Double.valueOf(shop.salePrice)));
            holder.mOriPrice.setText("￥" + Hui800Utils.intercept0ByDouble(Double.valueOf(shop.originPrice)));
            // The end date is passed through splitDate and shown after a validity label.
            holder.mEndTime.setText("有效期:" + Hui800Utils.splitDate(shop.dealEndTime));
        }



        return convertView;
    }

}
