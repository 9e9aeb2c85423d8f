/*
 * Shared title bar that inflates one layout holding left and right icons, a title, a right-hand
 * text button, two dividers and a search area. It hands these views to the screen through getters,
 * setters and hide or show helpers. Each helper changes a single view, so a screen can show any
 * mix, for example a search box instead of a title. Click handling for the icons and the right
 * text comes from the caller. The only click the bar handles itself is the search clear button,
 * routed to its own onClick.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.hui800.R;

/**
 * 公用titile组件
 * 
 */
public class BaseTitleBar extends LinearLayout implements View.OnClickListener {

    private ImageView mTitleLeftIv;
    private ImageView mTitleRightIv;
    private ImageView mTitleLeftDividerImg;
    private ImageView mTitleRightDividerImg;
    private TextView mTitleNameIv;
    private TextView mTitleRightText;

    private ImageView mSearchClear;
    private ImageView mSearchVoice;
    private EditText mSearchEditer;
    private RelativeLayout mSearchLayout;
    

    public BaseTitleBar(Context context) {
        super(context);
        init();
    }

    public BaseTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 初始化组件
     */
    private void init() {
        // Each field is bound once here from include_base_titile_bar and reused by every accessor,
        // so the ids looked up below must exist in that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.include_base_titile_bar, this);
        mTitleLeftIv = (ImageView) findViewById(R.id.tv_left_bar);
        mTitleRightIv = (ImageView) findViewById(R.id.tv_right_bar);
        mTitleNameIv = (TextView) findViewById(R.id.tv_name_bar);
        mTitleRightText = (TextView) findViewById(R.id.tv_right_text);
        mTitleLeftDividerImg = (ImageView) findViewById(R.id.img_title_bar_left_divider);
        mTitleRightDividerImg = (ImageView) findViewById(R.id.img_title_bar_right_divider);

        mSearchClear=(ImageView) findViewById(R.id.img_search_clear);
        mSearchVoice=(ImageView) findViewById(R.id.img_search_voice);
        mSearchEditer=(EditText) findViewById(R.id.et_search);
        mSearchLayout=(RelativeLayout) findViewById(R.id.llyout_search);

        // The bar registers itself for the clear button only; replacing this listener through
        // getSearchClear drops the reset done in onClick.
        mSearchClear.setOnClickListener(this);
    }

    /*************************************************************
     * 搜索
     *********************************************************/
    public ImageView getSearchVoice() {
        return mSearchVoice;
    }

    /**
     * 语音
     */
    public void hiddleSearchVoice() {
        // Pairs with onClick, which makes the voice button visible again after a clear.
        mSearchVoice.setVisibility(View.GONE);
    }

    /**
     * 清楚搜索框文字
     */
    public ImageView getSearchClear() {
        return mSearchClear;
    }

    /**
     * 隐藏删除
     */
    public void hiddleSearchClear() {
        // Nothing in this class shows the clear button again; the screen has to make it visible
        // when needed.
        mSearchClear.setVisibility(View.GONE);
    }

    /**
     * 这索区域
     */
    public RelativeLayout getSearchLayout(){
        return mSearchLayout;
    }
    
    /**
     * 隐藏搜索区域
     */
    public void hiddleSearchLayout(){
        mSearchLayout.setVisibility(View.GONE);
    }
    
    /**
     * 具体输入框
     */
    public EditText getSearchEditer(){
        return mSearchEditer;
    }
    
    /**
     * 隐藏搜索编辑框
     */
    public void hiddleSearchEditer(){
        mSearchEditer.setVisibility(View.GONE);
    }

    /**
     * 设置右按钮的监听器
     * 
     * @param listener 监听器
     */
    public void setTitleRightIvListener(View.OnClickListener listener) {
        // Both icon listeners are left to the caller; until one is set, taps on the icon do
        // nothing.
        mTitleRightIv.setOnClickListener(listener);
    }

    /**
     * 设置左按钮的监听器
     * 
     * @param listener 监听器
     */
    public void setBackListener(View.OnClickListener listener) {
        mTitleLeftIv.setOnClickListener(listener);
    }

    /**
     * 设置右键 文字点击事件
     * 
     * @param listener
     */
    public void setTitleRightTextListener(View.OnClickListener listener) {
        mTitleRightText.setOnClickListener(listener);
    }

    /**
     * 返回标题bar 右边的图标
     * 
     * @return
     */
    public ImageView getTitleRightImg() {
        return mTitleRightIv;
    }

    /**
     * 返回标题bar左边的图标
     * 
     * @return
     */
    public ImageView getTitleLeftImg() {
        return mTitleLeftIv;
    }

    /**
     * 返回标题名称
     * 
     * @return
     */
    public TextView getTitleNameIv() {
        return mTitleNameIv;
    }

    /**
     * 返回标题右textView
     * 
     * @return
     */
    public TextView getTitleRightText() {
        return mTitleRightText;
    }

    /**
     * 设置左图标
     * 
     * @param resId 资源Id
     */
    public void setTitleLeftImg(int resId) {
        // Replaces only the drawable; the left divider's visibility is handled separately through
        // hiddleLeftDivider.
        mTitleLeftIv.setImageDrawable(getResources().getDrawable(resId));
    }

    /**
     * 隐藏左边的分割线
     */
    public void hiddleLeftDivider() {
        mTitleLeftDividerImg.setVisibility(View.GONE);
    }

    /**
     * 隐藏右边分割线
     */
    public void hiddleRightDivider() {
        mTitleRightDividerImg.setVisibility(View.GONE);
    }

    /**
     * 显示右边的分割线
     */
    public void showRightDivider() {
        mTitleRightDividerImg.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏左按钮
     */
    public void hiddeLeltImg() {
        mTitleLeftIv.setVisibility(View.GONE);
    }

    /**
     * 隐藏右边的图标
     */
    public void hiddeRightImg() {
        mTitleRightIv.setVisibility(View.GONE);
    }

    /**
     * 设置titleBar右图标
     * 
     * @param resId 资源Id
     */
    public void setTitleRightImg(int resId) {
        mTitleRightIv.setImageDrawable(getResources().getDrawable(resId));
    }

    /**
     * 设置右键文字
     * 
     * @param name 显示文字
     */
    public void setTitleRightName(String name) {
        // Text and icon share the right slot: the icon is hidden before the text is shown, and the
        // text then stays visible, since no method here hides it again.
        hiddeRightImg();
        mTitleRightText.setVisibility(View.VISIBLE);
        mTitleRightText.setText(name);
    }

    /**
     * 设置标题名称
     * 
     * @param name
     */
    public void setTitleName(String name) {
        mTitleNameIv.setText(name);
    }

    /**
     * 标题右边下三角可见
     */
    public void setTitleRightDrawableVisible() {
        // Puts the ic_spinner arrow at the right end of the title with no gap and leaves the other
        // three drawable positions empty.
        mTitleNameIv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_spinner, 0);
        mTitleNameIv.setCompoundDrawablePadding(0);
    }

    /**
     * 标题右下三角不可见
     */
    public void setTitleRightDrawableGone() {
        // Clears all four compound drawables, not only the arrow added by
        // setTitleRightDrawableVisible.
        mTitleNameIv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.img_search_clear:
            // Clearing the text also swaps the clear button back to the voice button, returning
            // the search box to its empty state.
            mSearchEditer.setText("");
            mSearchClear.setVisibility(View.GONE);
            mSearchVoice.setVisibility(View.VISIBLE);
            break;
        }
    }

}
