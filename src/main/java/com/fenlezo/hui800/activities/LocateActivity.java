/*
 * City picker that starts with the hot cities from resource arrays, can expand to every city
 * grouped under first-letter headers, and filters the full table as the user types. cityList holds
 * the rows on screen and is shared with CityAdapter, while cities holds the full table from
 * CityTable. A location request fills in the detected city, and tapping it picks that city.
 * Choosing any city saves it with Settings.saveCity, opens MainActivity on first launch and
 * finishes. Rows with id "-1" are headers or placeholders and cannot be clicked; id "-2" marks the
 * row that expands to all cities.
 */
package com.fenlezo.hui800.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.framework.base.BaseActivity;
import com.fenlezo.android.framework.data.DataRequest;
import com.fenlezo.android.framework.data.IConsumer;
import com.fenlezo.android.framework.lbs.Address;
import com.fenlezo.android.framework.util.GeoUtil;
import com.fenlezo.hui800.Hui800Application;
import com.fenlezo.hui800.R;
import com.fenlezo.hui800.beans.CityTable;
import com.fenlezo.hui800.config.Settings;
import com.fenlezo.hui800.models.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位
 */
public class LocateActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextWatcher {

    private ListView mListView;
    private EditText mSearchEt;
    private CityAdapter mAdapter;
    /**
     * Rows the adapter displays; initCitys, setAllCities and showResultCity each rebuild it.
     */
    private List<City> cityList = new ArrayList<City>();
    /**
     * Full city table, which setAllCities and the search read but never change.
     */
    private List<City> cities = new ArrayList<City>();
    private ImageView mTitleBk;
    private TextView mLocateCityName;
    /**
     * True unless the caller passes false; it decides whether choosing a city or going back also
     * opens MainActivity.
     */
    private boolean isFirstLaunch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layer_locate);
        isFirstLaunch = getIntent().getBooleanExtra("is_first_launch", true);
        mListView = (ListView) findViewById(R.id.list_city);
        mSearchEt = (EditText) findViewById(R.id.et_search_city);
        mLocateCityName = (TextView) findViewById(R.id.tv_locate_city_name);
        mTitleBk = (ImageView) findViewById(R.id.icon_back);

        initView();
        registerListener();
        locateing();
        initCitys();
    }

    /**
     * View types returned by getItemViewType; MAX_COUNT_TYPE is the number of types given to the
     * ListView.
     */
    private static final int ITEM_CITY_NAME = 0;
    private static final int ITEM_TAG_LETTER = 1;
    private static final int ITEM_TAG_ALL = 2;
    private static final int MAX_COUNT_TYPE = 3;

    private void initView() {

        mAdapter = new CityAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    private void registerListener() {
        mTitleBk.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        mSearchEt.addTextChangedListener(this);
    }

    private void initCitys() {
        String[] HotCityNames = getResources().getStringArray(
                R.array.hot_city_name);
        String[] HotCityIds = getResources()
                .getStringArray(R.array.hot_city_id);
        cities = CityTable.getInstance().getCityList();
        for (int i = 0; i < HotCityNames.length; i++) {
            // Names and ids are paired by index, so the id array must be at least as long as the
            // name array; hot cities get an empty pinyin.
            cityList.add(new City(HotCityIds[i], HotCityNames[i], ""));
        }
    }

    private void setAllCities() {
        cityList.clear();
        TextView cityTag = (TextView) findViewById(R.id.tv_city_tag);
        cityTag.setText("全部城市");
        // 按首字母分组
        char preLetter = '\0';
        for (City city : cities) {
            char curLetter = Character.toUpperCase(city.pinyin.charAt(0));
            if (preLetter != curLetter) {
                // 添加字母
                preLetter = curLetter;
                // Header rows use id "-1", so isEnabled makes them unclickable and getItemViewType
                // draws them as letter tags.
                cityList.add(new City("-1", "" + preLetter, ""));
            }
            cityList.add(city);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void showResultCity(String key) {
        // The search icon shows only while the box is empty.
        if (TextUtils.isEmpty(key)) {
            mSearchEt.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ic_search_holo_dark), null, null, null);
        } else {
            mSearchEt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        cityList.clear();
        mAdapter.notifyDataSetChanged();
        // With an empty key, keys has length 0, so every city passes both checks and the whole
        // table is listed without letter headers.
        key = key.toLowerCase();
        String[] keys = new String[key.length()];
        for (int i = 0; i < key.length(); ++i) {
            keys[i] = key.substring(i, i + 1);
        }
        for (City city : cities) {
            String tempPinyin = "";
            String tempName = "";
            boolean isAdd = true;
            boolean isInterate = false;
            // The first typed character must begin either the city's name or its pinyin.
            if (keys.length != 0 && !city.name.startsWith(keys[0])
                    && !city.pinyin.startsWith(keys[0])) {
                isAdd = false;
            }
            if (isAdd) {
                // Each typed character is looked for in the rest of the pinyin after the previous
                // match, and if it is not there, in the rest of the name. For "bj" and beijing, b
                // leaves "eijing" and j leaves "ing", so the city is kept. For a name key such as
                // 北京, each character consumes the remaining name in the same way.
                for (int i = 0; i < keys.length; ++i) {
                    // A key longer than the city's pinyin is rejected, even when the key is typed
                    // in Chinese characters.
                    if (keys.length > city.pinyin.length()) {
                        isAdd = false;
                        break;
                    }
                    if (!isInterate) {
                        isInterate = true;
                        tempPinyin = city.pinyin;
                        tempName = city.name;
                    }
                    if (tempPinyin.contains(keys[i])
                            || city.name.contains(keys[i])) {
                        if (tempPinyin.contains(keys[i])) {
                            tempPinyin = tempPinyin.substring(tempPinyin
                                    .indexOf(keys[i]) + 1, tempPinyin.length());
                        } else if (tempName.contains(keys[i])) {
                            tempName = tempName.substring(
                                    tempName.indexOf(keys[i]) + 1,
                                    tempName.length());
                        } else {
                            if ((tempPinyin.indexOf(keys[i]) == -1)) {
                                isAdd = false;
                                break;
                            } else if ((tempName.indexOf(keys[i]) == -1)) {
                                isAdd = false;
                                break;
                            }
                        }
                    } else {
                        isAdd = false;
                        break;
                    }

                }
            }
            if (isAdd) {
                cityList.add(city);
            }
        }
        // When nothing matches, one disabled "-1" row shows a not-opened-city message.
        if (cityList.size() < 1) {
            cityList.add(new City("-1", "城市未开通", ""));
        }
        mAdapter.notifyDataSetChanged();
    }

    class CityAdapter extends BaseAdapter {

        LayoutInflater mInflater;

        public CityAdapter(Context context) {
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean isEnabled(int position) {
            // Letter headers and the no-match placeholder share id "-1", so neither can be tapped.
            return !"-1".equals(((City) getItem(position)).id);
        }

        @Override
        public int getCount() {
            return cityList.size();
        }

        @Override
        public Object getItem(int position) {
            return cityList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return MAX_COUNT_TYPE;
        }

        @Override
        public int getItemViewType(int position) {
            City city = (City) getItem(position);
            int itemType;
            // Every city id must be a numeric string, or parseInt throws.
            switch (Integer.parseInt(city.id)) {
                case -1:
                    itemType = ITEM_TAG_LETTER;
                    break;
                case -2:
                    itemType = ITEM_TAG_ALL;
                    break;
                default:
                    itemType = ITEM_CITY_NAME;
                    break;
            }
            return itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Type-specific styling is applied only when a row is inflated. That is enough because
            // the ListView recycles a view only into a row of the same view type.
            if (null == convertView) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.list_item_locate_city, null);
                holder.mText = (TextView) convertView.findViewById(R.id.text);
                switch (getItemViewType(position)) {
                    case ITEM_TAG_LETTER:
                        holder.mText.setTextColor(0xffef2215);
                        break;
                    case ITEM_TAG_ALL:
                        holder.mText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.ic_item_right_open, 0);
                        break;
                    default:
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The text is set on every call so that a recycled row shows its current city.
            holder.mText.setText(cityList.get(position).name);
            return convertView;
        }

        class ViewHolder {
            public TextView mText;
        }
    }

    private void locateing() {
        // Asks the framework asynchronously for the current address and handles the result in the
        // consumer below.
        DataRequest.create("location.address")
                .setConsumer(new IConsumer<Address>() {
                    @Override
                    public void onDataResponse(final Address data) {
                        // Without an address or locality the label is left unchanged.
                        if (data == null || TextUtils.isEmpty(data.locality)) {
                            return;
                        }
                        // The detected locality is matched by name against the city table; no
                        // match shows a message asking the user to pick from the list.
                        City city = CityTable.getInstance().getCityByName(
                                data.locality);

                        if (city == null) {
                            mLocateCityName.setText("无法定位当前城市，请从列表选择");
                        } else {
                            mLocateCityName.setText(city.name);
                            final City fcity = city;
                            Location location = GeoUtil
                                    .convertLocation(data.location);
                            // Latitude, longitude and, when present, the short address are stored
                            // as strings in application-wide fields once the city is found.
                            Hui800Application.latitude = String
                                    .valueOf(location.getLatitude());
                            Hui800Application.longitude = String
                                    .valueOf(location.getLongitude());
                            if (data.short_address != null) {
                                Hui800Application.address = data.short_address;
                            }

                            // Tapping the located city saves it and the detected sublocality as
                            // the current area, then follows the same first-launch flow as a list
                            // choice.
                            mLocateCityName.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Settings.saveCity(fcity);
                                    Settings.currentArea = data.sublocality;
                                    if (isFirstLaunch) MainActivity.invoke(LocateActivity.this);
                                    finish();
                                }
                            });

                        }
                    }

                    @Override
                    public void onDataError(String message, Throwable exp) {
                        // A location error shows the same message as an unknown city.
                        mLocateCityName.setText("无法定位当前城市，请从列表选择");
                    }
                }).submit();

    }

    @Override
    public void onClick(View v) {
        if (v == mTitleBk) {
            // Going back on first launch still opens MainActivity, so the first run always reaches
            // the main screen.
            if (isFirstLaunch) MainActivity.invoke(this);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The "all cities" row expands the list in place; any other row is saved as the chosen
        // city.
        if (mAdapter.getItemViewType(position) == ITEM_TAG_ALL) {
            setAllCities();
        } else {
            Settings.saveCity(cityList.get(position));
            if (isFirstLaunch) MainActivity.invoke(this);
            finish();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit filters again, using the trimmed text.
        showResultCity(s.toString().trim());
    }

    public static void invoke(final Activity activity, final boolean isFirstLaunch) {
        final Intent intent = new Intent(activity, LocateActivity.class);
        intent.putExtra("is_first_launch", isFirstLaunch);
        activity.startActivity(intent);
    }
}
