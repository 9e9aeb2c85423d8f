/*
 * Shows uploaded shop pictures in a grid, one ImageView per item, taken from the Parcelable list
 * held by AbstractListAdapter. Each item is cast to UpLodePic and its sImg is fetched through this
 * adapter's own ImagePool; the URL stored in the view tag lets a late answer for a recycled cell
 * be ignored. release empties the list in place.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlezo.android.framework.util.ImagePool;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.UpLodePic;

public class UpLodePicAdapter extends AbstractListAdapter<Parcelable> {

    private ImagePool mImagePool;
    /**
     * Set to the constructor's context and used by newView to inflate cells.
     */
    private Context mContext;

    public UpLodePicAdapter(Context context) {
        super(context);
        this.mContext = context;
        mImagePool = new ImagePool();
    }

    private View newView() {
        return View.inflate(mContext, R.layout.layer_shop_img_gridview_item, null);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = newView();
            holder = new ViewHolder();
            holder.mUpLodeImg = (ImageView) view.findViewById(R.id.img_shop_display);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Every item in the list must be an UpLodePic, or this cast throws.
        UpLodePic upLodePic = (UpLodePic) mList.get(position);
        final ImageView imageView = holder.mUpLodeImg;
        imageView.setImageResource(R.drawable.img_default_m);
        // The tag names the picture this row waits for, so a late answer for its earlier item is dropped.
        imageView.setTag(upLodePic.sImg);
        // An empty or null sImg makes no request, so the cell keeps the placeholder.
        if (!TextUtils.isEmpty(upLodePic.sImg)) {
            final String imageUrl = upLodePic.sImg;
            mImagePool.requestImage(imageUrl, new ImagePool.ICallback() {

                @Override
                public void onImageResponse(Drawable d) {
                    // Only a stale answer is dropped; the drawable for the current URL is set as
                    // given, null included.
                    if (imageUrl.equals(imageView.getTag())) {
                        imageView.setImageDrawable(d);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Clears the held list in place without telling the grid, so the caller refreshes the view.
     */
    public void release() {
        if (mList != null) {
            mList.clear();
        }
    }

    class ViewHolder {
        ImageView mUpLodeImg;
    }
}
