/*
 * Lays brand names out as wrapped rows of clickable TextViews inside llayout_brand_list, each view
 * tagged with its Brand. setBrandList walks the list and adds names to a horizontal row until the
 * estimated width would pass mListViewWidth. It then starts a new row at the name that did not
 * fit. mItemList collects each created TextView, so setOnEachItemClickListener reaches only the
 * items from the latest setBrandList call and must be called after it.
 */
package com.fenlezo.hui800.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.models.Brand;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 按行绘制Brand列表
 */
public class HotBrandListView extends LinearLayout {

	private LinearLayout mBrandListView;
	private List<TextView> mItemList;
	private Context mContext;
	/**
	 * Row width limit in pixels: four-fifths of the screen width left after subtracting
	 * dipOrSp2px(30).
	 */
	private int mListViewWidth;
	private LinearLayout.LayoutParams mTextLayoutParams;

	public HotBrandListView(Context context) {
		this(context, null);
	}

	public HotBrandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		mBrandListView = (LinearLayout) LayoutInflater
				.from(mContext)
				.inflate(R.layout.include_hot_brand_list_view, this, true)
				.findViewById(R.id.llayout_brand_list);
		// A ScreenUtil.WIDTH of 0 is treated as unknown, so the width is read from the display
		// instead. With a 1080-pixel screen and 90 returned for 30, the limit is (1080 - 90) * 4 /
		// 5 = 792.
		if (ScreenUtil.WIDTH == 0) {
			mListViewWidth = (getScreenWidth() - Hui800Utils.dipOrSp2px(
					mContext, 30)) * 4 / 5;
		} else {
			mListViewWidth = (ScreenUtil.WIDTH - Hui800Utils.dipOrSp2px(
					mContext, 30)) * 4 / 5;
		}
		mItemList = new ArrayList<TextView>();
		mTextLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// One params object is shared by every item, giving each a 10-pixel side margin that
		// calculateTotalWidth adds back as childCount * 20.
		mTextLayoutParams.setMargins(10, 15, 10, 15);
	}

	public void setBrandList(List<Brand> brandList) {
		// Old rows and items are cleared, so each call rebuilds the whole view from the given
		// list.
		if (mBrandListView.getChildCount() > 0) {
			mBrandListView.removeAllViews();
		}
		mItemList.clear();
		int eachLayoutInnerCount = 0;
		LinearLayout rowLayout;
		TextView brandText;
		boolean needUnionLayout = false;
		boolean isOver = false;
		// 具体一行的Item
		List<TextView> itemList = new ArrayList<TextView>();
		if (brandList != null) {
			// eachLayoutInnerCount is the index the next row starts from. The loop runs while that
			// index is before the last brand, or once for a single brand.
			while (eachLayoutInnerCount < brandList.size() - 1 || brandList.size() == 1 && !isOver) {
				itemList.clear();
				rowLayout = generateLayout();
				for (int i = eachLayoutInnerCount; i < brandList.size(); i++) {
					brandText = generateTextView(brandList.get(i).name);
					// The overflowing brand is not added to this row. The next row starts at its
					// index, where it comes first and so always fits.
					if (isOverListViewWidth(rowLayout, brandText, itemList)) {
						needUnionLayout = true;
						eachLayoutInnerCount = i;
						break;
					}
					brandText.setTag(brandList.get(i));
					mItemList.add(brandText);
					itemList.add(brandText);
					rowLayout.addView(brandText, mTextLayoutParams);
					if (i == brandList.size() - 1) {
						isOver = true;
						eachLayoutInnerCount = i;
					}
				}

				if (eachLayoutInnerCount != 0 || isOver) {
					mBrandListView.addView(rowLayout);
				} else {
					break;
				}
			}
			// When the overflowing brand is the last one, the while condition already fails, so
			// that brand gets its own row here. Example: A and B fit and C overflows, so the first
			// row holds A and B, and this block places C alone.
			if (eachLayoutInnerCount == brandList.size() - 1 && needUnionLayout
					&& !isOver) {
				rowLayout = generateLayout();
				brandText = generateTextView(brandList.get(eachLayoutInnerCount)
						.name);
				brandText.setTag(brandList.get(eachLayoutInnerCount));
				mItemList.add(brandText);
				itemList.add(brandText);
				rowLayout.addView(brandText, mTextLayoutParams);
				mBrandListView.addView(rowLayout);
			}
		}
	}

	/**
	 * 获得该View的文字显示宽度值
	 */
	@SuppressWarnings("deprecation")
	private int getTextWidth(TextView textView) {
		Rect bounds = new Rect();
		String textString = textView.getText().toString();
		TextPaint paint = textView.getPaint();
		// Measures only the drawn text bounds, without padding or margins; the callers add fixed
		// allowances for those.
		paint.getTextBounds(textString, 0, textString.length(), bounds);
		return bounds.width();
	}

	/**
	 * 生成一个水平的线性布局
	 */
	private LinearLayout generateLayout() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		return layout;
	}

	/**
	 * 根据上文的字符生成文本
	 */
	@SuppressWarnings("deprecation")
	private TextView generateTextView(String text) {
		TextView textView = new TextView(getContext());
		textView.setText(text);
		textView.setTextColor(getResources().getColor(R.color.black));
		textView.setBackgroundColor(getResources().getColor(
				R.color.item_filter_unselect));
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		textView.setPadding(5, 5, 5, 5);
		textView.setSingleLine();
		textView.setClickable(true);
		return textView;
	}

	/**
	 * 判断布局是否超过指定宽度
	 */
	private boolean isOverListViewWidth(LinearLayout listLayout,
			TextView brandText, List<TextView> textList) {
		int totalWidth = 0;
		// Estimate = row width + new text width + 30. Example: row items 100 and 120 wide give 110
		// + 130 + 2 * 20 = 280. A new name 90 wide then makes 280 + 90 + 30 = 400, which overflows
		// any limit below 400.
		totalWidth += calculateTotalWidth(listLayout, textList)
				+ getTextWidth(brandText) + 30;
		// A brand that begins a row is never over: a wider one takes the row by itself.
		if (totalWidth > mListViewWidth && !textList.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * 计算布局的总长度
	 */
	private int calculateTotalWidth(LinearLayout listLayout,
			List<TextView> textList) {

		int totalWidth = 0;
		if (textList.size() > 0) {
			for (TextView text : textList) {
				totalWidth += getTextWidth(text) + 10;
			}
			/**
			 * 10*2表示文字左右边距为10,
			 */
			totalWidth += listLayout.getChildCount() * 10 * 2;
		}
		return totalWidth;
	}

	/**
	 * 为每个Item设置单击事件
	 */
	public void setOnEachItemClickListener(OnClickListener onClickListener) {
		for (int i = 0; i < mItemList.size(); i++) {
			mItemList.get(i).setOnClickListener(onClickListener);
		}
	}

	@SuppressWarnings("deprecation")
	public int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		// The context is cast to Activity, so the view must be built with an Activity context; the
		// returned width is in pixels.
		Display display = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay();
		display.getMetrics(dm);
		return display.getWidth();
	}
}
