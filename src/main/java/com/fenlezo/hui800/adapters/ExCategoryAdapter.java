/*
 * Feeds an expandable list from two parallel lists. mGroups supplies each group row's title, text
 * and arrow, and mChildList at the same index supplies that group's child rows, which show only a
 * name. Group and child ids are plain positions, and ids are declared unstable.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.Category;
import com.fenlezo.hui800.models.CategoryTitle;

import java.util.List;

/**
 * 更多分类的适配器：一级分类为组，其子分类为组内的行
 */
public class ExCategoryAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * Must hold one inner list per group, in the same order as mGroups; getChildrenCount and
     * getChild index it by group position.
     */
    private List<List<Category>> mChildList;
    private List<CategoryTitle> mGroups;

    public ExCategoryAdapter(Context context, List<List<Category>> childList, List<CategoryTitle> groups) {
        mContext = context;
        mChildList = childList;
        mGroups = groups;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildList.get(groupPosition).size();
    }

    @Override
    public CategoryTitle getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Category getChild(int groupPosition, int childPosition) {
        return mChildList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // childPosition alone is the id, so children of different groups share ids; hasStableIds
        // returning false keeps the list from relying on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Rows are inflated once and then reused, so every field, including the arrow image, is
        // set again on each call.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_parent, null);
        }
        CategoryTitle title = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_item_parenttittle)).setText(title.name);
        ((TextView) convertView.findViewById(R.id.tv_item_parentcontent)).setText(title.content);
        ((ImageView) convertView.findViewById(R.id.img_item_right)).setImageResource(R.drawable.ic_item_right_gray);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.list_item_child, null);
        }
        ((TextView) convertView.findViewById(R.id.tv_category_name)).setText(getChild(groupPosition, childPosition).name);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
