/*
 * Runs a two-page screen whose tab host drives a ViewPager: page 0 is a market list and page 1 is
 * a brand list with a search box, keyword history and a category filter overlay. The title bar is
 * rebuilt by onTabChange each time mCurrentItem changes, so the same right-hand image either
 * toggles the deal filter and reloads page 0 or opens the category overlay for page 1. Searches,
 * history taps and category picks all reach the pages through DiscountPageAdapter.loadItemData
 * with the current index. The last submitted word is kept in preferences under
 * "brand_filter_word", reused on category changes and cleared when the screen is left by back.
 * Past searches are stored under "brand_keyword", newest first and without repeats.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.analytics.Analytics;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.SearchKeyWordsAdapter;
import com.fenlezo.hui800.beans.SearchBrandTable;
import com.fenlezo.hui800.components.BaseTitleBar;
import com.fenlezo.hui800.components.CategoryFilter;
import com.fenlezo.hui800.components.TabPageHost;
import com.fenlezo.hui800.config.BundleFlag;
import com.fenlezo.hui800.models.Category;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.PreferencesUtil;
import com.fenlezo.hui800.utils.ScreenUtil;
import com.fenlezo.hui800.utils.StorageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.json.JSONArray;

public class MarketDiscountActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {
    private BaseTitleBar mTitleBar;
    private TabPageHost mPageHost;
    private ViewPager mViewPager;
    private DiscountPageAdapter mPageAdapter;
    private CategoryFilter mCategoryFilter;
    private RelativeLayout mCategoryFilterLayout;
    private RelativeLayout mSearchResultLayout;
    /**
     * List backing mKeyWordsAdapter; it is refilled with stored history by showHistory or replaced
     * by brand-name matches in showSearchResult.
     */
    private List<String> mAdapterList;
    private ListView mSearchResultListView;
    private SearchKeyWordsAdapter mKeyWordsAdapter;
    /**
     * Footer row that clears the history; onItemClick compares the clicked view against it to tell
     * it apart from keyword rows.
     */
    private View mFootView;
    private Category mSelCategory;
    /**
     * Flipped between "1" and "-1" by filterSale; the starting "1" matches drawable level 0 of the
     * right-hand title image.
     */
    public String mHasDeal = "1";
    /**
     * Index of the page on screen, set from page scrolls and tab clicks; it picks the page that
     * loadItemData, the category handler and the right-hand image act on.
     */
    private int mCurrentItem;
    /**
     * Its length sizes the adapter's fragment array, and each entry names one tab built in
     * setTitle.
     */
    private String[] titles = {"商场购物", "品牌折扣"};
    private boolean isEdit = true;
    /**
     * Set true once a search is submitted and reset after the search box is tapped; showHistory
     * fills the list only while it is false.
     */
    private boolean isClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_market_discount);
        // initComponent has to run first, because setTitle and setListeners use the views it looks
        // up.
        initComponent();
        setTitle();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    private void initComponent() {
        mCategoryFilter = (CategoryFilter) findViewById(R.id.layer_near_category_filter);
        mCategoryFilterLayout = (RelativeLayout) findViewById(R.id.rlayout_near_category_filter);
        mTitleBar = (BaseTitleBar) findViewById(R.id.layer_shops_title_bar);
        mPageHost = (TabPageHost) findViewById(R.id.th_market_discount);
        mViewPager = (ViewPager) findViewById(R.id.vp_market_discount);
        mPageAdapter = new DiscountPageAdapter(getSupportFragmentManager());
        mSearchResultLayout = (RelativeLayout) findViewById(R.id.rlayout_search_result);
        mSearchResultListView = (ListView) findViewById(R.id.lv_search_result);
        mViewPager.setAdapter(mPageAdapter);
        // The adapter's getCount reports mPageHost.size(), so the page count follows the tabs
        // added later in setTitle.
        mPageHost.setViewPager(mViewPager);
    }

    private void setTitle() {
        mTitleBar.setTitleLeftImg(R.drawable.ic_back);
        mTitleBar.setTitleName(getResources().getString(R.string.bj_shop));
        mTitleBar.setTitleRightImg(R.drawable.ic_sale);
        // Each newTabSpec call adds one tab to the host, giving the two pages that titles and the
        // fragment array expect.
        mPageHost.newTabSpec(titles[0]).setIndicator(getResources().getDrawable(R.drawable.ic_market_logo));
        mPageHost.newTabSpec(titles[1]).setIndicator(getResources().getDrawable(R.drawable.ic_shopping_logo));
    }

    /**
     * Null-guards the layout, passes the showing state to the filter, and when showing switches on
     * brand mode and rebuilds the filter view before making it visible.
     */
    private void setCategoryFilterLayoutVisible(boolean visible) {
        if (mCategoryFilterLayout != null) {
            mCategoryFilter.seIsShowing(visible);
            if (visible) {
                mCategoryFilter.setmShowBrand(true);
                mCategoryFilter.showCategoryFilterView();
                mCategoryFilterLayout.setVisibility(View.VISIBLE);
            } else {
                mCategoryFilterLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hands the category filter a JSON array of categories and preselects code "10000000".
     */
    public void setmCategoryArray(JSONArray array) {
        mCategoryFilter.setmShowBrand(true);
        mCategoryFilter.setJsonArray(array);
        mCategoryFilter.setmSelectCategoryCode("10000000");
    }

    private void setListeners() {
        mTitleBar.setBackListener(this);
        mTitleBar.setTitleRightIvListener(this);
        mTitleBar.getSearchVoice().setOnClickListener(this);
        mSearchResultListView.setOnItemClickListener(this);
        mCategoryFilterLayout.setOnTouchListener(this);
        mTitleBar.getSearchEditer().setOnClickListener(this);
        mSearchResultLayout.setOnClickListener(this);
        mCategoryFilter.onItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row is read by position from the list of the filter's right-hand
                // adapter.
                mSelCategory = (Category) mCategoryFilter.getRightAdapter().getList().get(position);
                if (null != mSelCategory) {
                    mCategoryFilter.setmPreSelectCode(String.valueOf(mSelCategory.code));
                    ((BrandListFragment) mPageAdapter.fragments[mCurrentItem]).changeCategory(mSelCategory.code);
                    // Reloads with the last stored search word, so changing category keeps the
                    // brand keyword in effect.
                    mPageAdapter.loadItemData(mCurrentItem, PreferencesUtil.getValue("brand_filter_word", ""));
                }
                // The overlay is closed even when no category was found at that position.
                setCategoryFilterLayoutVisible(false);
            }
        });

        mPageHost.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly while paging; the comparison makes onTabChange
                // run just once for each change of position.
                if (mCurrentItem != position) {
                    mCurrentItem = position;
                    onTabChange(position);
                }

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        mPageHost.setOnTabClickListener(new TabPageHost.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                mCurrentItem = index;
                onTabChange(index);
            }
        });

        mTitleBar.getSearchEditer().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Any edit to the search text hides the category overlay.
                if (mCategoryFilterLayout.isShown()) {
                    mCategoryFilterLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Non-blank text swaps the voice button and search icon for the clear button;
                // blank text restores them.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    mTitleBar.hiddleSearchVoice();
                    mTitleBar.getSearchClear().setVisibility(View.VISIBLE);
                    mTitleBar.getSearchEditer().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else if (TextUtils.isEmpty(s.toString().trim())) {
                    mTitleBar.getSearchEditer().setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_search_holo_dark), null, null,
                            null);
                    mTitleBar.getSearchVoice().setVisibility(View.VISIBLE);
                    mTitleBar.hiddleSearchClear();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mTitleBar.getSearchEditer().setOnEditorActionListener(new TextView.OnEditorActionListener() {//设置软键盘的搜索按钮响应
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The search action and any other editor action, such as Enter, do the same work,
                // and blank or whitespace-only text is ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(mTitleBar.getSearchEditer().getText().toString()
                            .trim())) {
                        // Because onClick calls showHistory before it resets this flag, the first
                        // tap on the box after a search does not reopen the history, while a
                        // second tap does.
                        isClicked = true;
                        hiddleKeyBoard();
                        // The page loads the untrimmed text, while history and the stored word get
                        // the trimmed text.
                        mPageAdapter.loadItemData(mCurrentItem, mTitleBar.getSearchEditer()
                                .getText().toString());
                        addKeywordHistory(mTitleBar.getSearchEditer().getText().toString().trim());
                        // Stored so a later category change reloads the brand page with this same
                        // word.
                        PreferencesUtil.saveValue("brand_filter_word",mTitleBar.getSearchEditer()
                                .getText().toString().trim());

                    }
                } else {//直接点击回车
                    if (!TextUtils.isEmpty(mTitleBar.getSearchEditer().getText().toString()
                            .trim())) {
                        isClicked = true;
                        hiddleKeyBoard();
                        mPageAdapter.loadItemData(mCurrentItem, mTitleBar.getSearchEditer().getText().toString());
                        addKeywordHistory(mTitleBar.getSearchEditer().getText().toString().trim());
                        PreferencesUtil.saveValue("brand_filter_word",mTitleBar.getSearchEditer()
                                .getText().toString().trim());

                    }
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
    }

    private void onTabChange(int index) {
        // Tab 0 hides the keyboard, restores the market title, removes the title-name click,
        // brings back the sale image and hides the search box and results.
        if (index == 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mTitleBar.getSearchEditer().getWindowToken(), 0);
            mTitleBar.getTitleNameIv().setOnClickListener(null);
            mTitleBar.getTitleNameIv().setBackgroundDrawable(null);
            mTitleBar.setTitleName("北京商场");
            mTitleBar.setTitleRightDrawableGone();
            mTitleBar.setTitleRightImg(R.drawable.ic_sale);
            mTitleBar.getTitleRightImg().setVisibility(View.VISIBLE);
            mTitleBar.showRightDivider();
            mTitleBar.getTitleNameIv().setVisibility(View.VISIBLE);
            mTitleBar.getTitleRightImg().setVisibility(View.VISIBLE);
            mTitleBar.hiddleSearchLayout();
            mSearchResultLayout.setVisibility(View.GONE);
        } else {
            // Tab 1 hides the title name and shows an empty search box with a hint, the sort
            // image, a sized result list and focus on the box.
            mTitleBar.getTitleNameIv().setVisibility(View.GONE);
            mTitleBar.getSearchEditer().findFocus();
            mTitleBar.getSearchEditer().setSelection(mTitleBar.getSearchEditer().getText().toString().length());
            mTitleBar.getSearchLayout().setVisibility(View.VISIBLE);
            // The box is emptied on each entry to tab 1; the TextWatcher then brings the voice
            // button back.
            mTitleBar.getSearchEditer().setText("");
            mTitleBar.getSearchEditer().setHint("请输入品牌");

            mTitleBar.setTitleRightImg(R.drawable.ic_market_sort);
            setSearchListView();
            mTitleBar.getSearchEditer().requestFocus();
        }
    }

    //设置搜索结果列表，同搜索框一样宽
    private void setSearchListView() {
        // The result list is given the search box's measured width just before drawing, since that
        // width is not known until layout.
        ViewTreeObserver observer = mTitleBar.getSearchEditer().getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            //这个方法会在draw之前回调。
            @Override
            public boolean onPreDraw() {
                //获取搜索编辑框的宽度
                int width = mTitleBar.getSearchEditer().getMeasuredWidth();
                ViewGroup.LayoutParams params = mSearchResultListView.getLayoutParams();
                //设置宽度
                if (params.width != width) {
                params.width = width;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                mSearchResultListView.setLayoutParams(params);
                }
                // Returning true lets the pending draw go ahead.
                return true;
            }
        });
    }

    /**
     * Also hides the suggestion/history overlay, so each caller closes both at once.
     */
    private void hiddleKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTitleBar.getSearchEditer().getWindowToken(), 0);
        if (mSearchResultLayout.isShown()) {
            mSearchResultLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Builds brand-name suggestions for the given text and shows them, or hides the layout when
     * the text is empty or nothing matches.
     */
    private void showSearchResult(String name) {
        List<String> brandName = new ArrayList<String>();
        if (TextUtils.isEmpty(name)) {
            mSearchResultLayout.setVisibility(View.GONE);
        } else {
            // Input that Hui800Utils.isPinYin accepts in lower case is looked up by pinyin; any
            // other input is looked up by name as typed.
            if (Hui800Utils.isPinYin(name.toLowerCase())) {
                brandName = SearchBrandTable.getInstance().getBrandNameListByPinYin(name.toLowerCase());
            } else {
                brandName = SearchBrandTable.getInstance().getBrandNameListByName(name);
            }
            if (!Hui800Utils.isEmpty(brandName)) {
                if (!Hui800Utils.isEmpty(mAdapterList))
                    mAdapterList.clear();
                // The matched list replaces mAdapterList, and a new adapter is built around it
                // rather than the old one being updated.
                mAdapterList = brandName;
                mKeyWordsAdapter = new SearchKeyWordsAdapter(this,
                        mAdapterList);
                mSearchResultListView.setAdapter(mKeyWordsAdapter);
                mKeyWordsAdapter.notifyDataSetChanged();
                mSearchResultLayout.setVisibility(View.VISIBLE);
            } else {
                mSearchResultLayout.setVisibility(View.GONE);

            }
        }
    }

    //处理语音搜索
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the voice request is handled here; super still receives every result.
        if (requestCode == BundleFlag.VOICE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                //取得语音内容
                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The first recognition candidate goes into the search box with the cursor at the
                // end, and the TextWatcher then updates the buttons.
                String voiceKey = results.get(0);
                if (!TextUtils.isEmpty(voiceKey)) {
                    mTitleBar.getSearchEditer().requestFocus();
                    mTitleBar.getSearchEditer().setText(voiceKey);
                    mTitleBar.getSearchEditer().setSelection(mTitleBar.getSearchEditer().getText().toString().length());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the category overlay first, then the result list, and only when neither is
        // showing clears the stored word and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCategoryFilterLayout.isShown()) {
                setCategoryFilterLayoutVisible(false);
            } else if (mSearchResultLayout.isShown()) {
                mSearchResultLayout.setVisibility(View.GONE);
            } else {
                PreferencesUtil.saveValue("brand_filter_word", "");
                this.finish();
            }
        }
        // Back is reported as handled; other keys go on to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch on the overlay closes it when it lands outside the filter panel: left of a 50dp
        // margin, right of the filter width minus that margin, or below ScreenUtil.HEIGHT minus
        // the filter height.
        if (v == mCategoryFilterLayout) {
            int deltaY = ScreenUtil.HEIGHT - mCategoryFilter.getHeight();
            // Example: with a 100px margin and a 720px-wide filter, touches at rawX under 100 or
            // over 620 close the overlay.
            int margin = Hui800Utils.dipOrSp2px(this, 50);
            int deltaX = mCategoryFilter.getWidth() - margin;
            if (event.getRawX() < margin || event.getRawX() > deltaX
                    || event.getRawY() > deltaY) {
                setCategoryFilterLayoutVisible(false);
            }
        }
        // Every touch on the overlay is consumed, so none reach the views beneath it.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBar.getTitleLeftImg()) {
            // Leaving by the back image clears the stored word, just as the back key does.
            PreferencesUtil.saveValue("brand_filter_word", "");
            this.finish();
        } else if (v == mTitleBar.getTitleRightImg()) {
            // The same image does different work per tab: on the market page it toggles the deal
            // filter, on the brand page it hides the keyboard and toggles the category overlay.
            if (mCurrentItem == 0) {
                filterSale();//商场
            } else {
                hiddleKeyBoard();
                setCategoryFilterLayoutVisible(mCategoryFilterLayout.isShown()? false:true);
            }
        } else if (v == mTitleBar.getTitleNameIv()) {
            setCategoryFilterLayoutVisible(mCategoryFilterLayout.isShown()? false:true);

        } else if (v == mTitleBar.getSearchEditer()) {
            // Tapping the search box closes the category overlay and opens the history, which the
            // isClicked check may skip.
            if (mCategoryFilterLayout.isShown()) {
                mCategoryFilterLayout.setVisibility(View.GONE);
            }
            showHistory();
            isClicked = false;
        } else if (v == mTitleBar.getSearchVoice()) {
            // An ActivityNotFoundException means no speech recognizer could be started, and the
            // user gets a toast instead.
            try {
                Hui800Utils.startVoiceRecognition(this);
            } catch (ActivityNotFoundException ex) {
                Hui800Utils.showToast(this, "找不到语音设备！");
                LogUtil.e(ex);
            }
        } else if (v == mSearchResultLayout) {
            // A tap on the result layout itself, outside a row, hides it.
            if (mSearchResultLayout.isShown()) {
                mSearchResultLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Logs the "ms" event, flips mHasDeal together with the image's drawable level ("1" becomes
     * "-1" at level 1, and back to "1" at level 0), then reloads the market page from slot 0.
     */
    private void filterSale() {
        Analytics.onEvent(Application.getInstance(), "ms");
        if ("-1".equals(mHasDeal)) {
            mTitleBar.getTitleRightImg().getDrawable().setLevel(0);
            mHasDeal = "1";
        } else {
            mTitleBar.getTitleRightImg().getDrawable().setLevel(1);
            mHasDeal = "-1";
        }
        ((MarketFragment)mPageAdapter.fragments[0]).load();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        // The footer clears the history; any other row loads the current page with that keyword,
        // places it in the box, stores it as the filter word and hides the keyboard and list.
        if (view == mFootView) {//位删除的关键词
            clearHistory();
        } else {
            if (null != mSearchResultListView) {
                // Unlike a keyboard search, picking a row does not add the keyword to the history.
                mPageAdapter.loadItemData(mCurrentItem,mKeyWordsAdapter.getItem(position));
                mTitleBar.getSearchEditer().setText(mKeyWordsAdapter.getItem(position));
                mTitleBar.getSearchEditer().setSelection(mTitleBar.getSearchEditer().getText().toString().length());
                PreferencesUtil.saveValue("brand_filter_word", mKeyWordsAdapter.getItem(position));
                hiddleKeyBoard();
            }
        }
    }

    /**
     * 显示历史搜索记录
     */
    private void showHistory() {
        // The stored set is copied into mAdapterList in its saved order, newest first.
        if (!isClicked) {
            LinkedHashSet<String> keywords = StorageUtil.loadKeyWordList("brand_keyword");
            if (keywords != null && keywords.size() > 0) {
                if (mAdapterList == null) {
                    mAdapterList = new ArrayList<String>();
                } else {
                    mAdapterList.clear();
                }
                Iterator<String> iterator = keywords.iterator();
                while (iterator.hasNext()) {
                    mAdapterList.add(iterator.next());
                }
                // On first use the footer is added before setAdapter, so the list includes it when
                // the adapter is attached.
                if (mKeyWordsAdapter == null) {
                    mKeyWordsAdapter = new SearchKeyWordsAdapter(this, mAdapterList);
                    mFootView = View.inflate(this, R.layout.list_item_keywords, null);
                    ((TextView) mFootView.findViewById(R.id.tv_keyword)).setText(R.string.clear_search_history);
                    mSearchResultListView.addFooterView(mFootView);
                    mSearchResultListView.setAdapter(mKeyWordsAdapter);
                } else {
                    // Later calls put the footer back only if the list has none, then refresh the
                    // existing adapter over the refilled list.
                    if (mSearchResultListView.getFooterViewsCount() == 0) {
                        mFootView = View.inflate(this, R.layout.list_item_keywords, null);
                        ((TextView) mFootView.findViewById(R.id.tv_keyword)).setText(R.string.clear_search_history);
                        mSearchResultListView.addFooterView(mFootView);
                        mSearchResultListView.setAdapter(mKeyWordsAdapter);
                    }
                    mKeyWordsAdapter.notifyDataSetChanged();
                }
                mSearchResultLayout.setVisibility(View.VISIBLE);
            } else {
                mSearchResultLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the history with the new word first, followed by the older words except any equal
     * to it, so repeats move to the front.
     */
    private void addKeywordHistory(String words) {
        LinkedHashSet<String> keywords = StorageUtil.loadKeyWordList("brand_keyword");
        Iterator<String> keys;
        LinkedHashSet<String> tempKeyWords = new LinkedHashSet<String>();
        if (keywords != null) {
            keys = keywords.iterator();
            // Example: a stored [b, a, c] plus the word a becomes [a, b, c]; with no stored set
            // the result is just [a].
            tempKeyWords.add(words);
            while (keys.hasNext()) {
                String key = keys.next();
                if (!key.equals(words))
                    tempKeyWords.add(key);
            }
        } else {
            tempKeyWords = new LinkedHashSet<String>();
            tempKeyWords.add(words);
        }
        StorageUtil.saveKeyWordList("brand_keyword", tempKeyWords);
    }


    /**
     * Saves an empty set, and showHistory then hides the list, provided isClicked is false.
     */
    private void clearHistory() {
        StorageUtil.saveKeyWordList("brand_keyword", new LinkedHashSet<String>());
        showHistory();
    }

    /**
     * Starts this screen from the given activity with no extras.
     */
    public static void invoke(Activity activity) {
        Intent intent = new Intent
                (activity, MarketDiscountActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Keeps the fragment of each page in an array indexed by position, so the activity can call
     * the pages directly by index.
     */
    class DiscountPageAdapter extends FragmentPagerAdapter {
        private final Fragment[] fragments = new Fragment[titles.length];

        public DiscountPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates the fragment for a slot only once: position 0 gets a MarketFragment and any
            // other position a BrandListFragment.
            Fragment fragment = fragments[position];
            if (fragment == null) {
                if (position == 0) {
                    fragment = MarketFragment.getInstance();
                } else {
                    fragment = BrandListFragment.getInstance();
                }
                fragments[position] = fragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page the FragmentManager restored (after a recreation) is kept in its slot too.
            fragments[position] = (Fragment) super.instantiateItem(container, position);
            return fragments[position];
        }

        /**
         * The null checks skip pages that have not been created yet.
         */
        public void loadAll(String keyWord) {
            if (fragments[0] != null) {
                ((MarketFragment) fragments[0]).load();
            }
            if (fragments[1] != null) {
                ((BrandListFragment) fragments[1]).load(keyWord);
            }
        }

        /**
         * No null check here, so the slot for currentItem must already be filled; the market page
         * ignores the keyword, and indices other than 0 and 1 do nothing.
         */
        public void loadItemData(int currentItem, String keyWord) {
            if (currentItem == 0) {
                ((MarketFragment) fragments[0]).load();
            } else if (currentItem == 1) {
                ((BrandListFragment) fragments[1]).load(keyWord);
            }
        }

        @Override
        public int getCount() {
            // The page count follows the number of tabs in the host.
            return mPageHost.size();
        }
    }
}
