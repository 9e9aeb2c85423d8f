/*
 * Fills grid cells with a brand's name and logo, loading the logo asynchronously through an
 * ImagePool owned by this adapter. Each bind first shows a placeholder and tags the ImageView with
 * the logo address. The pool's callback applies the drawable only while that tag still matches,
 * because the cell may have been reused for another brand in the meantime. release() empties the
 * item list held by the base class.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.Brand;

public class BrandAdapter extends AbstractListAdapter<Brand> {

    /**
     * One pool per adapter, shared by every getView call for its logo requests.
     */
    private ImagePool mImagePool = new ImagePool();

    public BrandAdapter(Context context) {
        super(context);
    }

    class ViewHolder {
        TextView brandName;
        ImageView brandLogo;
    }

    private View newView() {
        return View.inflate(mContext, R.layout.brand_gridview_item, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Brand brand = mList.get(position);
        if (convertView == null) {
            convertView = newView();
            holder = new ViewHolder();
            holder.brandName = (TextView) convertView.findViewById(R.id.brand_name);
            holder.brandLogo = (ImageView) convertView.findViewById(R.id.brand_logo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.brandName.setText(brand.name);
        final ImageView imageView = holder.brandLogo;
        // Resetting to the placeholder first stops a reused cell from showing the previous brand's
        // logo while the new one loads.
        imageView.setImageResource(R.drawable.img_default_m);
        // The tag names the picture this row waits for, so a late answer for its earlier item is dropped.
        imageView.setTag(brand.logo);
        // A null or empty logo sends no request, so the cell keeps the placeholder. This check
        // also keeps brand.logo non-null for the equals call in the callback.
        if (!TextUtils.isEmpty(brand.logo)) {
            mImagePool.requestImage(brand.logo, new ImagePool.ICallback() {
                @Override
                public void onImageResponse(Drawable d) {
                    if (brand.logo.equals(imageView.getTag())) {
                        imageView.setImageDrawable(d);
                    }
                }
            });

        }
        return convertView;
    }

    /**
     * Clears the list in place and skips the call when there is no list at all.
     */
    public void release() {
        if (mList != null)
            mList.clear();
    }
}
