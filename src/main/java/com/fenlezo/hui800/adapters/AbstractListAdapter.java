/*
 * Base adapter backed by a replaceable List; subclasses only build rows, while counting, item
 * lookup and ids, which equal positions, are done here.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 以 List 为数据的适配器，子类只需实现 getView
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mList;

	public AbstractListAdapter(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public List<T> getList() {
		return mList;
	}

	/**
	 * Only swaps the reference; the view updates after notifyDataSetChanged.
	 */
	public void setList(List<T> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem still needs a list.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
