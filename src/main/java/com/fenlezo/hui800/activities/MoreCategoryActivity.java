/*
 * Shows every category for the current city as an expandable list, and opens NearShopsActivity for
 * a tapped subcategory. Group titles come from the application's map for that city, only for the
 * codes "bj" and "sgs". Each group's children are the subcategories that CategoryTable stores
 * under that category's parent. For any other city the list gets no adapter. The location bar
 * shows a stored location or starts locating, and the result does not change the list.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.ExCategoryAdapter;
import com.fenlezo.hui800.beans.CategoryTable;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.LocationBarView;
import com.fenlezo.hui800.models.Category;
import com.fenlezo.hui800.models.CategoryTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 分类:全部的分类
 * 
 */
public class MoreCategoryActivity extends Activity implements View.OnClickListener{
	private LocationBarView mLocBar;
	private BaseTitleBar mTitleBar;
	private ExpandableListView mCategoryExlv;
	
	private HashMap<String, String> tittles;
	private ExCategoryAdapter mCategoryAdapter;
	private String mCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_more_category);
		
		// City code written by invoke, and compared against "bj" and "sgs" in loadList.
		mCity = getIntent().getStringExtra("current_city_name");
		mTitleBar = (BaseTitleBar) findViewById(R.id.layer_more_category_title_bar);
		mCategoryExlv = (ExpandableListView) findViewById(R.id.exlv_category);
		mLocBar = (LocationBarView) findViewById(R.id.layer_morecategory_loc_addr);

		initView();
		
		loadList();
		
		registerListener();
		
		locate();
	}

	private void loadList() {
		// For any other city the method returns before an adapter is built, so the list stays
		// empty and child clicks do nothing.
		if ("bj".equals(mCity)) {
			tittles = Hui800Application.sBjMoreHashMap;
		} else if ("sgs".equals(mCity)) {
			tittles = Hui800Application.sSgsMoreHashMap;
		} else {
			return;
		}
		
		//遍历全部的存储更多分类Hashmap
		Set<String> keys = tittles.keySet();
		// HashMap iteration order is not defined, so the group order can vary, but groups and
		// their children are added in the same pass, so their indices always match.
		Iterator<String> iterator = keys.iterator();
		List<List<Category>> childList = new ArrayList<List<Category>>();
		List<CategoryTitle> categoryTitles = new ArrayList<CategoryTitle>();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// The map key is looked up as a category name, and the result must not be null.
			Category category = CategoryTable.getInstance().getCategoryByName(key);
			List<Category> tempCategoryList;
			int parentId;
			// A parentNodeId of -1 marks a top-level category, which lists its own children. Any
			// other key lists its siblings. For example, a top-level key with nodeId 5 and a key
			// whose parentNodeId is 5 both show the children of node 5.
			if (category.parentNodeId != -1) {
				parentId = category.parentNodeId;
			} else {
				parentId = category.nodeId;
			}
			tempCategoryList = CategoryTable.getInstance().getSubCategoryListByParentNoteId(parentId);		
			childList.add(tempCategoryList);
			
			CategoryTitle tempInfo = new CategoryTitle();
			tempInfo.name = key;
			// The group's content is the map value for that key.
			tempInfo.content = tittles.get(key);
			categoryTitles.add(tempInfo);
		}
		
		//根据分类数据生成适配器
		mCategoryAdapter = new ExCategoryAdapter(this, childList, categoryTitles);
		mCategoryExlv.setAdapter(mCategoryAdapter);
	}
	
	private void registerListener() {
		mLocBar.setLocateListener(new LocationBarView.LocateListener() {			
			// Both callbacks are empty, so locating only updates the bar.
			@Override
			public void locateOk() {
			}
			
			@Override
			public void locateFail() {
				
			}
		});
		
		mCategoryExlv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {				
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if (mCategoryAdapter != null) {
					Category category = mCategoryAdapter.getChild(groupPosition, childPosition);
					// Builds the title passed on from the child's name, code and nodeId, with
					// empty content.
					CategoryTitle categoryTitle = new CategoryTitle(category.name, "", category.code, category.nodeId);
					NearShopsActivity.invoke(MoreCategoryActivity.this, null, categoryTitle, null);
				}
				// Returning false does not consume the click.
				return false;
			}
		});

		mTitleBar.setTitleRightIvListener(this);
		mTitleBar.setBackListener(this);
	}
	
	private void initView() {
		mTitleBar.setTitleName("全部分类");
		mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		mTitleBar.hiddleRightDivider();
		mTitleBar.hiddeRightImg();
	}
	
	private void locate() {
		if (!mLocBar.showMyLocate()) {
			mLocBar.startLocate(true);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == mTitleBar.getTitleLeftImg()) {
			finish();
		}
	}
	
	/**
	 * 启动Activity
	 */
	public static void invoke(Activity activity, String city) {
		Intent intent = new Intent(activity, MoreCategoryActivity.class);
		intent.putExtra("current_city_name", city);
		activity.startActivity(intent);
	}
}
