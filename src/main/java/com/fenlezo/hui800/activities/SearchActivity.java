/*
 * A deprecated keyword search screen. Typing shows matching brand names, while an empty box or a
 * tap on the box shows saved search history; submitting a keyword saves it to history and opens
 * SearchResultActivity. One ListView, with mAdapterList as its rows, serves both modes, and a
 * clear-history footer is present only in history mode. Voice input arrives either as the
 * "search_voice_keyword" extra or through onActivityResult. In both cases initView puts it in the
 * box, which fires the text watcher and updates the list. History is stored through StorageUtil
 * under "keyword" as an ordered set, newest first.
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
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.hui800.R;
import com.fenlezo.hui800.adapters.SearchKeyWordsAdapter;
import com.fenlezo.hui800.beans.SearchBrandTable;
import com.fenlezo.hui800.config.BundleFlag;
import com.fenlezo.hui800.utils.Hui800Utils;
import com.fenlezo.hui800.utils.LogUtil;
import com.fenlezo.hui800.utils.StorageUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

@Deprecated
public class SearchActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private EditText mSearchEdit;
    private Button mSearchBtn;
    private Button mSearchAudioBtn;
    private ImageView mClearTextImg;
    private ListView mKeywordsLv;
    /**
     * Holds a pending voice keyword until initView copies it into the box and clears it, so each
     * keyword is applied once.
     */
    private String mVoiceKey;
    /**
     * Rows behind the keywords ListView; a brand lookup swaps in a new list, while showHistory
     * clears and refills the existing one.
     */
    private List<String> mAdapterList;
    private SearchKeyWordsAdapter mKeyWordsAdapter;
    /**
     * Footer row with the clear-history label; showHistory adds it and showSerchBrands removes it,
     * but the reference stays set after removal.
     */
    private View mFootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_search);
        mSearchEdit = (EditText) findViewById(R.id.edit_search);
        mSearchBtn = (Button) findViewById(R.id.btn_search);
        mSearchAudioBtn = (Button) findViewById(R.id.btn_audio_search);
        mKeywordsLv = (ListView) findViewById(R.id.lv_keywords);
        mClearTextImg = (ImageView) findViewById(R.id.img_search_clear);
        mVoiceKey = getIntent().getStringExtra("search_voice_keyword");
        registerListener();
        initView();
    }

    private void initView() {
        if (mVoiceKey != null) {
            mSearchEdit.setText(mVoiceKey);
            // Setting the text fires onTextChanged, which updates the list; the cursor is then
            // placed after the inserted keyword.
            mSearchEdit.setSelection(mVoiceKey.length());
            mVoiceKey = null;
        }
    }

    private void registerListener() {
        mSearchBtn.setOnClickListener(this);
        mSearchAudioBtn.setOnClickListener(this);
        mKeywordsLv.setOnItemClickListener(this);
        mSearchEdit.setOnClickListener(this);
        mClearTextImg.setOnClickListener(this);

        mSearchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The button toggle uses the raw text but the lookup uses trimmed text; for
                // example, "  " hides the voice button yet shows history, because the trimmed name
                // is empty.
                if (!s.toString().equals("")) {
                    mSearchAudioBtn.setVisibility(View.GONE);
                    mClearTextImg.setVisibility(View.VISIBLE);
                } else {

                    mSearchAudioBtn.setVisibility(View.VISIBLE);
                    mClearTextImg.setVisibility(View.GONE);
                }
                showResultBrands(s.toString().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    private void gotoResult(String words) {
        // Only the exact empty string makes the bar shake; text made of spaces is saved and
        // searched as typed.
        if (words.equals("")) {
            // 关键词为空时抖动搜索栏
            Animation aShake = AnimationUtils.loadAnimation(this, R.anim.shake);
            findViewById(R.id.searchbar_layout).startAnimation(aShake);
        } else {
            addKeywordHistory(words);
            SearchResultActivity.invoke(this, words, false);
        }
    }

    private void showResultBrands(String name) {
        List<String> brands = new ArrayList<String>();
        if (TextUtils.isEmpty(name)) {
            showHistory();
        } else {
            // 按拼音或名称查询品牌
            if (Hui800Utils.isPinYin(name.toLowerCase())) {
                brands = SearchBrandTable.getInstance()
                        .getBrandNameListByPinYin(name.toLowerCase());
            } else {
                brands = SearchBrandTable.getInstance()
                        .getBrandNameListByName(name);
            }
            if (!Hui800Utils.isEmpty(brands)) {
                // The old rows are cleared before mAdapterList points at the new brand list; a
                // lookup with no matches only hides the ListView.
                if (!Hui800Utils.isEmpty(mAdapterList)) {
                    mAdapterList.clear();
                }
                mAdapterList = brands;
                showSerchBrands();

            } else {
                mKeywordsLv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A new adapter is built on each call, and the history footer is removed if it exists, so
     * brand results never end with a clear-history row.
     */
    private void showSerchBrands() {
        mKeyWordsAdapter = new SearchKeyWordsAdapter(this, mAdapterList);
        mKeywordsLv.setAdapter(mKeyWordsAdapter);
        mKeyWordsAdapter.notifyDataSetChanged();
        if (mFootView != null) {
            mKeywordsLv.removeFooterView(mFootView);
        }
        mKeywordsLv.setVisibility(View.VISIBLE);
    }

    private void showHistory() {
        LinkedHashSet<String> keywords = StorageUtil
                .loadKeyWordList("keyword");
        // When there is no saved history (null or an empty set), the list is hidden.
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
            // On the first history display the footer is added before setAdapter, which older
            // Android releases require. Later calls add the footer again only if showSerchBrands
            // removed it, and then set the adapter again so the footer shows.
            if (mKeyWordsAdapter == null) {
                mKeyWordsAdapter = new SearchKeyWordsAdapter(this, mAdapterList);
                mFootView = View.inflate(this, R.layout.list_item_keywords,
                        null);
                ((TextView) mFootView.findViewById(R.id.tv_keyword))
                        .setText(R.string.clear_search_history);
                mKeywordsLv.addFooterView(mFootView);
                mKeywordsLv.setAdapter(mKeyWordsAdapter);
            } else {
                if (mKeywordsLv.getFooterViewsCount() == 0) {
                    mFootView = View.inflate(this, R.layout.list_item_keywords,
                            null);
                    ((TextView) mFootView.findViewById(R.id.tv_keyword))
                            .setText(R.string.clear_search_history);
                    mKeywordsLv.addFooterView(mFootView);
                    mKeywordsLv.setAdapter(mKeyWordsAdapter);
                }

                mKeyWordsAdapter.notifyDataSetChanged();
            }
            mKeywordsLv.setVisibility(View.VISIBLE);
        } else {
            mKeywordsLv.setVisibility(View.GONE);
        }
    }

    /**
     * 添加搜索历史
     */
    private void addKeywordHistory(String words) {
        LinkedHashSet<String> keywords = StorageUtil
                .loadKeyWordList("keyword");
        // The new keyword goes in first and older entries follow with any copy of it skipped, so a
        // repeat search moves to the front; for example, stored [a, b, c] and a search for "b"
        // give [b, a, c].
        LinkedHashSet<String> tempKeyWores = new LinkedHashSet<String>();
        if (keywords != null) {
            Iterator<String> mKeys = keywords.iterator();
            tempKeyWores.add(words);
            while (mKeys.hasNext()) {
                String key = mKeys.next();
                if (!key.equals(words)) {
                    tempKeyWores.add(key);
                }
            }
        } else {
            tempKeyWores = new LinkedHashSet<String>();
            tempKeyWores.add(words);
        }
        StorageUtil.saveKeyWordList("keyword", tempKeyWores);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.img_search_clear:
            mSearchEdit.setText("");
            break;
        case R.id.btn_audio_search:
            try {
                Hui800Utils.startVoiceRecognition(this);
            } catch (ActivityNotFoundException ex) {
                Hui800Utils.showToast(this, "找不到语音设备！");
                LogUtil.e(ex);
            }
            break;
        case R.id.btn_search:
            gotoResult(mSearchEdit.getText().toString());
            break;
        case R.id.edit_search:
            showHistory();
            break;

        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        if (mKeyWordsAdapter != null) {
            // With the footer attached it sits just after the last item, so a position equal to
            // getCount() is the clear-history row; brand mode has no footer, so all its positions
            // are lower.
            if (position == mKeyWordsAdapter.getCount()) {
                clearHistory();// 清除搜索历史
            } else {
                gotoResult(mKeyWordsAdapter.getItem(position));// 跳到相应的地方去
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only a successful voice request is handled; the first recognizer match is taken and put
        // in the box through initView.
        if (requestCode == BundleFlag.VOICE_REQUEST_CODE
                && resultCode == RESULT_OK) {
            ArrayList<String> matches = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            mVoiceKey = matches.get(0);
            initView();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Saving an empty set and redrawing makes showHistory hide the list, since no keywords remain.
     */
    private void clearHistory() {
        StorageUtil.saveKeyWordList("keyword",
                new LinkedHashSet<String>());
        showHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * voiceKey may be null, in which case initView leaves the search box empty.
     */
    public static void invoke(Activity activity, String voiceKey) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("search_voice_keyword", voiceKey);
        activity.startActivity(intent);
    }
}
