/*
 * Shows shops with deals as markers on a Mapbar map around a location, and lets the user filter
 * them by category, tap a marker for a shop summary and drag the map to load more shops. onCreate
 * reads the launching intent, centers the map, then either draws the shops passed in or requests
 * them, or starts locating and leaves that work to the locate callback. The shared state is small:
 * cur_lat/cur_lng hold the point used for the next search and for drag-distance checks, and mShops
 * holds the latest shop list. loadNearShops fetches asynchronously, and its callback refreshes the
 * category counts and adds markers to the single ShopOverItem overlay.
 */
package com.fenlezo.hui800.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mapbar.android.maps.GeoPoint;
import com.mapbar.android.maps.ItemizedOverlay;
import com.mapbar.android.maps.MapActivity;
import com.mapbar.android.maps.MapController;
import com.mapbar.android.maps.MapView;
import com.mapbar.android.maps.OnZoomChangeListener;
import com.mapbar.android.maps.Overlay;
import com.mapbar.android.maps.OverlayItem;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.beans.CategoryTable;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CategoryFilter;
import com.fenlezo.hui800.components.LocationBarView;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.Category;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearByMapActivity extends MapActivity implements
		OnZoomChangeListener, View.OnClickListener, View.OnTouchListener {
	private boolean isMall;
	private MapView mMapView;
	private MapController mMapController;
	/**
	 * The map's own overlay list; showMapOverlay adds the shop overlay to it once, and markers
	 * change only inside that overlay.
	 */
	private List<Overlay> mMapOverlays;
	private ArrayList<Shop> mShops;
	/**
	 * Scratch point reused by several methods; after addShopsOverlay it holds the last shop's
	 * position.
	 */
	private GeoPoint mGeopoint;
	private ShopOverItem mShopOverlayItem;
	private boolean mIsLoading;
	private CategoryFilter mCategoryFilter;
	private RelativeLayout mCategoryFilterLayout;
	private BaseTitleBar mTitleBar;
	private LocationBarView mLocBar;
	/**
	 * Set by addMyLocation and never reset here; while true, onTap treats item 0 as the location
	 * marker and shifts shop indexes down by one.
	 */
	private boolean mIsShowMyLocate;
	/**
	 * Last tapped marker; the next tap anywhere on the map shrinks it back to SMALL.
	 */
	private OverlayItem mPreOverlayItem;
	private Shop mCurShop;
	private LinearLayout mMapInfoLlayout;
	private LinearLayout mMapTypesLlayout;
	private TextView mMapShopName;
	private TextView mMapPraise;
	private TextView mMapCouponNum, mMapAdress;
	private String mTopCategoryCode = "";
	private String mSecCategoryCode = "";
	/**
	 * Decimal-degree strings of the point the last search used; null until a location or tap sets
	 * them.
	 */
	private String cur_lat, cur_lng;
	/**
	 * Set on any drag and cleared only when a drag triggers a reload.
	 */
	private boolean isMoved;
	/**
	 * Drag distance in meters needed to reload; 2000 matches the zoom of 10 set in onCreate.
	 */
	private int mDistence = 2000;
	/**
	 * Drawable levels used to switch a marker between its normal and enlarged state.
	 */
	private static final int SMALL = 0;
	private static final int BIG = 1;
	private int mDiscountType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_map);
		initWidget();
		getFromIntent();
		mMapView = (MapView) findViewById(R.id.mapview);
		mMapController = mMapView.getController();
		mMapOverlays = mMapView.getOverlays();
		// Zoom 10 matches the default mDistence, since onZoomChanged may not fire for this initial
		// value.
		mMapController.setZoom(10);
		initView();
		registerListener();
		// A true result is taken to mean Hui800Application already holds a usable position, which
		// moveToMyLocation parses.
		boolean isloaded = mLocBar.showMyLocate();
		// The overlay must exist and be attached before addMyLocation or addShopsOverlay put
		// markers into it.
		initMapOverLay();
		showMapOverlay();
		if (isloaded) {
			moveToMyLocation();
			// The location marker is added before any shop so it is item 0, which onTap relies on.
			addMyLocation();
			parseCategory(this.getIntent().getStringExtra(
					"map_category_array"));
			// Shops handed over in the intent are drawn as they are; only with no list is a
			// request sent.
			if (!Hui800Utils.isEmpty(mShops)) {
				addShopsOverlay(false);
			} else {
				initNearbyShops();
			}
		} else {
			// Without a position the map stays at its default center, and locateOk later centers
			// it and loads shops.
			mLocBar.startLocate(true);
		}
	}

	@Override
	protected void onDestroy() {
		mMapView.clearDisappearingChildren();
		// A null mMapView lets onDataResponse detect that the screen closed before its request
		// returned.
		mMapView = null;
		super.onDestroy();
	}

	private void initWidget() {
		mMapInfoLlayout = (LinearLayout) findViewById(R.id.llayout_note_map);
		mMapShopName = (TextView) findViewById(R.id.tv_map_name);
		mMapPraise = (TextView) findViewById(R.id.tv_map_praise);
		mMapTypesLlayout = (LinearLayout) findViewById(R.id.llayout_map_types);
		mMapCouponNum = (TextView) findViewById(R.id.tv_map_couponnum);
		mMapAdress = (TextView) findViewById(R.id.tv_map_addresss);
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_category_title_bar);
		mLocBar = (LocationBarView) findViewById(R.id.layer_shops_loc_addr);
		mCategoryFilter = (CategoryFilter) findViewById(R.id.layer_near_category_filter);
		mCategoryFilterLayout = (RelativeLayout) findViewById(R.id.rlayout_near_category_filter);
	}

	@SuppressWarnings("unchecked")
	private void getFromIntent() {
		Intent intent = this.getIntent();
		// Null when the caller passed no list; later code checks it with Hui800Utils.isEmpty
		// before iterating.
		mShops = this.getIntent().getParcelableArrayListExtra(
				"shop_list");
		mTopCategoryCode = intent
				.getStringExtra("map_top_category");
		mSecCategoryCode = intent
				.getStringExtra("map_sec_category");
		mDiscountType = intent
				.getIntExtra("discount_type", Hui800Application.TYPE_ALL);
		isMall = intent.getBooleanExtra("ismall", false);

	}

	private void initView() {

		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.setTitleRightDrawableVisible();
		mTitleBar.hiddleRightDivider();
		mTitleBar.hiddeRightImg();

		// A top category names the title and selects that category in the filter.
		if (!TextUtils.isEmpty(mTopCategoryCode)) {
			mTitleBar.setTitleName(CategoryTable.getInstance()
					.getCategoryByCode(mTopCategoryCode).name);
			mCategoryFilter.setmSelectCategoryCode(mTopCategoryCode);

		} else if (isMall) {
			mTitleBar.setTitleName(getResources().getString(R.string.bj_shop));
			mTitleBar.setTitleRightDrawableGone();
		}
		// A second-level code overrides the title and selects its parent, pre-selecting the code
		// itself in the sub list.
		if (!TextUtils.isEmpty(mSecCategoryCode)) {
			mTitleBar.setTitleName(CategoryTable.getInstance()
					.getCategoryByCode(mSecCategoryCode).name);
			mCategoryFilter.setmSelectCategoryCode(CategoryTable.getInstance()
					.getParentCategoryBySubCode(mSecCategoryCode).code);
			mCategoryFilter.setmPreSelectCode(mSecCategoryCode);
		}
		// Falls back to the "all categories" title when neither code nor mall mode set one.
		if (TextUtils.isEmpty(mTitleBar.getTitleNameIv().getText())) {
			mTitleBar
					.setTitleName(getResources().getString(R.string.category_all));
		}

		mLocBar.setLeftIconVisibility();
		mLocBar.setLeftIcon(R.drawable.ic_btn_list);
		mLocBar.setRightIcon(R.drawable.ic_locateme);
	}

	private void registerListener() {
		// In mall mode the title never opens the category filter.
		if (!isMall) {
			mTitleBar.getTitleNameIv().setOnClickListener(this);
		}
		mTitleBar.getTitleLeftImg().setOnClickListener(this);
		mMapInfoLlayout.setOnClickListener(this);
		mMapView.setOnZoomChangeListener(this);
		mCategoryFilterLayout.setOnTouchListener(this);
		mLocBar.setLocateListener(new LocationBarView.LocateListener() {

			@Override
			public void locateOk() {
				moveToMyLocation();
				addMyLocation();
				initNearbyShops();
			}

			@Override
			public void locateFail() {
			}
		});
		mLocBar.setRightIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears old markers first so a fresh location marker becomes item 0 again when
				// locateOk runs.
				mShopOverlayItem.clearOverlays();
				mLocBar.startLocate(true);
			}
		});
		mLocBar.setLeftIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		mCategoryFilter.onItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Category category = (Category) mCategoryFilter.getRightAdapter().getList()
						.get(position);
				if (category != null) {
					// Only one of the two codes stays set, so loadNearShops filters by either the
					// top or the second category, never both.
					if (category.parentNodeId == Hui800Application.ISPARENT) {
						mSecCategoryCode = "";
						mTopCategoryCode = category.code;
					} else {
						mTopCategoryCode = "";
						mSecCategoryCode = category.code;
					}
					// For categories with a parent node the parent is selected in the filter;
					// otherwise the category itself is.
					if (category.parentNodeId != -1) {
						mCategoryFilter.setmSelectCategoryCode(CategoryTable
								.getInstance()
								.getParentCategoryBySubCode(category.code).code);
					} else {
						mCategoryFilter.setmSelectCategoryCode(category.code);
					}
					mCategoryFilter
							.setmPreSelectCode(String.valueOf(category.code));
					mTitleBar.setTitleName(category.name);
					mShopOverlayItem.clearOverlays();
					// The location marker is re-added before the new shops so it keeps index 0.
					if (mLocBar.showMyLocate()) {
						addMyLocation();
					}
					initNearbyShops();
				}
				// The filter is hidden even when the clicked entry was null.
				setCategoryFilterLayoutVisible(false);

			}
		});
	}

	private void setCategoryFilterLayoutVisible(boolean show) {
		if (mCategoryFilterLayout != null) {
			// The filter is told its own state so it can track whether it is showing; brands are
			// turned off before each show.
			mCategoryFilter.seIsShowing(show);
			if (show) {
				mCategoryFilter.setmShowBrand(false);
				mCategoryFilter.showCategoryFilterView();
				mCategoryFilterLayout.setVisibility(View.VISIBLE);
			} else {
				mCategoryFilterLayout.setVisibility(View.GONE);
			}
		}
	}

	private void movetoShop(GeoPoint point) {
		// Also moves cur_lat/cur_lng, so the next search and drag check start from here; for
		// example, latitudeE6 39915000 becomes "39.915".
		mMapController.setCenter(point);
		double mlat = point.getLatitudeE6() / 1E6;
		double mlngd = point.getLongitudeE6() / 1E6;
		cur_lat = String.valueOf(mlat);
		cur_lng = String.valueOf(mlngd);
	}

	private void moveToMyLocation() {
		// The global coordinates are strings parsed and scaled by 1E6 then truncated to int, e.g.
		// "39.9151" gives 39915100; a null or non-numeric value throws.
		mGeopoint = new GeoPoint(
				(int) (Double.parseDouble(Hui800Application.latitude) * 1E6),
				(int) (Double.parseDouble(Hui800Application.longitude) * 1E6));
		mMapController.setCenter(mGeopoint);
		double mlat = mGeopoint.getLatitudeE6() / 1E6;
		double mlngd = mGeopoint.getLongitudeE6() / 1E6;
		cur_lat = String.valueOf(mlat);
		cur_lng = String.valueOf(mlngd);
	}

	private void addShopsOverlay(boolean movetoShop) {
		for (Shop s : mShops) {
			mGeopoint = new GeoPoint((int) (s.lat * 1E6),
					(int) (s.lng * 1E6));
			OverlayItem item = new OverlayItem(mGeopoint, "", "");
			Drawable icon = null;
			// Each shop's top category code picks its marker icon; two codes share one icon and
			// unknown codes get a translucent color drawable.
			if (s.topCategoryCode.equals("40000000")) {
				icon = getResources().getDrawable(R.drawable.ic_mei);

			} else if (s.topCategoryCode.equals("20000000")) {
				icon = getResources().getDrawable(R.drawable.ic_shi);

			} else if (s.topCategoryCode.equals("60000000")) {
				icon = getResources()
						.getDrawable(R.drawable.ic_xiang);
			} else if (s.topCategoryCode.equals("80000000")) {
				icon = getResources().getDrawable(R.drawable.ic_zhu);
			} else if (s.topCategoryCode.equals("30000000")) {
				icon = getResources().getDrawable(R.drawable.ic_wan);
			} else if (s.topCategoryCode.equals("70000000")
					|| s.topCategoryCode.equals("10000000")) {
				icon = getResources()
						.getDrawable(R.drawable.ic_guang);
			} else {
				icon = getResources().getDrawable(
						R.color.translucent_background);
			}
			// Every marker starts at SMALL so zoomOverLayItem can switch it to BIG on tap.
			icon.setLevel(SMALL);
			mShopOverlayItem.addOverlay(item, icon, s);

		}
		if (movetoShop) {
			// Centers on the last shop in the list, whose point is left in mGeopoint by the loop.
			movetoShop(mGeopoint);
		}
	}

	private void addMyLocation() {
		mIsShowMyLocate = true;
		mGeopoint = new GeoPoint(
				(int) (Double.parseDouble(Hui800Application.latitude) * 1E6),
				(int) (Double.parseDouble(Hui800Application.longitude) * 1E6));
		OverlayItem item = new OverlayItem(mGeopoint, "", "");
		// A null shop keeps overlayShops one entry shorter than itemList, the offset onTap
		// subtracts.
		mShopOverlayItem.addOverlay(item,
				getResources().getDrawable(R.drawable.ic_location_pointer),
				null);
	}

	private void initMapOverLay() {
		// The default marker is only a fallback; each added item sets its own marker.
		mShopOverlayItem = new ShopOverItem(getResources().getDrawable(
				R.drawable.launcher));
	}

	private void showMapOverlay() {
		mMapOverlays.add(mShopOverlayItem);
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (v == mCategoryFilterLayout) {
			// Hide the filter when touching outside its visible area
			int bottom = ScreenUtil.HEIGHT - mCategoryFilter.getHeight();
			int margin = Hui800Utils.dipOrSp2px(this, 50.0F);
			int right = mCategoryFilter.getWidth() - margin;
			if (event.getRawX() < margin || event.getRawX() > right
					|| event.getRawY() > bottom) {
				setCategoryFilterLayoutVisible(false);
			}
		}
		// Every touch on the filter layer is consumed, so the map beneath gets none while it
		// shows.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCategoryFilterLayout.isShown()) {
				setCategoryFilterLayoutVisible(false);
			} else {
				this.finish();
			}
		}
		// Back is always consumed: it closes the filter first and leaves only on a second press.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.getTitleLeftImg()) {
			this.finish();
		} else if (v == mTitleBar.getTitleNameIv()) {
			setCategoryFilterLayoutVisible(!mCategoryFilterLayout.isShown());
		} else if (v == mMapInfoLlayout) {
			// mCurShop is the shop from the last marker tap, set in onTap.
			ShopDetailActivity.invoke(this, mCurShop, null);
		}

	}

	/**
	 * The extra keys here must match the ones getFromIntent and onCreate read.
	 */
	public static void invoke(Context from, ArrayList<Shop> shopList,
			int dis_type, boolean ismall, String category_array, String topCode,
			String secCode) {
		Intent intent = new Intent(from, NearByMapActivity.class);
		intent.putParcelableArrayListExtra("shop_list",
				shopList);
		intent.putExtra("map_category_array", category_array);
		intent.putExtra("map_top_category", topCode);
		intent.putExtra("map_sec_category", secCode);
		intent.putExtra("ismall", ismall);
		intent.putExtra("discount_type", dis_type);
		from.startActivity(intent);
	}

	private void initNearbyShops() {
		if (!Hui800Utils.isEmpty(mShops)) {
			// The list is cleared in place, which also empties the list received through the
			// intent.
			mShops.clear();
		}
		loadNearShops();
	}

	/**
	 * Expects an object with shop_counters.by_categories; if either is missing the filter keeps
	 * its current data, and JSON errors are only logged.
	 */
	private void parseCategory(String response) {
		if (!TextUtils.isEmpty(response)) {
			try {
				JSONObject jsonObject = new JSONObject(response)
						.optJSONObject("shop_counters");
				if (jsonObject != null) {
					mCategoryFilter.setmShowBrand(false);
					mCategoryFilter.setJsonArray(jsonObject
							.optJSONArray("by_categories"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.e(e);
			}

		}
	}

	private void loadNearShops() {
		Hui800Utils.showProgressDialog(this);
		ParamBuilder param = new ParamBuilder();
		if (isMall) {
			// Mall mode sends only the shop type, with no category codes or counters.
			param.append("shop_type", "mall");
		} else {
			// Null codes from an intent without them are sent as empty strings.
			param.append("top_category_code",
					mTopCategoryCode == null ? "" : mTopCategoryCode);
			param.append("second_category_code",
					mSecCategoryCode == null ? "" : mSecCategoryCode);
			param.append("counters_categories", true);
		}
		param.append("discount_type", mDiscountType);
		param.append("has_deals", "1");
		param.append("page", 1);
		param.append("perpage", 10);
		// These can be null before any location is known; distance ordering is then skipped below.
		param.append("latitude", cur_lat);
		param.append("longitude", cur_lng);
		if (!TextUtils.isEmpty(cur_lat) && !TextUtils.isEmpty(cur_lng)) {
			param.append("distance", 5);
			param.append("order_by", "distance_asc");
		}
		param.append("city_id", Settings.cityId);
		LogUtil.d("------request----"
				+ ParamBuilder.parseGetUrl("http://m.api.shops.example/v1/android/shops/search.json", param
						.getParamList()));
		DataRequest
				.create("http.get")
				.setParams(
						ParamBuilder.parseGetUrl("http://m.api.shops.example/v1/android/shops/search.json",
								param.getParamList()))
				.setConsumer(new IConsumer<String>() {
					@Override
					public void onDataResponse(String data) {
						// The screen may have closed while the shops were loading.
						if (mMapView == null) {
							return;
						}
						parseCategory(data);
						// The new list replaces mShops; markers are appended to whatever the
						// overlay already holds, so callers clear it first when needed.
						mShops = ModelParser.parseAsJSONArray(
								data, ModelParser.PARSE_SHOPS, "shops");
						addShopsOverlay(false);
						// Re-centers on the current center, so a reload does not move the view.
						mMapController.setCenter(mMapView.getMapCenter());
						Hui800Utils.disProgressDialog();
					}

					@Override
					public void onDataError(String errorMessage,
							Throwable exception) {
						// On failure the existing markers stay and only a network error toast is
						// shown.
						Hui800Utils.disProgressDialog();
						Hui800Utils.showToast(NearByMapActivity.this,
								R.string.label_net_error);

					}
				}).setCachedDataConsumer(null).renew();

	}

	/**
	 * Keeps markers in itemList and their shops in overlayShops as parallel lists, offset by one
	 * when the location marker is present. populate() runs after every change so ItemizedOverlay
	 * reads size and createItem again.
	 */
	class ShopOverItem extends ItemizedOverlay<OverlayItem> {
		ArrayList<OverlayItem> itemList = new ArrayList<OverlayItem>();
		ArrayList<Shop> overlayShops = new ArrayList<Shop>();

		public ShopOverItem(Drawable defaultMarker) {
			super(boundCenterBottom(defaultMarker));
		}

		@Override
		protected OverlayItem createItem(int i) {
			return itemList.get(i);
		}

		@Override
		public int size() {
			return itemList.size();
		}

		public void clearOverlays() {
			itemList.clear();
			overlayShops.clear();
			populate();
		}

		public void addOverlay(OverlayItem item, Drawable icon, Shop shop) {
			if (item != null) {
				item.setMarker(icon);
				boundCenterBottom(icon);
				if (shop != null) {
					overlayShops.add(shop);
				}
				itemList.add(item);
				populate();
			}
		}

		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			hideShopInfo();
			if (mPreOverlayItem != null) {
				zoomOverLayItem(mPreOverlayItem, SMALL);
			}
			return super.onTap(point, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			// Tapping a marker also moves cur_lat/cur_lng, so later drag distances are measured
			// from it.
			OverlayItem item = itemList.get(index);
			GeoPoint point = item.getPoint();
			mMapController.setCenter(point);
			double mlat = point.getLatitudeE6() / 1E6;
			double mlngd = point.getLongitudeE6() / 1E6;
			cur_lat = String.valueOf(mlat);
			cur_lng = String.valueOf(mlngd);
			// The first item is the user's own location marker, which has no shop
			int innerIndx = index;
			if (mIsShowMyLocate) {
				if (index == 0) {
					hideShopInfo();
					return true;
				}
				// With the location marker plus three shops, index 2 maps to overlayShops index 1,
				// the second shop.
				innerIndx -= 1;
			}
			zoomOverLayItem(item, BIG);
			mPreOverlayItem = item;
			mCurShop = overlayShops.get(innerIndx);
			setFocus(item);
			showShopInfo(mCurShop);
			return true;
		}

		private void zoomOverLayItem(OverlayItem item, int style) {
			Drawable marker = item.getMarker(0);
			// setLevel returns true only when the drawable changes with the level, so markers
			// without level states keep their bounds.
			if (marker.setLevel(style)) {
				Rect dr = marker.getBounds();
				int x = dr.centerX();
				// Centers the bounds on the old center x for both axes; boundCenterBottom then
				// moves them so the bottom center sits on the point, e.g. 40x60 gives
				// (-20,-60,20,0).
				marker.setBounds(x - marker.getIntrinsicWidth() / 2, x
						- marker.getIntrinsicHeight() / 2, marker
						.getIntrinsicWidth()
						/ 2 + x, marker.getIntrinsicHeight() / 2 + x);
				boundCenterBottom(marker);
			}
		}

		public void showShopInfo(Shop s) {
			mMapInfoLlayout.setVisibility(View.VISIBLE);
			mMapShopName.setText(s.name);
			// The praise line shows only when conversionPercen yields text.
			if (!TextUtils.isEmpty(Hui800Utils.conversionPercen(s.praise))) {
				mMapPraise
						.setText(Hui800Utils.conversionPercen(s.praise));
				mMapPraise.setVisibility(View.VISIBLE);
			} else {
				mMapPraise.setVisibility(View.GONE);
			}
			mMapTypesLlayout.removeAllViews();
			ImageView img = null;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int maginLeft = Hui800Utils.dipOrSp2px(NearByMapActivity.this, 5.0F);
			lp.setMargins(maginLeft, 0, maginLeft, 0);
			lp.gravity = Gravity.TOP;
			// One badge per positive counter, all sharing the same layout params with 5dp side
			// margins.
			if (s.quan > 0) {
				img = new ImageView(NearByMapActivity.this);
				img.setLayoutParams(lp);
				img.setImageResource(R.drawable.ic_quan);
				mMapTypesLlayout.addView(img);
			}
			if (s.huo > 0) {
				img = new ImageView(NearByMapActivity.this);
				img.setLayoutParams(lp);
				img.setImageResource(R.drawable.ic_huo);
				mMapTypesLlayout.addView(img);
			}
			if (s.tuan > 0) {
				img = new ImageView(NearByMapActivity.this);
				img.setLayoutParams(lp);
				img.setImageResource(R.drawable.ic_tuan);
				mMapTypesLlayout.addView(img);
			}
			if (s.xin > 0) {
				img = new ImageView(NearByMapActivity.this);
				img.setLayoutParams(lp);
				img.setImageResource(R.drawable.ic_xin);
				mMapTypesLlayout.addView(img);
			}
			mMapCouponNum.setText("共" + s.totalDeals + "张优惠信息");
			mMapAdress.setText(s.address);
		}

		public void hideShopInfo() {
			mMapInfoLlayout.setVisibility(View.GONE);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event, MapView mapView) {
			int action = event.getAction();
			// Masking drops the pointer index so multi-touch events match the plain action codes.
			int actioncode = action & MotionEvent.ACTION_MASK;
			double mlat;
			double mlng;
			switch (actioncode) {
			case MotionEvent.ACTION_DOWN:

				break;
			case MotionEvent.ACTION_MOVE:
				isMoved = true;
				break;
			case MotionEvent.ACTION_UP:
				// Reload nearby shops once the map was dragged far enough
				mGeopoint = mapView.getMapCenter();
				mlat = mGeopoint.getLatitudeE6() / 1E6;
				mlng = mGeopoint.getLongitudeE6() / 1E6;
				if (cur_lat != null && cur_lng != null) {
					// The result times 1000 is compared with mDistence in meters; at zoom 10 a
					// drag of 2.5 gives 2500, which passes the 2000 limit and reloads.
					double distence = Hui800Utils.calcDistance(
							Double.valueOf(cur_lat), Double.valueOf(cur_lng),
							mlat, mlng);
					if (isMoved && (int) (distence * 1000) >= mDistence) {
						isMoved = false;
						cur_lat = String.valueOf(mlat);
						cur_lng = String.valueOf(mlng);
						// Reload order matches the other paths: clear, location marker first, then
						// shops.
						clearOverlays();
						addMyLocation();
						initNearbyShops();
					}
				}
				break;
			}
			// Returning false lets the map keep handling panning and zooming.
			return false;

		}

	}

	@Override
	public void onZoomChanged(int ratio) {
		// Closer zoom needs a shorter drag: 12 and up gives 500 m, 11 gives 1000, 10 gives 2000, 9
		// gives 3000, and 8 or less gives 5000.
		if (ratio >= 12) {
			mDistence = 500;
		} else if (ratio <= 8) {
			mDistence = 5000;
		} else if (ratio == 9) {
			mDistence = 3000;
		} else if (ratio == 10) {
			mDistence = 2000;
		} else if (ratio == 11) {
			mDistence = 1000;
		}
	}
}
