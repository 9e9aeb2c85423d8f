/*
 * Adapts a caller-supplied list of CategoryTitle. Each row shows the name, the content and a gray
 * right-arrow icon. The list is kept by reference, so later changes the caller makes appear after
 * the list view refreshes. getCount and getItem treat a null list as empty. The list view calls
 * getView only for positions below getCount, so getView does no null check of its own.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.CategoryTitle;

import java.util.List;

/**
 * 分类目录的适配器
 */

public class CategoryAdapter extends BaseAdapter {

    private Context mContext;
    List<CategoryTitle> mCategoryList;

    public CategoryAdapter(Context context, List<CategoryTitle> categoryList) {

        mContext = context;
        mCategoryList = categoryList;

    }

    @Override
    public int getCount() {
         // A null list gives zero rows.
         return (mCategoryList == null) ? 0 : mCategoryList.size();
    }

    @Override
    public CategoryTitle getItem(int position) {
        // A null list gives a null item. A position out of range still throws from List.get.
        return (mCategoryList == null) ? null : mCategoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.list_item_parent,
                    null);
            viewHolder.categoryName = (TextView) convertView.findViewById(R.id.tv_item_parenttittle);
            viewHolder.categoryContent = (TextView) convertView.findViewById(R.id.tv_item_parentcontent);
            viewHolder.img = (ImageView) convertView.findViewById(R.id.img_item_right);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CategoryTitle category=mCategoryList.get(position);
        viewHolder.categoryName.setText(category.name);
        // Joining with "" turns the content into text whatever its type. If content is a null
        // reference, the row shows the word null.
        viewHolder.categoryContent.setText(""+category.content);
        // The same arrow icon is set on every bind, so reused rows never carry a different one.
        viewHolder.img.setImageResource(R.drawable.ic_item_right_gray);

        return convertView;
    }

    class ViewHolder {
        TextView categoryName;
        TextView categoryContent;
        ImageView img;
    }
}
