/*
 * Shows one group-buy deal at a time in a swipeable SlideView, starting from a chosen index in a
 * list of deals for a shop. invoke packs the list, the index and the shop into the intent, and
 * onCreate reads them back and gives the adapter and starting index to the SlideView. Each slide
 * updates the current deal and index and shows or hides the left and right arrow images. The share
 * button builds SMS and mail text from the shop name and the current deal.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.GroupDetailAdapter;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.SlideView;
import com.fenlezo.hui800.models.Group;
import com.fenlezo.hui800.models.Shop;
import com.fenlezo.hui800.utils.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDetailActivity extends Activity implements View.OnClickListener{
	
	private BaseTitleBar mTitleBar;
	private SlideView mSlideView;
	private List<Group> mGroupList;
	private Shop mShop;
	private GroupDetailAdapter mGroupAdapter;
	private ImageView mForwardLeftImg;
	private ImageView mForwardRightImg;
	/**
	 * The index of the visible deal. It starts from the "detail_list_position" extra (0 if absent)
	 * and is then kept in step by the slide listener.
	 */
	private int mCurrentPosition;
	/**
	 * Set by the slide listener and read by the share action.
	 */
	private Group mCurrentGroup;
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.layer_group_detail);
		mTitleBar =(BaseTitleBar) findViewById(R.id.layer_category_title_bar);
		setTittleBar();
		
		mGroupList = this.getIntent().getParcelableArrayListExtra("detail_list");
		mShop = this.getIntent().getParcelableExtra("shop");
		mCurrentPosition = this.getIntent().getIntExtra("detail_list_position",0);
		mSlideView = (SlideView) findViewById(R.id.slidview_group);
		mGroupAdapter = new GroupDetailAdapter(this, mGroupList);
		mSlideView.setOnSlideListener(onSlideListener);
		mForwardLeftImg = (ImageView) findViewById(R.id.detail_left_img);
		mForwardRightImg = (ImageView) findViewById(R.id.detail_right_img);
		mSlideView.setAdapterAndPosition(mGroupAdapter, mCurrentPosition);
		
		
	}
	
	 /**
	  * Reads the page index from the SlideView and uses it both to pick the current Group and to
	  * update the arrows.
	  */
	 private SlideView.OnSlideListener onSlideListener = new SlideView.OnSlideListener() {
	    	@Override
	    	public void onSlide() {
	    		mCurrentGroup = mGroupList.get(mSlideView.getCurrentPage());
	    		mCurrentPosition = mSlideView.getCurrentPage();
	    		setForwardImg();
	    	}
	    };
	
	  private void setTittleBar() {
		  mTitleBar.setTitleName("团购优惠详情");
		  mTitleBar.setTitleLeftImg(R.drawable.ic_back);
		  mTitleBar.setTitleRightImg(R.drawable.ic_share);
		  mTitleBar.getTitleLeftImg().setOnClickListener(this);
		  mTitleBar.getTitleRightImg().setOnClickListener(this);
	}
	  
	  /**
	   * Arrows follow the position. For example, with 4 deals, index 0 shows only the right arrow,
	   * index 3 shows only the left, and indexes 1 and 2 show both. A list of 0 or 1 deals hides
	   * both.
	   */
	  private void setForwardImg() {
		  if(mGroupList.size()<=1){
		      mForwardLeftImg.setVisibility(View.GONE);
		      mForwardRightImg.setVisibility(View.GONE);
		  }else if(mCurrentPosition == 0){
		      mForwardLeftImg.setVisibility(View.GONE);
		      mForwardRightImg.setVisibility(View.VISIBLE);
		  }else if(mCurrentPosition == mGroupList.size()-1){
		      mForwardLeftImg.setVisibility(View.VISIBLE);
		      mForwardRightImg.setVisibility(View.GONE);
		  }else{
		      mForwardLeftImg.setVisibility(View.VISIBLE);
		      mForwardRightImg.setVisibility(View.VISIBLE);
		  }
		  
	  }
  	
	  public static void invoke(Activity activity, List<Group> list, int position, Shop shop){
		  Intent intent = new Intent(activity, GroupDetailActivity.class);
		  // The cast requires the caller's list to be an ArrayList, otherwise it throws
		  // ClassCastException.
		  intent.putParcelableArrayListExtra("detail_list", (ArrayList<? extends Parcelable>) list);
		  intent.putExtra("detail_list_position", position);
		  intent.putExtra("shop", shop);
		  activity.startActivity(intent);
	  }

	@Override
	public void onClick(View v) {
		if(v == mTitleBar.getTitleRightImg()){
			Map<String, String> map = new HashMap<String, String>();
			map.put("dealid", mCurrentGroup.id);
			map.put("content", "【" + mShop.name + "】提供优惠券:【" + mCurrentGroup.name + "】");
			// Same text as "content", with a source suffix added for the MMS variant.
			map.put("content_mms", "【" + mShop.name + "】提供优惠券:【" + mCurrentGroup.name + "】"+ "，来自惠800: http://w.app.example/share");
			ShareUtil.shareBySMSAndMail(this, map);
		}else if(v == mTitleBar.getTitleLeftImg()){
			finish();
		}
	}
}
