/*
 * A bar that shows an address text between two icons: the left icon is hidden until
 * setLeftIconVisibility, and the right icon starts a fresh locate by default. startLocate shows a
 * loading text and asks the data layer for location.address. On a usable result it converts the
 * position with GeoUtil, stores latitude, longitude and address in static fields of
 * Hui800Application, and shows the address; showMyLocate reads those same fields later. isLoading
 * is true between startLocate and its response, and the listener, if set, hears locateOk or
 * locateFail.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.lbs.Address;
import com.fenlezo.android.framework.util.GeoUtil;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;

/**
 * 定位栏：显示当前位置。左图标(默认隐藏，去地图)，右图标(默认重新定位)。
 * 可由调用方用 setAddress/isLoading 驱动，也可用 showMyLocate/startLocate 自己定位，
 * 结果通过 LocateListener 告知。
 */
public class LocationBarView extends LinearLayout {

	public interface LocateListener {
		public void locateOk();

		public void locateFail();
	}

	/** 正在定位 */
	public boolean isLoading;
	private TextView mAddress;
	private ImageView mLeftIcon;
	private ImageView mRightIcon;
	private LocateListener mListener;

	public LocationBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.include_location_address, this);
		mAddress = (TextView) findViewById(R.id.tv_curr_address);
		mLeftIcon = (ImageView) findViewById(R.id.img_locat_bar_gomap_or_relocate);
		mRightIcon = (ImageView) findViewById(R.id.img_curr_refresh);
		// setRightIconClickListener replaces this listener, after which the right icon no longer
		// relocates.
		mRightIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLocate(true);
			}
		});
	}

	public void setAddress(String address) {
		mAddress.setText(address);
	}

	public void setLocateListener(LocateListener listener) {
		mListener = listener;
	}

	/**
	 * Shows the left icon together with its divider; nothing here hides them again.
	 */
	public void setLeftIconVisibility() {
		mLeftIcon.setVisibility(View.VISIBLE);
		findViewById(R.id.img_locat_bar_divider).setVisibility(View.VISIBLE);
	}

	public void setLeftIcon(int resId) {
		mLeftIcon.setImageResource(resId);
	}

	public void setRightIcon(int resId) {
		mRightIcon.setImageResource(resId);
	}

	public void setLeftIconClickListener(View.OnClickListener l) {
		mLeftIcon.setOnClickListener(l);
	}

	public void setRightIconClickListener(View.OnClickListener l) {
		mRightIcon.setOnClickListener(l);
	}

	/**
	 * 已有位置时显示它并返回 true；否则返回 false，调用方再 startLocate
	 */
	public boolean showMyLocate() {
		// Either coordinate missing or empty means no position has been stored yet.
		if (TextUtils.isEmpty(Hui800Application.latitude) || TextUtils.isEmpty(Hui800Application.longitude)) {
			return false;
		}
		setAddress("当前位置:" + Hui800Application.address);
		return true;
	}

	/**
	 * 定位并记下位置，结束时调用 locateOk 或 locateFail。renew 为 true 时取新的定位结果。
	 */
	public void startLocate(boolean renew) {
		isLoading = true;
		setAddress(getContext().getString(R.string.locate_loading));
		DataRequest request = DataRequest.create("location.address").setConsumer(new IConsumer<Address>() {

			@Override
			public void onDataResponse(Address data) {
				isLoading = false;
				// A result counts only with both a Location and a non-empty short address;
				// anything else ends as a failure.
				if (data != null && data.location != null && !TextUtils.isEmpty(data.short_address)) {
					// The stored coordinates are the converted ones, kept as strings, so readers
					// of these fields get shifted values for points inside GeoUtil's box.
					Location location = GeoUtil.convertLocation(data.location);
					Hui800Application.latitude = String.valueOf(location.getLatitude());
					Hui800Application.longitude = String.valueOf(location.getLongitude());
					Hui800Application.address = data.short_address;
					setAddress("当前位置:" + data.short_address);
					if (mListener != null) {
						mListener.locateOk();
					}
				} else {
					locateFail();
				}
			}

			@Override
			public void onDataError(String message, Throwable e) {
				isLoading = false;
				locateFail();
			}
		});
		if (renew) {
			request.renew();
		} else {
			request.submit();
		}
	}

	/**
	 * Shared by both failure paths; a position stored by an earlier success is kept.
	 */
	private void locateFail() {
		setAddress(getContext().getString(R.string.locate_failed));
		if (mListener != null) {
			mListener.locateFail();
		}
	}
}
