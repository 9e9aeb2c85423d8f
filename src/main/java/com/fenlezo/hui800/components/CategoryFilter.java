/*
 * Shows a two-level category picker in a NavigationListView: the left list holds parent categories
 * and the right list holds the children of the selected parent. Callers first set the flags and
 * codes through the setters. They then pass a JSONArray with setJsonArray, or call
 * showCategoryFilterView directly. Each such call starts a LoadTask that builds
 * mParentCategoryList off the UI thread, from the array or from CategoryTable, and then binds both
 * adapters on the UI thread in setCategoryView. mSelectCategoryCode picks the parent selected on
 * the left, and mPreSelectCode is handed to the right adapter as its selected code.
 */
package com.fenlezo.hui800.components;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.FilterAdapter;
import com.fenlezo.hui800.beans.CategoryTable;
import com.fenlezo.hui800.models.Category;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分类的过滤器
 */
public class CategoryFilter extends LinearLayout {
    private NavigationListView mNaviListView;
    private JSONArray mCategoryArray;
    private FilterAdapter mLeftAdapter, mRightAdapter;
    private List<Category> mParentCategoryList;
    private String mSelectCategoryCode;
    private String mPreSelectCode = "";
    /**
     * When true, setJsonArray reloads the lists at once; otherwise the new array waits until
     * showCategoryFilterView is called.
     */
    private boolean isShowing;
    /**
     * When false, loading filters out the category with code 10000000; when true, that parent is
     * kept, and with no array it is the only parent loaded.
     */
    private boolean mShowBrand;

    public CategoryFilter(Context context) {
        super(context);
        init();
    }

    public CategoryFilter(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.include_category_filter, this);
        mNaviListView = (NavigationListView) findViewById(R.id.v_show_filter_category_view);
    }

    public void seIsShowing(boolean isShow) {
        this.isShowing = isShow;
    }

    public void setmSelectCategoryCode(String selectCode) {
        this.mSelectCategoryCode = selectCode;
    }

    public void setmShowBrand(boolean showBrand) {
        this.mShowBrand = showBrand;
    }

    public void setJsonArray(final JSONArray array) {
        this.mCategoryArray = array;
        if (isShowing) {
            showCategoryFilterView();
        }
    }

    /**
     * The listener is attached to the right (child) list only; taps on the left list are handled
     * inside setCategoryView.
     */
    public void onItemClickListener(AdapterView.OnItemClickListener listener) {
        mNaviListView.setRightListItemOnClick(listener);
    }

    public void setmPreSelectCode(String code) {
        this.mPreSelectCode = code;
    }

    public FilterAdapter getRightAdapter() {
        return mRightAdapter;
    }

    /**
     * 设置左右分类列表及其选中项
     */
    private void setCategoryView() {
        // Adapters are created on the first load and reused afterwards, so later loads only swap
        // their lists. The right list is emptied here and refilled by initRightList, which needs
        // both adapters to exist first.
        if (mLeftAdapter == null) {
            mLeftAdapter = new FilterAdapter<Category>(getContext(),
                    mParentCategoryList, true, Category.class.getSimpleName());
        } else {
            mLeftAdapter.setList(mParentCategoryList);
            mLeftAdapter.notifyDataSetChanged();
        }
        if (mRightAdapter == null) {
            mRightAdapter = new FilterAdapter<Category>(getContext(),
                    new ArrayList<Category>(), false, Category.class.getSimpleName());
        } else {
            mRightAdapter.setList(new ArrayList<Category>());
            mRightAdapter.notifyDataSetChanged();
        }
        initRightList();
        mNaviListView.setAdapters(mLeftAdapter, mRightAdapter);
        // The right-side selection is set from mPreSelectCode after the adapters are attached to
        // the view.
        mRightAdapter.setSelectT(String.valueOf(mPreSelectCode));
        mNaviListView
                .setLeftListItemOnClick(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        Category category = (Category) mLeftAdapter
                                .getItem(position);
                        if (category != null) {
                            // mSelectCategoryCode is filled only while it is still empty, so a tap
                            // never replaces a selection that is already set. The right list is
                            // then swapped to the tapped parent's children.
                            if (TextUtils.isEmpty(mSelectCategoryCode))
                                mSelectCategoryCode = category.code;
                            mLeftAdapter.setSelectT(String.valueOf(category.code));
                            mLeftAdapter.notifyDataSetChanged();
                            mRightAdapter.setList(category.childrenList);
                        }
                        mRightAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Picks the parent shown on load: the one whose code equals mSelectCategoryCode, or the first
     * parent when no code is set. The right list then gets that parent's children. If the code
     * matches no parent, the index stays 0.
     */
    private void initRightList() {
        if (!Hui800Utils.isEmpty(mParentCategoryList)) {
            int currentCategorIndex = 0;
            if (!TextUtils.isEmpty(mSelectCategoryCode)) {
                for (Category category : mParentCategoryList) {
                    if (category.code.equals(mSelectCategoryCode)) {
                        currentCategorIndex = mParentCategoryList.indexOf(category);
                        mLeftAdapter.setSelectT(String.valueOf(category.code));
                    }
                }
            } else {
                mLeftAdapter.setSelectT(String.valueOf(mParentCategoryList.get(0).code));
            }
            mRightAdapter
                    .setList(mParentCategoryList.get(currentCategorIndex).childrenList);
        }
    }

    public void showCategoryFilterView() {
        new LoadTask().execute();
    }

    private final class LoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Locks on the view so that two LoadTasks started by repeated calls never rebuild
            // mParentCategoryList at the same time, nor while onPostExecute reads it.
            synchronized (CategoryFilter.this) {
                // Three sources, in this order: the given JSON array; with no array and mShowBrand
                // set, only the 10000000 parent from CategoryTable; otherwise the parents from
                // CategoryTable.
                if (mCategoryArray != null) {
                    int len = mCategoryArray.length();
                    try {
                        mParentCategoryList = new ArrayList<Category>();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObject = mCategoryArray.getJSONObject(i);
                            Category category = new Category(jsonObject);
                            if (mShowBrand) {
                                mParentCategoryList.add(category);
                            } else {
                                if (!category.code.equals("10000000")) {
                                    mParentCategoryList.add(category);
                                }
                            }
                        }

                    } catch (Exception e) {
                        // On a parse failure the error is logged, and the list keeps the
                        // categories read before the failing entry.
                        e.printStackTrace();
                        LogUtil.e(e);
                    }
                } else if (mShowBrand) {
                    /**
                     * 品牌信息补全
                     */
                    mParentCategoryList = new ArrayList<Category>();
                    // Forces the selection to this single parent, so initRightList selects it and
                    // shows its children.
                    mSelectCategoryCode = "10000000";
                    mParentCategoryList.add(CategoryTable.getInstance().getCategoryByCode("10000000"));
                    mParentCategoryList.get(0).childrenList = CategoryTable.getInstance().getSubCategoryListByParentNoteId(mParentCategoryList.get(0).nodeId);
                    // Appends a last child that carries the parent's own nodeId and code, labelled
                    // 全部 plus the first two characters of the parent name.
                    mParentCategoryList.get(0).childrenList.add(new Category(mParentCategoryList.get(0).nodeId, mParentCategoryList.get(0).code, "全部" + mParentCategoryList.get(0).name.substring(0, 2)));
                } else {
                    // removeIndex records where the 10000000 parent sits so it can be removed
                    // after the loop; removing it inside the loop would shift the indexes still
                    // being walked.
                    int removeIndex = 0;
                    mParentCategoryList = CategoryTable.getInstance().getParentCategoryList();
                    for (int i = 0; i < mParentCategoryList.size(); i++) {
                        if (mParentCategoryList.get(i).code.equals("10000000")) {
                            removeIndex = i;
                        } else {
                            // With no selection given, the first parent other than the brands
                            // becomes the selection. An earlier value is never overwritten.
                            mSelectCategoryCode = TextUtils.isEmpty(mSelectCategoryCode) ? mParentCategoryList.get(i).code : mSelectCategoryCode;
                            mParentCategoryList.get(i).childrenList = CategoryTable.getInstance().getSubCategoryListByParentNoteId(mParentCategoryList.get(i).nodeId);
                            // Each kept parent gets a trailing 全部 child with the parent's own
                            // nodeId and code.
                            mParentCategoryList.get(i).childrenList.add(new Category(mParentCategoryList.get(i).nodeId, mParentCategoryList.get(i).code, "全部"));
                        }
                    }
                    mParentCategoryList.remove(removeIndex);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            synchronized (CategoryFilter.this) {
                // setCategoryView touches views, so it runs here on the UI thread rather than in
                // doInBackground.
                setCategoryView();
            }
        }

    }

}
