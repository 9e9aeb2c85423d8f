/*
 * Runs a shop search screen. The user types or speaks a keyword and sees an overlay list of
 * brand-name suggestions or past keywords; picking or submitting one runs a paged shop search. The
 * search filters (district, business zone, category codes, discount type, has-deals flag) are kept
 * in fields, and a filter change updates a field and calls initData, which rebuilds the adapter
 * and query URL and reloads the paged request from PageBaseActivity. parseResponse passes the
 * counters to the filter panels, and handleResponse fills the list and sets the footer state. The
 * flags isClicked, isEdit and isSearchVisiable decide whether a text change in the search box
 * refreshes the overlay. When the screen is opened from an advertisement, the search box is hidden
 * and the keyword is shown as the title.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.SearchKeyWordsAdapter;
import com.fenlezo.hui800.adapters.ShopAdapter;
import com.fenlezo.hui800.beans.CategoryTable;
import com.fenlezo.hui800.beans.SearchBrandTable;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CategoryFilter;
import com.fenlezo.hui800.components.ListFooterView;
import com.fenlezo.hui800.components.ShopsFilter;
import com.fenlezo.hui800.config.BundleFlag;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.Area;
import com.fenlezo.hui800.models.Category;
import com.fenlezo.hui800.models.FilterBy;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.PreferencesUtil;
import com.fenlezo.hui800.utils.ScreenUtil;
import com.fenlezo.hui800.utils.StorageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends PageBaseActivity implements
		OnItemClickListener, OnClickListener, OnTouchListener {

	/**
	 * Set when the keyboard's search action submits a keyword; while it is true, showSearchResult
	 * does nothing. Tapping the search box clears it.
	 */
	private boolean isClicked;
	/**
	 * Read from the launching intent. When true, the search box and keyboard are hidden, history
	 * is not shown on resume, and taps on the title name are not registered.
	 */
	private boolean isFromAdvertise;
	/**
	 * Cleared just before a picked suggestion is written into the box, so that text change does
	 * not rebuild the suggestions; afterTextChanged sets it back to true.
	 */
	private boolean isEdit = true;
	/**
	 * Cleared before a shop detail screen opens, so the text reset in onResume hides the overlay
	 * instead of showing suggestions; afterTextChanged sets it back.
	 */
	private boolean isSearchVisiable = true; // 联想搜索是否显示
	private LinearLayout mFilterLayout;
	private TextView mAreaTv, mCategoryTv, mFilterTv;
	private String mKeyword;
	private RelativeLayout mSearchResultrLayout;
	private BaseTitleBar mTitleBar;
	private ShopsFilter mShopsFilter;
	private RelativeLayout mShopsFilterLayout, mCategoryFilterLayout;
	private CategoryFilter mCategoryFilter;
	private ShopAdapter mAdapter;
	private ListView mListView;
	private ListView mSearchResultListView;
	/**
	 * Backs the overlay list and holds either stored history keywords or matched brand names,
	 * whichever was loaded last.
	 */
	private List<String> mAdapterList;
	/**
	 * -1 means no limit; when both this and mDistrictId are -1, the whole city is searched.
	 */
	private int mAreaId = -1; // 商圈id
	private int mDistrictId = -1; // 城区id
	/**
	 * At most one of the two category codes is non-empty, because the category listener clears the
	 * other.
	 */
	private String mTopCategoryCode = "";// 一级分类
	private String mSecCategoryCode = "";// 二级分类
	private String mFilterBy = "";// 筛选id
	/**
	 * Toggled between "1" and "-1" by filterSale.
	 */
	private String mHasDeal = "1";// 是否有优惠
	private boolean isShowCategoryCount = true;// 是否显示分类数量
	private boolean isShowDiscountCount = true;// 是否显示优惠数量
	private SearchKeyWordsAdapter mKeyWordsAdapter;
	/**
	 * The "clear search history" row; onItemClick finds it by identity, not by position.
	 */
	private View mFootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_search_result);
		mKeyword = getIntent().getStringExtra("search_keyword");
		isFromAdvertise = getIntent().getBooleanExtra("isFromAdvertise", false);
		mAreaTv = (TextView) findViewById(R.id.tv_area_filter);
		mCategoryTv = (TextView) findViewById(R.id.tv_caregory_filter);
		mFilterTv = (TextView) findViewById(R.id.tv_filter_filter);
		mListView = (ListView) findViewById(R.id.lv_results);
		mSearchResultListView = (ListView) findViewById(R.id.lv_search_result);
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_search_title_bar);
		mShopsFilter = (ShopsFilter) findViewById(R.id.layer_near_shops_filter);
		mCategoryFilter = (CategoryFilter) findViewById(R.id.layer_searh_category_filter);
		mShopsFilterLayout = (RelativeLayout) findViewById(R.id.rlayout_near_shops_filter);
		mCategoryFilterLayout = (RelativeLayout) findViewById(R.id.rlayout_searh_shows_filter);
		mSearchResultrLayout = (RelativeLayout) findViewById(R.id.rlayout_search_result);
		mFilterLayout = (LinearLayout) findViewById(R.id.ll_title_filter_bar);//筛选bar
		// The views must be looked up first because initView and registerListener use them, and
		// isFromAdvertise must be read before them because both branch on it.
		initView();
		registerListener();
		showAssist();
		// A search runs at once only when a keyword came with the intent; otherwise the screen
		// waits for input.
		if (!TextUtils.isEmpty(mKeyword)) {
			initData();
		}

		setFilterLayoutVisible();
		if (isFromAdvertise) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume reloads history into the overlay and writes mKeyword back into the box with
		// the cursor at the end. The setText call fires the TextWatcher, so the flags decide what
		// the overlay shows next.
		if (!isFromAdvertise) {
			showHistory();
			mTitleBar.getSearchEditer().setText(mKeyword);
			mTitleBar.getSearchEditer().requestFocus();
			mTitleBar.getSearchEditer().findFocus();
			mTitleBar
					.getSearchEditer()
					.setSelection(
							mTitleBar.getSearchEditer().getText().toString()
									.length());
		} else {
			mSearchResultrLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示筛选助手
	 */
	private void showAssist() {
		// One-time hint. The preference is stored as the string "false" or "true". On the first
		// visit it reads "false", so the image is shown and "true" is saved, and later visits skip
		// it.
		String intation = PreferencesUtil.getValue(
				"assist_shoplist_intation", String.valueOf(false));
		if (intation.equals(String.valueOf(false))) {
			findViewById(R.id.img_assist_shoplist_search).setVisibility(
					View.VISIBLE);
			PreferencesUtil.saveValue("assist_shoplist_intation",
					String.valueOf(true));
		}
	}

	/**
	 * 控制筛选条是否显示
	 */
	public void setFilterLayoutVisible() {
		// With no keyword there are no results to filter, so the filter bar and the has-deals icon
		// are hidden.
		if (TextUtils.isEmpty(mKeyword)) {
			mFilterLayout.setVisibility(View.GONE);// 筛选条隐藏
			mTitleBar.getTitleRightImg().setVisibility(View.INVISIBLE);// 筛选图标不显示
			mTitleBar.hiddleRightDivider();// 分隔符隐藏
		} else {
			mFilterLayout.setVisibility(View.VISIBLE);
			mTitleBar.getTitleRightImg().setVisibility(View.VISIBLE);
			mTitleBar.showRightDivider();
		}
	}

	private void registerListener() {
		mTitleBar.setBackListener(this);
		mAreaTv.setOnClickListener(this);
		mFilterTv.setOnClickListener(this);
		mCategoryTv.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mTitleBar.setTitleRightIvListener(this);
		mShopsFilterLayout.setOnTouchListener(this);
		mCategoryFilterLayout.setOnTouchListener(this);
		mSearchResultListView.setOnItemClickListener(this);
		mTitleBar.getSearchVoice().setOnClickListener(this);
		mTitleBar.getSearchEditer().setOnClickListener(this);
		mSearchResultrLayout.setOnClickListener(this);
		findViewById(R.id.image_show_filter_area_bar).setOnClickListener(this);
		findViewById(R.id.img_assist_shoplist_search).setOnClickListener(this);
		if (!isFromAdvertise) {
			mTitleBar.getTitleNameIv().setOnClickListener(this);
		}

		mCategoryFilter.onItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Category category = (Category) mCategoryFilter.getRightAdapter().getList()
						.get(position);
				if (category != null) {
					// A top-level category sets the top code and clears the second code, and a
					// subcategory does the reverse, so the query carries only one category code.
					if (category.parentNodeId == Hui800Application.ISPARENT) {
						mSecCategoryCode = "";
						mTopCategoryCode = category.code;
					} else {
						mTopCategoryCode = "";
						mSecCategoryCode = category.code;
					}
					// For an item that has a parent node, the panel's selected code becomes the
					// parent category's code; for an item without one, it is the item's own code.
					if (category.parentNodeId != -1) {
						mCategoryFilter.setmSelectCategoryCode(CategoryTable
								.getInstance().getParentCategoryBySubCode(
										category.code).code);
					} else {
						mCategoryFilter.setmSelectCategoryCode(category.code);
					}
					mCategoryFilter.setmPreSelectCode(String
							.valueOf(category.code));
					mCategoryTv.setText(category.name);
					initData();
				}
				// The panel closes even when the tapped item is null.
				setCategoryFilterLayoutVisible(false);
			}
		});
		mShopsFilter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// 3：区域筛选
				if (mShopsFilter.filterType == ShopsFilter.FILTER_AREA) {
					Area area = (Area) mShopsFilter.getRightAdapter().getList()
							.get(position);
					if (area != null) {
						// The area id decides the query. Id -1 sets both ids to -1 (whole city).
						// Code "quanbu" means a district: for example, id 12 gives district_id=12
						// and bizone_id=-1. Any other area is a business zone: id 12 gives
						// district_id=-1 and bizone_id=12.
						if (area.id == -1) {// 全城，district_id:-1， bizone_id = -1
											// 表示全城
							mDistrictId = -1;
							mAreaId = -1;
						} else if (area.code.equals("quanbu")) { // 区域：bizone_id:
																	// -1,
																	// district_id:区域
																	// id
																	// 表示区域
							mDistrictId = area.id;
							mAreaId = -1;
						} else {// 商圈：bizone_id: 商圈 id, district_id: -1 表示商圈或地铁
							mDistrictId = -1;
							mAreaId = area.id;
						}
						mShopsFilter.setmPreAreaId(String.valueOf(area.id));
						mAreaTv.setText(area.name);
						initData();
					}
				} else if (mShopsFilter.filterType == ShopsFilter.FILTER_FILTER) { // 2：优惠筛选
					FilterBy filterBy = (FilterBy) mShopsFilter
							.getRightAdapter().getList().get(position);
					if (filterBy != null) {
						mShopsFilter.setmPreSelectFilterId(filterBy.id);
						mFilterTv.setText(filterBy.name);
						// The last item in the discount list is tied to the has-deals flag. If the
						// flag is "-1", filterSale switches it back to "1"; otherwise only the
						// discount type is cleared. Any other item sets the discount type.
						if (position == mShopsFilter.getRightAdapter().getList()
								.size() - 1) {
							if ("-1".equals(mHasDeal)) {
								filterSale();
							} else {
								mFilterBy = "";
							}
						} else {
							mFilterBy = filterBy.id;
							initData();
						}
						initData();
					}
				}
				// The panel closes after any tap, whether or not the item was usable.
				setShopsFilterLayoutVisible(false, ShopsFilter.FILTER_CLOSE);
			}
		});
		mTitleBar.getSearchEditer().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// With text present, the voice button is swapped for the clear button and the
				// search icon is removed; with empty text, the reverse happens.
				if (isSearchVisiable) {
					if (!TextUtils.isEmpty(s)) {
						mTitleBar.hiddleSearchVoice();
						mTitleBar.getSearchClear().setVisibility(View.VISIBLE);
						mTitleBar
								.getSearchEditer()
								.setCompoundDrawablesWithIntrinsicBounds(null,
										null, null, null);
					} else {
						mTitleBar
								.getSearchEditer()
								.setCompoundDrawablesWithIntrinsicBounds(
										getResources()
												.getDrawable(
														R.drawable.ic_search_holo_dark),
										null, null, null);
						mTitleBar.getSearchVoice().setVisibility(View.VISIBLE);
						mTitleBar.hiddleSearchClear();
					}
					// Suggestions are refreshed only for typed changes; picking a suggestion
					// clears isEdit, so that text change is skipped.
					if (isEdit) {
						// 调用搜索方法
						showSearchResult(s.toString().trim());
					}
				} else {
					// Reached on the first text change after a shop was opened; the overlay stays
					// hidden and the keyboard is kept hidden.
					mSearchResultrLayout.setVisibility(View.GONE);
					getWindow()
							.setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both flags are reset after every change, so each suppression lasts for one
				// change only.
				isEdit = true;
				isSearchVisiable = true;
			}
		});
		mTitleBar.getSearchEditer().setOnEditorActionListener(
				new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// 软键盘搜索事件监听
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							// Only the keyboard's search action sets isClicked, which keeps later
							// text changes from reopening suggestions. Other editor actions run
							// the same search without setting it. Returning false lets the default
							// editor handling go on.
							if (!TextUtils.isEmpty(mTitleBar.getSearchEditer()
									.getText().toString().trim())) {
								isClicked = true;
								mKeyword = mTitleBar.getSearchEditer()
										.getText().toString().trim();
								searchDataList();
								setFilterLayoutVisible();
								addKeywordHistory(mKeyword);
							}
						} else {
							if (!TextUtils
									.isEmpty(mTitleBar.getSearchEditer()
											.getText().toString().trim())) {
								mKeyword = mTitleBar.getSearchEditer()
										.getText().toString().trim();
								searchDataList();
								setFilterLayoutVisible();
								addKeywordHistory(mKeyword);
							}
						}
						return false;
					}
				});
	}

	private void initView() {
		if (isFromAdvertise) {
			// Advertisement mode shows the keyword as the title, hides the keyboard, and hides the
			// search box and the suggestion overlay.
			mTitleBar.setTitleName(mKeyword);
			mTitleBar.requestFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mTitleBar.getWindowToken(), 0);
			mTitleBar.getSearchLayout().setVisibility(View.GONE);
			mSearchResultrLayout.setVisibility(View.GONE);
		} else {
			mTitleBar.getSearchLayout().setVisibility(View.VISIBLE);
			mTitleBar.getSearchEditer().setHint("请输入商户、地址");
			// The suggestion list is sized to the search box only in normal mode, where the box is
			// visible.
			setSearchListView();
		}
		mTitleBar.setTitleRightDrawableGone();
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.setTitleRightImg(R.drawable.ic_sale);
	}

	private void setSearchListView() {
		ViewTreeObserver vto = mTitleBar.getSearchEditer()
				.getViewTreeObserver();
		// The listener is never removed. Before a draw the suggestion list is resized to the
		// search box width when that changed, and returning true lets drawing go ahead.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				int width = mTitleBar.getSearchEditer().getMeasuredWidth();
				ViewGroup.LayoutParams params = mSearchResultListView.getLayoutParams();
				if (params.width == width && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) return true;
				params.width = width;
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				mSearchResultListView.setLayoutParams(params);
				return true;
			}

		});
	}

	/**
	 * 设置分类筛选栏的显示和隐藏
	 * 
	 * @param visible
	 */
	private void setCategoryFilterLayoutVisible(boolean visible) {
		if (mCategoryFilterLayout != null) {
			mCategoryFilter.seIsShowing(visible);
			if (visible) {
				// The top padding is the title bar height plus the filter bar height, so the panel
				// content starts below both bars. The panel height adds the same offset to the
				// category_filter_height dimension.
				mCategoryFilter.setPadding(
						0,
						mTitleBar.getHeight() + mAreaTv.getHeight(),
						0,
						0);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						(int) getResources().getDimension(R.dimen.category_filter_height) + mTitleBar.getHeight() + mAreaTv.getHeight());
				mCategoryFilter.setLayoutParams(params);
				// Brands are left out of this panel's categories, matching what parseResponse sets
				// when counters arrive.
				mCategoryFilter.setmShowBrand(false);
				mCategoryFilter.showCategoryFilterView();
				mCategoryFilterLayout.setVisibility(View.VISIBLE);
			} else {
				mCategoryFilterLayout.setVisibility(View.GONE);
			}
		}
	}

	private void setShopsFilterLayoutVisible(boolean visible, int type) {
		if (mShopsFilterLayout != null) {
			if (visible) {
				// The area and discount filters share one panel; type picks which list it shows.
				mShopsFilter.showViewByFilterType(type);
				mShopsFilterLayout.setVisibility(View.VISIBLE);
			} else {
				mShopsFilterLayout.setVisibility(View.GONE);
			}
		}
	}

	private void initData() {
		// A new adapter on every call drops the rows of the previous query before the new one
		// loads.
		mAdapter = new ShopAdapter(this);
		// The footer is removed before it is added again, so the list never holds two copies. It
		// is added before setAdapter, which older Android versions require for a footer to appear.
		if (mListView.getFooterViewsCount() > 0) {
			mListView.removeFooterView(mListFooterView);
		}
		mListView.addFooterView(mListFooterView);
		mListView.setAdapter(mAdapter);
		// Every filter field is sent on each request. Unused values go out as -1 or an empty
		// string, together with the stored location and city.
		ParamBuilder params = new ParamBuilder();
		params.append("keywords", mKeyword);
		params.append("top_category_code", mTopCategoryCode);
		params.append("second_category_code", mSecCategoryCode);
		params.append("district_id", mDistrictId);//城区筛选条件
		params.append("bizone_id", mAreaId);//商圈筛选条件
		params.append("discount_type", mFilterBy);
		params.append("has_deals", mHasDeal);
		params.append("counters_categories", isShowCategoryCount);
		params.append("counters_discount_types", isShowDiscountCount);
		params.append("latitude", Hui800Application.latitude);
		params.append("longitude", Hui800Application.longitude);
		params.append("city_id", Settings.cityId);
		mRequest.setPageResponseListener(mResponse);
		LogUtil.d(ParamBuilder.parseGetUrl("http://m.api.deals.example/v1/android/shops/search.json", params
				.getParamList()));
		// The paged request gets a GET URL built from these parameters and is then reloaded.
		mRequest.setBaseUrl(ParamBuilder.parseGetUrl("http://m.api.deals.example/v1/android/shops/search.json",
				params.getParamList()));
		mRequest.reload();
	}

	private void filterSale() {
		// Toggles the has-deals flag. From "1", the icon drawable goes to level 1, the flag
		// becomes "-1" and the label reads all shops; from "-1", it goes back to level 0, "1" and
		// the has-deals label. Then the search reloads.
		if ("-1".equals(mHasDeal)) {
			mTitleBar.getTitleRightImg().getDrawable().setLevel(0);
			mHasDeal = "1";
			mFilterTv.setText("有优惠商户");
		} else {
			mTitleBar.getTitleRightImg().getDrawable().setLevel(1);
			mHasDeal = "-1";
			mFilterTv.setText("全部商户");
		}
		initData();
	}

	private void showSearchResult(String name) {
		List<String> brandName;
		// Skipped after a keyboard search submit, so an unchanged box does not reopen suggestions.
		if (!isClicked) {
			brandName = new ArrayList<String>();
			// Empty input shows the stored history instead of brand matches.
			if (TextUtils.isEmpty(name)) {
				showHistory();
			} else {
				// Input that passes the pinyin check is lowercased and matched by pinyin; other
				// input is matched by brand name as typed.
				if (Hui800Utils.isPinYin(name.toLowerCase())) {
					brandName = SearchBrandTable.getInstance()
							.getBrandNameListByPinYin(name.toLowerCase());
				} else {
					brandName = SearchBrandTable.getInstance()
							.getBrandNameListByName(name);
				}

				// On a match, the overlay gets a new adapter over the matches. The clear-history
				// footer is removed so it is not shown under brand names.
				if (!Hui800Utils.isEmpty(brandName)) {
					// 定位键盘的之前清空数据
					if (!Hui800Utils.isEmpty(mAdapterList)) {
						mAdapterList.clear();
					}
					mAdapterList = brandName;
					mKeyWordsAdapter = new SearchKeyWordsAdapter(
							SearchResultActivity.this, mAdapterList);
					mSearchResultListView.setAdapter(mKeyWordsAdapter);
					mKeyWordsAdapter.notifyDataSetChanged();
					mSearchResultrLayout.setVisibility(View.VISIBLE);
					// 若第一次搜索，如果有footView则删除listview的footView
					if (mFootView != null) {
						mSearchResultListView.removeFooterView(mFootView);
					}

				} else {
					// With no match, the overlay is hidden rather than shown empty.
					mSearchResultrLayout.setVisibility(View.GONE);
				}
			}
		}
	}

	private void showHistory() {
		// Keywords are copied in the set's stored order, which addKeywordHistory keeps newest
		// first.
		LinkedHashSet<String> keywords = StorageUtil.loadKeyWordList("keyword");
		if (keywords != null && keywords.size() > 0) {
			if (mAdapterList == null) {
				mAdapterList = new ArrayList<String>();
			} else {
				mAdapterList.clear();
			}
			Iterator<String> mKeys = keywords.iterator();
			while (mKeys.hasNext()) {
				mAdapterList.add(mKeys.next());
			}
			// The first call creates the adapter and the clear-history footer. Later calls add the
			// footer again only when showSearchResult has removed it, calling setAdapter after
			// addFooterView each time.
			if (mKeyWordsAdapter == null) {
				mKeyWordsAdapter = new SearchKeyWordsAdapter(this, mAdapterList);
				mFootView = View.inflate(this, R.layout.list_item_keywords,
						null);
				((TextView) mFootView.findViewById(R.id.tv_keyword))
						.setText(R.string.clear_search_history);
				mSearchResultListView.addFooterView(mFootView);
				mSearchResultListView.setAdapter(mKeyWordsAdapter);
			} else {
				if (mSearchResultListView.getFooterViewsCount() == 0) {
					mFootView = View.inflate(this, R.layout.list_item_keywords,
							null);
					((TextView) mFootView.findViewById(R.id.tv_keyword))
							.setText(R.string.clear_search_history);
					mSearchResultListView.addFooterView(mFootView);
					mSearchResultListView.setAdapter(mKeyWordsAdapter);
				}
				mKeyWordsAdapter.notifyDataSetChanged();
			}
			mSearchResultrLayout.setVisibility(View.VISIBLE);
		} else {
			mSearchResultrLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 记录搜索的关键字存最后搜索关键最前面
	 */
	private void addKeywordHistory(String words) {
		// Rebuilds the history with the new keyword first and the rest in their stored order,
		// skipping a duplicate. For example, stored [b, a, c] plus "a" gives [a, b, c]. The list
		// has no size limit.
		LinkedHashSet<String> keywords = StorageUtil.loadKeyWordList("keyword");
		LinkedHashSet<String> tempKeyWords = new LinkedHashSet<String>();
		if (keywords != null) {
			Iterator<String> mKeys = keywords.iterator();
			tempKeyWords.add(words);
			while (mKeys.hasNext()) {
				String key = mKeys.next();
				if (!key.equals(words)) {
					tempKeyWords.add(key);
				}
			}
		} else {
			tempKeyWords = new LinkedHashSet<String>();
			tempKeyWords.add(words);
		}
		StorageUtil.saveKeyWordList("keyword", tempKeyWords);
	}

	/**
	 * 清除搜索的历史记录
	 */
	private void clearHistory() {
		// Saves an empty set, so the following showHistory call finds nothing and hides the
		// overlay.
		StorageUtil.saveKeyWordList("keyword", new LinkedHashSet<String>());
		showHistory();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 语音回调
		if (requestCode == BundleFlag.VOICE_REQUEST_CODE
				&& resultCode == RESULT_OK) {
			// Only the first recognised phrase is kept, and only as mKeyword. No search runs here;
			// onResume, which follows this callback, writes it into the search box.
			ArrayList<String> results = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			String voiceKey = results.get(0);
			if (!TextUtils.isEmpty(voiceKey)) {
				mKeyword = voiceKey;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the category panel first, then the suggestion layer, and only then the
		// screen. Back is reported as consumed; other keys go on to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCategoryFilterLayout.getVisibility() == View.VISIBLE) {
				setCategoryFilterLayoutVisible(false);
			} else if (mSearchResultrLayout.isShown()) {
				mSearchResultrLayout.setVisibility(View.GONE);
			} else {
				finish();
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view,
			int position, long id) {
		// Clears isSearchVisiable before opening the shop, so the text reset in onResume on return
		// hides the overlay.
		if (parentView == mListView) {
			if (mAdapter != null) {
				isSearchVisiable = false;
				ShopDetailActivity.invoke(this,
						(Shop) mAdapter.getItem(position), null);
			}
		} else if (parentView == mSearchResultListView) {
			// The footer row clears history; any other row is a keyword.
			if (view == mFootView) {
				clearHistory();
			} else {
				if (mKeyWordsAdapter != null) {
					// The picked keyword moves to the front of the history. isEdit is cleared so
					// the setText below does not rebuild the suggestions, and the search then runs
					// directly.
					mKeyword = mKeyWordsAdapter.getItem(position);
					addKeywordHistory(mKeyword);
					isEdit = false;
					mTitleBar.getSearchEditer().setText(mKeyword);
					mTitleBar
							.getSearchEditer()
							.setSelection(
									mTitleBar.getSearchEditer().getText()
											.toString().length());
					searchDataList();
					setFilterLayoutVisible();
				}
			}
		}
	}

	/**
	 * 搜索数据
	 */
	private void searchDataList() {
		// Hides the overlay and keyboard before reloading, so the results list is visible.
		mSearchResultrLayout.setVisibility(View.GONE);
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				mTitleBar.getSearchEditer().getWindowToken(), 0);
		initData();
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.getTitleLeftImg()) {
			finish();
		} else if (v == mTitleBar.getTitleNameIv()) {
		} else if (v == mAreaTv) {
			// Each filter label toggles its panel. Area and discount share mShopsFilterLayout and
			// differ only by the type passed.
			setShopsFilterLayoutVisible(mShopsFilterLayout.isShown() ? false
					: true, ShopsFilter.FILTER_AREA);
		} else if (v == mCategoryTv) {
			setCategoryFilterLayoutVisible(mCategoryFilterLayout.isShown() ? false
					: true);
		} else if (v == mFilterTv) {
			setShopsFilterLayoutVisible(mShopsFilterLayout.isShown() ? false
					: true, ShopsFilter.FILTER_FILTER);
		} else if (v == mTitleBar.getTitleRightImg()) {
			// 是否有优惠
			filterSale();
		} else if (v.getId() == R.id.img_assist_shoplist_search) {
			findViewById(R.id.img_assist_shoplist_search).setVisibility(
					View.GONE);
		} else if (v == mTitleBar.getSearchEditer()) {
			// Reopens suggestions for the current text only while the overlay is hidden. If
			// isClicked is still set from a keyboard search, this call shows nothing and only the
			// flag is cleared.
			if (!mSearchResultrLayout.isShown()) {
				showSearchResult((mTitleBar.getSearchEditer().getText()
						.toString().trim()));
				isClicked = false;
			}
		} else if (v == mSearchResultrLayout) {
			// A tap on the overlay background outside the list hides it.
			if (mSearchResultListView.isShown()) {
				mSearchResultrLayout.setVisibility(View.GONE);
			}
		} else if (v == mTitleBar.getSearchVoice()) {
			// Devices without a speech recognizer throw ActivityNotFoundException; a toast reports
			// it instead of the screen failing.
			try {
				Hui800Utils.startVoiceRecognition(this);
			} catch (ActivityNotFoundException e) {
				Hui800Utils.showToast(this, "找不到语音设备！");
				LogUtil.e(e);
			}
		} else if (v == findViewById(R.id.image_show_filter_area_bar)) {
			setShopsFilterLayoutVisible(false, ShopsFilter.FILTER_CLOSE);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// Closes the category panel for touches outside its area: within 50dp of either side,
		// above the title and filter bars, or below screen height minus panel height. For example,
		// at 3x density the margin is 150px, so a touch at raw x 100 closes it.
		if (view == mCategoryFilterLayout) {
			int deltaY = ScreenUtil.HEIGHT - mCategoryFilter.getHeight();
			int margin = Hui800Utils.dipOrSp2px(this, 50F);
			int deltaX = mCategoryFilter.getWidth() - margin;
			if (event.getRawX() < margin || event.getRawX() > deltaX
					|| event.getRawY() > deltaY
					|| event.getRawY() < (mTitleBar.getHeight() + mAreaTv.getHeight())) {
				setCategoryFilterLayoutVisible(false);
			}
		} else if (view == mShopsFilterLayout) {
			// Closes the shops panel for touches above the line at screen height minus panel
			// height. For example, a 1920px screen with an 800px panel closes it for raw y below
			// 1120.
			int delta = ScreenUtil.HEIGHT - mShopsFilter.getHeight();
			if (event.getRawY() < delta) {
				setShopsFilterLayoutVisible(false, ShopsFilter.FILTER_CLOSE);
			}
		}
		// Every touch on either layer is consumed, so views beneath do not receive it.
		return true;
	}

	@Override
	protected ListFooterView creatFooterView() {
		return new ListFooterView(SearchResultActivity.this);
	}

	@Override
	protected List parseResponse(String response) {
		// The counters in "shop_counters" are read before the shop array is parsed: the has-deals
		// count, per-discount-type counts and category counts update the filter panels. A JSON
		// error is logged and the shops are still parsed.
		if (!TextUtils.isEmpty(response)) {
			JSONObject jsonObject;
			try {
				jsonObject = (new JSONObject(response)
						.optJSONObject("shop_counters"));
				if (jsonObject != null) {
					mShopsFilter.setmHasDealCount(jsonObject
							.optInt("by_has_deals"));
					mShopsFilter.setJsonObject(jsonObject
							.optJSONObject("by_discount_types"));
					mCategoryFilter.setmShowBrand(false);
					mCategoryFilter.setJsonArray(jsonObject
							.optJSONArray("by_categories"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.e(e);
			}
		}
		// 101：商户类型
		return ModelParser.parseAsJSONArray(response, ModelParser.PARSE_SHOPS, "shops");
	}

	@Override
	protected void handleResponse(List allData, List currentPageData,
			int curPage, boolean isLastPageData) {
		// No results show the no-data footer. For example, 7 shops on the last page remove the
		// footer, 25 on the last page show the last-page footer, and any page with more to come
		// shows the finished footer.
		if (Hui800Utils.isEmpty(allData)) {
			mListFooterView.setNoData();
		} else {
			if (allData.size() < 10 && isLastPageData) {
				mListView.removeFooterView(mListFooterView);
			} else if (allData.size() >= 10 && isLastPageData) {
				mListFooterView.setLoadLastPage();
			} else {
				mListFooterView.setLoadFinish();
			}
			mAdapter.setList(allData);
			mAdapter.notifyDataSetChanged();
		}
	}

	public static void invoke(Activity activity, String keyword,
			boolean isFromAdvertise) {
		// The extra names must match the ones onCreate reads.
		Intent intent = new Intent(activity, SearchResultActivity.class);
		intent.putExtra("search_keyword", keyword);
		intent.putExtra("isFromAdvertise", isFromAdvertise);
		activity.startActivity(intent);
	}

}
