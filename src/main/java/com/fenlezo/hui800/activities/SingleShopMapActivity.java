/*
 * Puts the first shop of an intent-supplied list on a map, optionally with a marker for the
 * caller's position, and fills an info panel for the most recently tapped shop. onCreate reads the
 * extras, wires the title bar and map, then builds one ShopOverItem overlay; the position marker
 * is added before the shop so it always sits at index 0. ShopOverItem keeps map items and their
 * shops in two parallel lists. On each tap it enlarges the tapped marker, shrinks the previous one
 * and fills the panel through showShopInfo.
 */
package com.fenlezo.hui800.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OnZoomChangeListener;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.OverlayItem;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.utils.Hui800Utils;

import java.util.ArrayList;
import java.util.List;

public class SingleShopMapActivity extends MapActivity implements
		OnZoomChangeListener, View.OnClickListener {

	/**
	 * Drawable levels passed to setLevel: zoomOverLayItem uses BIG to enlarge a marker and SMALL
	 * to shrink it back.
	 */
	private static final int SMALL = 0;
	private static final int BIG = 1;

	private MapView mMapView;
	private LinearLayout mMapInfoLlayout;
	private TextView mMapShopName;
	private TextView mMapPraise;
	private LinearLayout mMapTypesLlayout;
	private TextView mMapCouponNum;
	private TextView mMapAdress;

	/**
	 * The map's own overlay list; ShopOverItem is drawn only after it is added here.
	 */
	private List<Overlay> mMapOverlays;
	private ShopOverItem mShopOverlayItem;
	/**
	 * Last point built; addMyLocation and addShopsOverlay both overwrite it, and addShopsOverlay
	 * centers the map on its value.
	 */
	private GeoPoint mGeopoint;
	/**
	 * Marker enlarged most recently; any map tap shrinks it back to SMALL before another marker
	 * grows.
	 */
	private OverlayItem mPreOverlayItem;

	private MapController mMapController;

	private ArrayList<Shop> mShops;
	private Shop mCurShop; // 说的不是当前地图的shop，而是最近点击的shop

	/**
	 * Kept as strings from the intent and parsed to degrees only when both are non-empty.
	 */
	private String mLon;
	private String mLat;

	/**
	 * Set once the position marker is added; it tells onTap(int) that index 0 belongs to that
	 * marker and not to a shop.
	 */
	private boolean mIsShowMyLocate;
	private BaseTitleBar mTitleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_single_map);

		initWidget();
		getFromIntent();

		mMapView = (MapView) findViewById(R.id.single_mapview);
		mMapController = mMapView.getController();
		mMapOverlays = mMapView.getOverlays();
		// Starting zoom; later steps only recenter the map and never re-zoom it.
		mMapController.setZoom(11);

		initView();
		registerListener();
		boolean isShowMyLocate = !TextUtils.isEmpty(mLat)
				&& !TextUtils.isEmpty(mLon);

		// The overlay must exist before items are added. The position marker must go in before the
		// shop so it takes index 0, which onTap(int) relies on.
		initMapOverLay();
		showMapOverlay();
		if (isShowMyLocate) {
			addMyLocation();
		}
		if (!Hui800Utils.isEmpty(mShops)) {
			addShopsOverlay(true);
		}
	}

	@Override
	protected void onDestroy() {
		mMapView.clearDisappearingChildren();
		mMapView = null;
		super.onDestroy();
	}

	private void initWidget() {
		mMapInfoLlayout = (LinearLayout) this
				.findViewById(R.id.llayout_single_map_note_map);
		mMapShopName = (TextView) this
				.findViewById(R.id.tv_single_map_name);
		mMapPraise = (TextView) this
				.findViewById(R.id.tv_single_map_praise);
		mMapTypesLlayout = (LinearLayout) this
				.findViewById(R.id.llayout_single_map_types);
		mMapCouponNum = (TextView) this
				.findViewById(R.id.tv_single_map_couponnum);
		mMapAdress = (TextView) this
				.findViewById(R.id.tv_single_map_addresss);
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_single_map_title_bar);
	}

	private void getFromIntent() {
		Intent intent = this.getIntent();
		// Keys match those written by invoke.
		mShops = intent.getParcelableArrayListExtra("shop_list");
		mLat = intent.getStringExtra("lat");
		mLon = intent.getStringExtra("lon");
	}

	private void initView() {
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.hiddleRightDivider();
		mTitleBar.hiddeRightImg();
	}

	private void registerListener() {
		mTitleBar.getTitleLeftImg().setOnClickListener(this);
		mMapView.setOnZoomChangeListener(this);
	}

	private void movetoShop(GeoPoint geoPoint) {
		mMapController.setCenter(geoPoint);
	}

	private void addShopsOverlay(boolean isLocate) {

		// Only the first shop of the list is placed.
		Shop shop = mShops.get(0);
		// Coordinates become integer microdegrees, e.g. latitude 39.5 gives 39500000.
		mGeopoint = new GeoPoint((int) (shop.lat * 1E6),
				(int) (shop.lng * 1E6));
		OverlayItem item = new OverlayItem(mGeopoint, "", "");
		Drawable drawable = null;
		// The top category code picks the marker image; a code matching none of these falls back
		// to a colour resource.
		if (shop.topCategoryCode.equals("40000000")) {
			drawable = getResources().getDrawable(R.drawable.ic_mei);
		} else if (shop.topCategoryCode.equals("20000000")) {
			drawable = getResources().getDrawable(R.drawable.ic_shi);
		} else if (shop.topCategoryCode.equals("60000000")) {
			drawable = getResources().getDrawable(R.drawable.ic_xiang);
		} else if (shop.topCategoryCode.equals("80000000")) {
			drawable = getResources().getDrawable(R.drawable.ic_zhu);
		} else if (shop.topCategoryCode.equals("30000000")) {
			drawable = getResources().getDrawable(R.drawable.ic_wan);
		} else if (shop.topCategoryCode.equals("70000000")
				|| shop.topCategoryCode.equals("10000000")) {
			drawable = getResources().getDrawable(R.drawable.ic_guang);
		} else {
			drawable = getResources().getDrawable(R.color.translucent_background);
		}
		// The marker starts small and is enlarged below, so the screen opens with this shop
		// already selected and its panel shown.
		drawable.setLevel(SMALL);
		mShopOverlayItem.addOverlay(item, drawable, shop);
		if (isLocate)
			movetoShop(mGeopoint);
		mShopOverlayItem.zoomOverLayItem(item, BIG);
		mPreOverlayItem = item;
		mCurShop = shop;
		mShopOverlayItem.setFocus(item);
		mShopOverlayItem.showShopInfo(mCurShop);
	}

	/**
	 * Passes a null shop, so overlayShops gets no entry and stays one shorter than itemList.
	 * Double.parseDouble throws NumberFormatException if lat or lon is not numeric.
	 */
	private void addMyLocation() {
		mIsShowMyLocate = true;
		mGeopoint = new GeoPoint((int) (Double.parseDouble(mLat) * 1E6),
				(int) (Double.parseDouble(mLon) * 1E6));
		mShopOverlayItem.addOverlay(new OverlayItem(mGeopoint, "", ""),
				getResources().getDrawable(R.drawable.ic_location_pointer), null);
	}

	/**
	 * The launcher image is only the default marker handed to the superclass; every added item
	 * gets its own marker through setMarker.
	 */
	private void initMapOverLay() {
		mShopOverlayItem = new ShopOverItem(getResources().getDrawable(
				R.drawable.launcher));
	}

	private void showMapOverlay() {
		mMapOverlays.add(mShopOverlayItem);
	}

	/**
	 * itemList holds the markers and overlayShops the shops behind them. When the position marker
	 * is shown, overlayShops[i] pairs with itemList[i + 1].
	 */
	class ShopOverItem extends ItemizedOverlay<OverlayItem> {

		ArrayList<OverlayItem> itemList = new ArrayList<OverlayItem>();
		ArrayList<Shop> overlayShops = new ArrayList<Shop>();

		public ShopOverItem(Drawable marker) {
			super(boundCenterBottom(marker));
		}

		@Override
		protected OverlayItem createItem(int i) {
			return itemList.get(i);
		}

		@Override
		public int size() {
			return itemList.size();
		}

		/**
		 * Both lists are cleared together so the index pairing stays aligned.
		 */
		public void clearOverlays() {
			itemList.clear();
			overlayShops.clear();
			this.populate();
		}

		public void addOverlay(OverlayItem overlay, Drawable marker, Shop shop) {
			if (overlay != null) {
				overlay.setMarker(marker);
				// The return value is unused; the call sets the marker's bounds in place so its
				// bottom center sits on the point.
				boundCenterBottom(marker);
				if (shop != null)
					overlayShops.add(shop);
				itemList.add(overlay);
				// populate runs after every list change so the overlay reads the new size() and
				// createItem() results.
				this.populate();
			}
		}

		@Override
		public boolean onTap(GeoPoint geoPoint, MapView mapView) {
			hideShopInfo();
			if (mPreOverlayItem != null)
				zoomOverLayItem(mPreOverlayItem, SMALL);
			return super.onTap(geoPoint, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			int shopIndex = index;
			OverlayItem item = itemList.get(index);
			GeoPoint geoPoint = item.getPoint();
			mMapController.setCenter(geoPoint);
			// Example: with the position marker and one shop, tapping index 1 reads
			// overlayShops.get(0), while tapping index 0 only recenters the map and hides the
			// panel.
			if (mIsShowMyLocate) {
				if (index == 0) {
					hideShopInfo();
					return true;
				} else {
					shopIndex = index - 1;
				}
			}
			zoomOverLayItem(item, BIG);
			mPreOverlayItem = item;
			mCurShop = overlayShops.get(shopIndex);
			setFocus(item);
			showShopInfo(mCurShop);
			return true;
		}

		/**
		 * Drawable.setLevel returns true only when the level differs and the drawable reports a
		 * visual change. Only then are the bounds resized to the intrinsic size for the new level
		 * and re-anchored bottom-center.
		 */
		private void zoomOverLayItem(OverlayItem item, int level) {
			Drawable marker = item.getMarker(0);
			if (marker.setLevel(level)) {
				Rect markerBounds = marker.getBounds();
				int centerX = markerBounds.centerX();
				marker.setBounds(centerX - marker.getIntrinsicWidth() / 2, centerX
						- marker.getIntrinsicHeight() / 2, centerX
						+ marker.getIntrinsicWidth() / 2, centerX
						+ marker.getIntrinsicHeight() / 2);
				boundCenterBottom(marker);
			}
		}

		public void showShopInfo(Shop shop) {
			mMapInfoLlayout.setVisibility(View.VISIBLE);
			mMapShopName.setText(shop.name);
			if (!TextUtils.isEmpty(Hui800Utils.conversionPercen(shop.praise))) {
				mMapPraise.setText(Hui800Utils.conversionPercen(shop.praise));
				mMapPraise.setVisibility(View.VISIBLE);
			} else {
				mMapPraise.setVisibility(View.GONE);
			}
			// Rebuilt on every call so icons from a previously shown shop do not pile up.
			mMapTypesLlayout.removeAllViews();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 5 dp side margin converted to pixels; this one params object is shared by every
			// icon.
			int side = Hui800Utils.dipOrSp2px(SingleShopMapActivity.this, 5.0F);
			params.setMargins(side, 0, side, 0);
			params.gravity = Gravity.TOP;
			// Each positive count adds one icon, in the fixed order quan, huo, tuan, xin.
			if (shop.quan > 0) {
				ImageView quanImg = new ImageView(SingleShopMapActivity.this);
				quanImg.setLayoutParams(params);
				quanImg.setImageResource(R.drawable.ic_quan);
				mMapTypesLlayout.addView(quanImg);
			}
			if (shop.huo > 0) {
				ImageView huoImg = new ImageView(SingleShopMapActivity.this);
				huoImg.setLayoutParams(params);
				huoImg.setImageResource(R.drawable.ic_huo);
				mMapTypesLlayout.addView(huoImg);
			}
			if (shop.tuan > 0) {
				ImageView tuanImg = new ImageView(SingleShopMapActivity.this);
				tuanImg.setLayoutParams(params);
				tuanImg.setImageResource(R.drawable.ic_tuan);
				mMapTypesLlayout.addView(tuanImg);
			}
			if (shop.xin > 0) {
				ImageView xinImg = new ImageView(SingleShopMapActivity.this);
				xinImg.setLayoutParams(params);
				xinImg.setImageResource(R.drawable.ic_xin);
				mMapTypesLlayout.addView(xinImg);
			}
			mMapCouponNum.setText("共" + shop.totalDeals + "张优惠信息");
			mMapAdress.setText(shop.address);
		}

		public void hideShopInfo() {
			mMapInfoLlayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Empty: zoom changes leave markers and panel as they are.
	 */
	@Override
	public void onZoomChanged(int zoomLevel) {

	}

	/**
	 * Writes the extras that getFromIntent reads; lat and lon travel as strings and may be empty
	 * to hide the position marker.
	 */
	public static void invoke(Context activity, ArrayList<Shop> shops,
			String lat, String lon) {
		Intent intent = new Intent(activity, SingleShopMapActivity.class);
		intent.putParcelableArrayListExtra("shop_list", shops);
		intent.putExtra("lat", lat);
		intent.putExtra("lon", lon);
		activity.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.getTitleLeftImg()) {
			finish();
		}
	}
}
