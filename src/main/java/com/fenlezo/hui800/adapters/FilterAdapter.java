/*
 * Renders one column of a filter picker, holding areas, categories or sort orders. The kind is
 * chosen by the class name passed in, not by T. getView casts each item to Area, to Category or,
 * for any other name, to FilterBy, then highlights the row whose id matches the string set through
 * setSelectT. isParentArea changes how rows look in parent and child columns, and isEnabled blocks
 * the distance sort while no location is known.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.Area;
import com.fenlezo.hui800.models.Category;
import com.fenlezo.hui800.models.FilterBy;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.util.List;

public class FilterAdapter<T> extends BaseAdapter {

	private Context mContext;
	private List<T> mList;
	/**
	 * Compared with the simple names of Area and Category; any other value makes rows be treated
	 * as FilterBy.
	 */
	private String mClazzName = "";
	/**
	 * The selected id as text; Area ids and Category codes are turned into strings before
	 * comparing, so an Area with id 12 matches "12".
	 */
	private String id = "";
	private boolean isParent = false;

	public FilterAdapter(Context context, List<T> list,
			boolean isParentArea, String clazzName) {
		mContext = context;
		mList = list;
		mClazzName = clazzName;
		isParent = isParentArea;
	}

	public void setSelectT(String id) {
		this.id = id;
	}

	public String getSelectT() {
		return this.id;
	}

	/**
	 * Replaces the list reference only; the caller must have the list view redraw.
	 */
	public void setList(List<T> list) {
		mList = list;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only FilterBy columns are checked. The distance_asc row is disabled when both latitude
		// and longitude are empty, and a toast is shown on each such call.
		if ((FilterBy.class.getSimpleName()).equals(mClazzName)) {
			FilterBy filterBy = (FilterBy) getItem(position);
			if ("distance_asc".equals(filterBy.id)) {
				if (TextUtils.isEmpty(Hui800Application.latitude)
						&& TextUtils.isEmpty(Hui800Application.longitude)) {
					Hui800Utils.showToast(Hui800Application.instance, "定位失败，不能按从近到远排序!");
					return false;
				} else {
					return super.isEnabled(position);
				}
			}
		}
		return super.isEnabled(position);
	}

	public List<T> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		// Reports zero rows when Hui800Utils.isEmpty flags the list, so getItem is not asked for a
		// row of an empty list.
		return Hui800Utils.isEmpty(mList) ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, -1, so items are told apart only by position.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and a new row is inflated on each call, so no state from an
		// earlier bind carries over.
		View itemView = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_navigation, null);
		TextView nameView = (TextView) itemView
				.findViewById(R.id.tv_navigation_item_name);
		TextView sizeView = (TextView) itemView
				.findViewById(R.id.tv_navigation_item_size);
		ImageView rigthImage = (ImageView) itemView
				.findViewById(R.id.img_navigation_right);
		if (mClazzName.equals(Area.class.getSimpleName())) {
			nameView.setText(((Area) mList.get(position)).name);
			// In a child column the selected row hides the arrow, while in a parent column its
			// visibility is left as the layout sets it. Unselected rows get the white selector
			// background in a child column and the unselected colour in a parent column.
			if (id.equals(((Area) mList.get(position)).id + "")) {
				itemView.setBackgroundColor(mContext.getResources().getColor(R.color.item_filter_select));
				if (!isParent) {
					rigthImage.setVisibility(View.INVISIBLE);
				}
			} else {
				if(!isParent){
					itemView.setBackgroundResource(R.drawable.list_item_white_global_bg);
				}else{
					itemView.setBackgroundColor(mContext.getResources().getColor(R.color.item_filter_unselect));
				}
				rigthImage.setVisibility(View.INVISIBLE);
			}
		} else if (mClazzName.equals(Category.class.getSimpleName())) {
			nameView.setText(((Category) mList.get(position)).name);
			sizeView.setText(((Category) mList.get(position)).contentSize + "");
			if (id.equals(((Category) mList.get(position)).code + "")) {
				itemView.setBackgroundColor(mContext.getResources().getColor(R.color.item_filter_select));
				if (!isParent) {
					rigthImage.setVisibility(View.INVISIBLE);
				}
			} else {
				if(!isParent){
					itemView.setBackgroundResource(R.drawable.list_item_white_global_bg);
				}else{
					itemView.setBackgroundColor(mContext.getResources().getColor(R.color.item_filter_unselect));
				}
				rigthImage.setVisibility(View.INVISIBLE);
			}
		} else {
			nameView.setText(((FilterBy) mList.get(position)).name);
			if (id.equals(((FilterBy) mList.get(position)).id + "")) {
				itemView.setBackgroundColor(mContext.getResources().getColor(R.color.item_filter_select));
			}else{
				itemView.setBackgroundResource(R.drawable.list_item_filter_bg);
			}
			// A negative count clears the size text; zero and above are shown, so 0 shows "0".
			if(((FilterBy) mList.get(position)).contentSize >=0){
				sizeView.setText(((FilterBy) mList.get(position)).contentSize + "");
			}else{
				sizeView.setText("");
			}
			rigthImage.setVisibility(View.INVISIBLE);
		}
		return itemView;
	}
}
