/*
 * Lists floors and marks the one whose name matches the stored selection with the selected colour
 * and a visible arrow; other rows get the unselected colour and no arrow. A new row is inflated on
 * every call and convertView is ignored.
 */
package com.fenlezo.hui800.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.Floor;

public class FloorAdapter extends AbstractListAdapter<Floor> {
	/**
	 * Matched by exact string equality against each floor's name.
	 */
	private String mFloorName = "";
	private Context mContext;

	public FloorAdapter(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_market_floor, null);
		TextView floorName = (TextView) itemView
				.findViewById(R.id.tv_floor_name);
		ImageView rightView = (ImageView) itemView
				.findViewById(R.id.img_floor_right);
		Floor floor = getList().get(position);
		// A null floor leaves the row as inflated, with no name and the layout's own background
		// and arrow.
		if (floor != null) {
			floorName.setText(floor.getFloorName());
			if (mFloorName.equals(floor.getFloorName())) {
				itemView.setBackgroundColor(getContext().getResources()
						.getColor(R.color.item_filter_select));
				rightView.setVisibility(View.VISIBLE);
			} else {
				itemView.setBackgroundColor(getContext().getResources()
						.getColor(R.color.item_filter_unselect));
				rightView.setVisibility(View.GONE);
			}
		}
		return itemView;
	}

	/**
	 * Only stores the name; matching rows change once the list redraws.
	 */
	public void setFloorSelected(String floorName) {
		this.mFloorName = floorName;
	}
}
