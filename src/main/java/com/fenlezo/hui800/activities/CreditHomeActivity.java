/*
 * Lists nearby shops with credit-card discounts, filtered by category and by the user's linked
 * banks, on top of PageBaseActivity's paged loading (mRequest, mListFooterView, parseResponse,
 * handleResponse). onCreate ends in locate, which either waits for a location callback or calls
 * initData directly. initData resets the adapter and footer and reloads a search URL built from
 * the category codes, the coordinates, the city and the bank ids. parseResponse keeps the raw JSON
 * for the map screen and feeds category counts to the filter. handleResponse updates the footer
 * and the list. The right title icon's drawable level tracks the bank filter: 1 means active and 0
 * means off.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.CreditForShopAdapter;
import com.fenlezo.hui800.beans.BankTable;
import com.fenlezo.hui800.beans.CategoryTable;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CategoryFilter;
import com.fenlezo.hui800.components.CustomDialog;
import com.fenlezo.hui800.components.CustomProgressDialog;
import com.fenlezo.hui800.config.BundleFlag;
import com.fenlezo.hui800.components.ListFooterView;
import com.fenlezo.hui800.components.LocationBarView;
import com.fenlezo.hui800.config.ParamBuilder;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.Category;
import com.fenlezo.hui800.parser.ModelParser;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.PreferencesUtil;
import com.fenlezo.hui800.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditHomeActivity extends PageBaseActivity implements
		View.OnClickListener, View.OnTouchListener,AdapterView.OnItemClickListener {
	private ListView mListView;
	private LocationBarView mLocBar;
	private BaseTitleBar mTitleBar;
	private CategoryFilter mCategoryFilter;
	private RelativeLayout mCategoryFilterLayout;
	private CreditForShopAdapter mAdapter;
	private CustomProgressDialog mDialog;
	/**
	 * The last raw response string; it is passed on to NearByMapActivity when the map icon is
	 * tapped.
	 */
	private String mCategoryArray;
	/**
	 * After a filter pick, at most one of the top and second category codes is non-empty; both
	 * empty requests every category.
	 */
	private String mTopCategoryCode = "";
	private String mSecCategoryCode = "";
	/**
	 * An empty value means no bank filter is sent; otherwise it holds the ids from BankTable.
	 */
	private String mBankIds = "";
	// 查询是否有商家分类数量
	private boolean isShowCategoryCount = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_credit_home);
		initWidget();
		initView();
		registerListener();
		showAssist();
		locate();
	}
	private void showAssist()
	{
		// The flag is stored as the string "false" or "true". The overlay is shown only while the
		// flag is still "false", and the flag is then saved as "true", so later launches skip it.
		String assistShown = PreferencesUtil.getValue("assist_credit_intation", String.valueOf(false));
		if(assistShown.equals(String.valueOf(false)))
		{
			findViewById(R.id.img_assist_creadit).setVisibility(View.VISIBLE);
			PreferencesUtil.saveValue("assist_credit_intation", String.valueOf(true));
		}
		
	}
	private void initWidget() {
		mDialog = CustomProgressDialog.createDialog(this);
		mListView = (ListView) findViewById(R.id.lv_credit);
		mLocBar = (LocationBarView) findViewById(R.id.layer_credit_loc_addr);
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_credit_title_bar);
		mCategoryFilter = (CategoryFilter) findViewById(R.id.layer_credit_filter);
		mCategoryFilterLayout = (RelativeLayout) findViewById(R.id.rlayout_credit_filter);
	}
	
	private void initBankIds()
	{
		// The icon level mirrors whether any bank is bound: 0 for none and 1 when mBankIds is
		// non-empty.
		mBankIds = BankTable.getInstance().getBindBankIds();
		if(TextUtils.isEmpty(mBankIds))
		{
			mTitleBar.getTitleRightImg().getDrawable().setLevel(0);
		}else {
			mTitleBar.getTitleRightImg().getDrawable().setLevel(1);
		}
	}
	@SuppressWarnings("deprecation")
	private void locate() {
		initBankIds();
		// When no known location is shown, a loading dialog is opened and locating starts. Both
		// locateOk and locateFail call initData, which dismisses that dialog, so loading proceeds
		// even if locating fails.
		if(!mLocBar.showMyLocate())
		{
			mDialog.setMessage(getString(R.string.label_loading)).show();
			mLocBar.startLocate(true);
		}else {
			initData();
		}
	}

	private void initView() {
		mTitleBar.setTitleName(getResources().getString(R.string.category_all));
		mTitleBar.setTitleRightDrawableVisible();
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.setTitleRightImg(R.drawable.ic_credit_link);
		mLocBar.setLeftIconVisibility();
	}

	private void registerListener() {
		findViewById(R.id.img_assist_creadit).setOnClickListener(this);
		
		mCategoryFilterLayout.setOnTouchListener(this);
		mListView.setOnItemClickListener(this);
		mTitleBar.getTitleLeftImg().setOnClickListener(this);
		mTitleBar.getTitleRightImg().setOnClickListener(this);
		mTitleBar.getTitleNameIv().setOnClickListener(this);
		mLocBar.setLocateListener(new LocationBarView.LocateListener() {
			@Override
			public void locateOk() {
				initData();
			}

			@Override
			public void locateFail() {

				initData();
			}
		});
		mLocBar.setLeftIconClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the first initData, mAdapter is null, so the map opens with no shop list
				// and no category data.
				if (mAdapter == null)
				{
					NearByMapActivity.invoke(CreditHomeActivity.this, null, Hui800Application.TYPE_CREDIT,false, null,
							mTopCategoryCode, mSecCategoryCode);
				}else {
					NearByMapActivity.invoke(CreditHomeActivity.this,
							(ArrayList) mAdapter.getList(), Hui800Application.TYPE_CREDIT,false, mCategoryArray,
							mTopCategoryCode, mSecCategoryCode);
				}
			}
		});
		// 执行过滤
				mCategoryFilter.onItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A top-level category (parentNodeId equal to ISPARENT) sets only the top
						// code; any other sets only the second code. For highlighting, a category
						// whose parentNodeId is not -1 is looked up in CategoryTable and its
						// parent's code is selected. Otherwise its own code is selected.
						final Category category = (Category) mCategoryFilter
								.getRightAdapter().getList().get(position);
						if (category != null) {
							if (category.parentNodeId == Hui800Application.ISPARENT) {
								mSecCategoryCode = "";
								mTopCategoryCode = category.code;
							} else {
								mTopCategoryCode = "";
								mSecCategoryCode = category.code;
							}
						    if(category.parentNodeId != -1){
						    	mCategoryFilter.setmSelectCategoryCode(CategoryTable.getInstance()
						    			.getParentCategoryBySubCode(category.code).code);
						    }else {
						    	mCategoryFilter.setmSelectCategoryCode(category.code);
						    }
							mCategoryFilter.setmPreSelectCode(String
									.valueOf(category.code));
							mTitleBar.setTitleName(category.name);
							initData();
						}
						// The overlay is closed even when the tapped category is null, and in that
						// case no reload happens.
						setCategoryFilterLayoutVisible(false);
					}
				});
	}


	private void initData() {
		// Dismisses any loading dialog and replaces the adapter, so earlier results are dropped.
		// The footer is removed before it is added again, so repeated calls never stack two
		// footers. It is added before setAdapter, which older Android versions require.
		mDialog.dismiss();
		mAdapter = new CreditForShopAdapter(this);
		if(mListView.getFooterViewsCount() > 0)
		{
			mListView.removeFooterView(mListFooterView);
		}
		mListView.addFooterView(mListFooterView);
		mListView.setAdapter(mAdapter);
		ParamBuilder params = new ParamBuilder();
		params.append("top_category_code", mTopCategoryCode);
		params.append("second_category_code", mSecCategoryCode);
		
		params.append("discount_type", Hui800Application.TYPE_CREDIT);
		params.append("counters_categories", isShowCategoryCount);
		params.append("latitude", Hui800Application.latitude);
		params.append("longitude", Hui800Application.longitude);
		params.append("city_id", Settings.cityId);
		params.append("bank_ids", mBankIds);
		// Distance ordering is requested only when both coordinates are non-empty; otherwise the
		// server's default order applies.
		if(!TextUtils.isEmpty(Hui800Application.latitude) && !TextUtils.isEmpty(Hui800Application.longitude))
			params.append("order_by","distance_asc");
		// The listener and the first-page URL are set before reload, so the new request is
		// delivered to mResponse.
		mRequest.setPageResponseListener(mResponse);
		mRequest.setBaseUrl(ParamBuilder.parseGetUrl("http://m.api.example/v1/android/shops/search.json",
				params.getParamList()));
		mRequest.reload();
	}

	/**
	 * With no bound banks, opens a dialog offering to link cards. Otherwise the tap toggles the
	 * filter. At level 0 it switches to 1 and uses the freshly read ids. At level 1 it switches to
	 * 0 and clears mBankIds, so the next request is unfiltered. Either way the list then reloads.
	 */
	private void reloadDataByLinkBank() {
		mBankIds = BankTable.getInstance().getBindBankIds();
		if(TextUtils.isEmpty(mBankIds))
		{
		CustomDialog.Builder builder = new CustomDialog.Builder(CreditHomeActivity.this);
		builder.setCancelable(true);
		builder.setMessage("您还未关注任何信用卡，关注后可以过滤商户；关注不涉及您信用卡的任何个人信息，请放心使用。")
		.setRightButton("马上关注", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses request code CREDIT_HOME_LINK_CARD so that onActivityResult can refresh the
				// bank ids after linking.
				LinkCreditCardActivity.invoke(CreditHomeActivity.this, BundleFlag.CREDIT_HOME_LINK_CARD);
				dialog.dismiss();
			}
		}).setLeftButton("下次再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		})
		.setCancelButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		}).create().show();
		}else {
			if(mTitleBar.getTitleRightImg().getDrawable().getLevel() == 0)
			{
				mTitleBar.getTitleRightImg().getDrawable().setLevel(1);
			}else {
				mTitleBar.getTitleRightImg().getDrawable().setLevel(0);
				mBankIds = "";
			}
			initData();
		}

	}

	@SuppressWarnings("deprecation")
	private void setCategoryFilterLayoutVisible(boolean visible) {
		if (mCategoryFilterLayout != null) {
			mCategoryFilter.seIsShowing(visible);
			if (visible) {
				mCategoryFilter.setmShowBrand(false);
				mCategoryFilter.showCategoryFilterView();
				mCategoryFilterLayout.setVisibility(View.VISIBLE);
			} else {
				mCategoryFilterLayout.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open category overlay and finishes only when no overlay is shown.
		// The back key is always reported as handled, and other keys go to super.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (mCategoryFilterLayout.isShown()) {
				setCategoryFilterLayoutVisible(false);
			} else {
				finish();
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		if (v == mTitleBar.getTitleLeftImg()) {
			finish();
		} else if (v == mTitleBar.getTitleRightImg()) {
			reloadDataByLinkBank();
		} else if (v == mTitleBar.getTitleNameIv()) {
			setCategoryFilterLayoutVisible(!mCategoryFilterLayout.isShown());
		}else if(v.getId() == R.id.img_assist_creadit){
			findViewById(R.id.img_assist_creadit).setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Taps outside the filter's content close the overlay: left of a 50dp margin, right of
		// width minus that margin, or below screen height minus filter height. For example, with a
		// 720px-wide filter, a 100px margin, a 1280px screen and an 800px filter, taps with x<100,
		// x>620 or y>480 close it. Every touch is consumed, so the list underneath never receives
		// taps while the overlay is shown.
		int deltaY = ScreenUtil.HEIGHT - mCategoryFilter.getHeight();
		int margin = Hui800Utils.dipOrSp2px(this, 50);
		int deltaX = mCategoryFilter.getWidth() - margin;
		if (event.getRawX() < margin || event.getRawX() > deltaX
				|| event.getRawY() > deltaY) {
			setCategoryFilterLayoutVisible(false);
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the adapter's whole current list and the tapped index, so the detail screen can
		// swipe through the same shops.
		CreditDetailActivity.invoke(this, mAdapter.getList(), position);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After cards are linked successfully, the bank ids and the icon level are refreshed and
		// the list is reloaded with the new filter.
		if(requestCode == BundleFlag.CREDIT_HOME_LINK_CARD && resultCode == RESULT_OK)
		{
			initBankIds();
			initData();
		}
	}

	public static void invoke(Activity activity) {
		Intent intent = new Intent(activity, CreditHomeActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Shown by handleResponse when a bank-filtered search returns nothing. The "all offers" button
	 * clears the bank filter, reloads, and sets the icon back to level 0.
	 */
	private void showAssistDialog()
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(CreditHomeActivity.this);
		builder.setCancelable(true);
		builder.
		setMessage("您关注的信用卡暂时没有优惠信息，可以关注其他信用卡或查看所有信用卡优惠")
		.setRightButton("马上关注", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				LinkCreditCardActivity.invoke(CreditHomeActivity.this, BundleFlag.CREDIT_HOME_LINK_CARD);
				dialog.dismiss();
			}
		}).setLeftButton("所有优惠", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mBankIds = "";
				initData();
				mTitleBar.getTitleRightImg().getDrawable().setLevel(0);
				dialog.dismiss();
			}
		})
		.setCancelButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		}).create().show();
	}

	@Override
	protected ListFooterView creatFooterView() {
		return new ListFooterView(this);
	}

	@Override
	protected List parseResponse(String data) {
		if (!TextUtils.isEmpty(data)) {
			try {
				mCategoryArray = data;
				JSONObject jsonObject = new JSONObject(data);
				JSONObject shopJson = jsonObject.optJSONObject("shop_counters");
				if(shopJson != null)
				{
					mCategoryFilter.setmShowBrand(false);
					mCategoryFilter.setJsonArray(shopJson.optJSONArray("by_categories"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.e(e);
			}
		}
		return ModelParser.parseAsJSONArray(data,
				ModelParser.PARSE_SHOPS, "shops");
	}

	@Override
	protected void handleResponse(List allData, List currentPageData, int page,
			boolean isLastPage) {
		// An empty result shows the no-data footer, and also the assist dialog when a bank filter
		// was applied. Otherwise: 7 items on the last page removes the footer, 25 items on the
		// last page shows the last-page footer, and 20 items with more pages shows the
		// load-finished footer.
		if (Hui800Utils.isEmpty(allData)) {
			if(!TextUtils.isEmpty(mBankIds))
			{
				showAssistDialog();
			}
			mListFooterView.setNoData();
		} else {
			if (allData.size() < 10 && isLastPage) {
				mListView.removeFooterView(mListFooterView);
			} else if (allData.size() >= 10
					&& isLastPage) {
				mListFooterView.setLoadLastPage();
			} else {
				mListFooterView.setLoadFinish();
			}
			// The adapter receives the accumulated list across pages, not just the current page.
			mAdapter.setList(allData);
			mAdapter.notifyDataSetChanged();
		}

	}

}
