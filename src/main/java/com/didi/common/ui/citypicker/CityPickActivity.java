/*
 * Lets the user pick a city for the current business and returns it to the caller as an activity
 * result. onCreate binds the views, wires the listeners and resolves the business, then posts a
 * city request. The response, or the local database when there is no update or the request fails,
 * fills the hot and full city lists and their adapters. Typing filters the full list, and the side
 * bar scrolls to a letter group. A tap on either list finishes with "name:id".
 */
package com.didi.common.ui.citypicker;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.didi.common.base.BaseActivity;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.model.CarHotCity;
import com.didi.common.model.CityGroup;
import com.didi.common.model.CityIndex;
import com.didi.common.model.CityIndexList;
import com.didi.common.model.TaxiHotCity;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.Utils;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.didi.common.util.TextUtil;

import x.ImageView;

public class CityPickActivity extends BaseActivity {
    private ClearEditText editText;
    /** 侧边栏 */
    private SideBar sideBar;
    /** 当前所在城市 */
    private TextView currentCity;
    private TextView hotCity;
    /** 热门列表 */
    private ListView hotCityList;
    /** 全部列表 */
    private ListView allCityList;
    // 滚动View
    private ScrollView scrollView;
    private TaxiHotCityAdapter taxiHotCityAdapter;
    private CarHotCityAdapter carHotCityAdapter;
    private SortAdapter allCityadapter;
    private TitleBar mTitleBar;
    private ArrayList<TaxiHotCity> taxiHotCities = new ArrayList<TaxiHotCity>();
    private ArrayList<CarHotCity> carHotCities = new ArrayList<CarHotCity>();
    private List<CityIndex> taxiAllCities = new ArrayList<CityIndex>();
    private List<CityIndex> carAllCities = new ArrayList<CityIndex>();
    /**
     * Rows the full list shows after a search. When the search text is empty it is the same list
     * object as taxiAllCities or carAllCities, not a copy.
     */
    private List<CityIndex> filterDateList;
    /** 拼音帮助 */
    private CharacterParser characterParser;
    /** 根据拼音排序 */
    private PinyinComparator pinyinComparator;

    private Business business = null;
    /**
     * True while a non-empty search is active, so a tap on the full list indexes filterDateList
     * instead of the business list.
     */
    private boolean isShowFilterList = false;

    private ImageView clearBtn;

    /**
     * The back key, the title bar button and a selection all leave through back(), so the reverse
     * slide animation is always applied.
     */
    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * Views must be bound before listeners are attached. initData must set business and the
     * character parser before the request callbacks build adapters or a filter runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_city_pick);
        business = (Business) getIntent().getSerializableExtra("Business");
        setTitleBar();
        initViews();
        setListeners();
        initData(business);
        performGetCityList();
    }

    /**
     * The dialog from getCityList is otherwise removed only in its callbacks, so closing the
     * screen mid-request clears it here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 隐藏进度条
        DialogHelper.removeLoadingDialog();
    }

    private void setListeners() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Search text is lower-cased and trimmed before matching, so "BJ " and "bj" filter
                // the same way.
                filterData(s.toString().toLowerCase().trim());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the box holds text. Clicking it sets empty
                // text, which calls filterData with "" and restores the full list.
                if (!TextUtil.isEmpty(s.toString())) {
                    UiHelper.show(clearBtn);
                } else {
                    UiHelper.hide(clearBtn);
                }
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Utils.showInputMethod(CityPickActivity.this, editText);
                } else {
                    Utils.hideInputMethod(CityPickActivity.this, editText);
                }

            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        // 设置右侧SideBar触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A letter ending in "star" scrolls to the hot list, then still falls through to
                // the section lookup on its first character.
                if (s.endsWith("star")) {
                    int position = hotCityList.getTop();
                    scrollView.scrollTo(0, position);
                }

                if (allCityadapter != null) {
                    // getPositionForSection gives the first row whose group starts with that
                    // character, or -1, in which case nothing scrolls. Otherwise the outer
                    // ScrollView moves to the list's top plus that row's top.
                    int position = allCityadapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        View view = allCityList.getChildAt(position);
                        int top = view.getTop();
                        int relayOutTop = allCityList.getTop();
                        scrollView.scrollTo(0, relayOutTop + top);
                    }
                }
            }
        });

        // 热门城市单击事件
        hotCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same hot list the adapter was built from in
                // onGetCityList, chosen by business.
                if (business == Business.Taxi) {
                    // 出租车
                    TaxiHotCity hotcity = taxiHotCities.get(position);
                    String cityName = hotcity.cityName;
                    int cityId = hotcity.cityID;
                    onSelected(cityName, cityId);
                } else {
                    // 专车
                    CarHotCity hotCity = carHotCities.get(position);
                    String cityName = hotCity.getCityName();
                    int cityId = hotCity.getCityID();
                    onSelected(cityName, cityId);
                }
            }
        });

        // 全部城市列表单击事件
        allCityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<CityIndex> list ;
                // The position refers to whatever the SortAdapter currently shows: the filtered
                // rows during a search, otherwise the full business list.
                if (isShowFilterList) {
                    list = filterDateList;
                } else {
                    list = getCurrentAllCityList();
                }

                CityIndex cityIndex = list.get(position);
                String cityName = cityIndex.cityName;
                int cityId = cityIndex.cityID;
                onSelected(cityName, cityId);
            }
        });
    }


     /**
      * Taxi cities for Business.Taxi, car cities for any other value.
      */
     private List<CityIndex> getCurrentAllCityList() {
            if (business == Business.Taxi) {
                return taxiAllCities;
            }
            return carAllCities;
        }

     /**
      * Empty text shows the whole business list and the hot section. Otherwise a city is kept when
      * its name contains the text or characterParser.getSelling(name) starts with it; the hot
      * section is then hidden and the view scrolls to where it was.
      */
     private void filterData(String filterStr) {

         filterDateList = new ArrayList<CityIndex>();
         List<CityIndex> allCityList = getCurrentAllCityList();
         if (TextUtils.isEmpty(filterStr)) {

             filterDateList = allCityList;
             UiHelper.show(hotCity);
             UiHelper.show(hotCityList);
             isShowFilterList = false;
         } else {
             filterDateList.clear();
             for (CityIndex cityIndex : allCityList) {
                 String cityName = cityIndex.cityName;
                 if (cityName.indexOf(filterStr.toString()) != -1
                         || characterParser.getSelling(cityName).startsWith(filterStr.toString())) {
                     filterDateList.add(cityIndex);
                 }
             }
             scrollView.scrollTo(0, hotCityList.getTop());
             UiHelper.hide(hotCityList);
             UiHelper.hide(hotCity);
             isShowFilterList = true;
         }

         // 列表重新排序
         Collections.sort(filterDateList, pinyinComparator);
         // With empty text the sort above reorders the business list itself, since filterDateList
         // aliases it. The adapter is null until the city request returns, so earlier typing only
         // builds the list.
         if (allCityadapter != null) {
             allCityadapter.updateListView(filterDateList);
         }

     }

     /**
      * Returns name and id joined by a colon with RESULT_OK; e.g. "Beijing" and 1 give
      * "Beijing:1".
      */
     private void onSelected(String cityName, int cityId) {
         Intent intent = new Intent();
         intent.putExtra("city_select_result", cityName + ":" + cityId);
         setResult(RESULT_OK, intent);
         back();
     }

	private void setTitleBar() {
		mTitleBar = (TitleBar)this.findViewById(R.id.layout_bar);
		mTitleBar.setTitle(R.string.city_select);
		mTitleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, mBackListener);
	}

	private View.OnClickListener mBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			back();
		}
	};

	private void back() {
		finish();
		overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
	}

    /**
     * 当前所在城市
     */
    private void initData(Business business) {

        String currentCityName = LocationHelper.getCurrentCity();
        String city = Utils.getSimpleCityName(currentCityName);
        currentCity.setText(city);

        // The parameter shadows the field. A null business from the intent falls back to
        // OrderHelper.getBusiness(), and the result is written to the field all list logic reads.
        business = (null == business) ? OrderHelper.getBusiness() : business;
        this.business = business;

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
    }

    private void initViews() {
        editText = (ClearEditText) findViewById(R.id.filter_edit);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        currentCity = (TextView) findViewById(R.id.city_pick_current_city);
        hotCityList = (ListView) findViewById(R.id.hotCityList);
        allCityList = (ListView) findViewById(R.id.allCityList);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        hotCity = (TextView) findViewById(R.id.city_pick_hot);
        clearBtn = (ImageView) findViewById(R.id.btn_clear_input);
    }

    /**
     * 请求获得城市热门城市和所有城市列表
     */
    private void getCityList() {
        // The loading dialog stays up until onGetCityList or a failure callback removes it.
        DialogHelper.loadingDialog(CityPickActivity.this, getString(R.string.driver_info_loading_txt),
                false, null);
        CommonRequest.getCities(new ResponseListener<CityIndexList>() {
            @Override
            public void onSuccess(CityIndexList object) {
                // When hasUpdate() is true, the response's version is saved and its lists are used
                // and stored; otherwise the stored lists are read. Either way the adapters are
                // rebuilt.
                if (object.hasUpdate()) {
                    // 更新版本号
                    Preferences.getInstance().saveCityListVersion(object.version);
                    setDataToDBFromNet(object);
                } else {
                    getDataFromDb();
                }
                onGetCityList();
            }
            @Override
            public void onFail(CityIndexList object) {
                // On failure or error the lists still come from local storage, so adapters are
                // built anyway.
                DialogHelper.removeLoadingDialog();
                getDataFromDb();
                onGetCityList();
                super.onFail(object);
            }

            @Override
            public void onError(CityIndexList object) {
                DialogHelper.removeLoadingDialog();
                getDataFromDb();
                onGetCityList();
                super.onError(object);
            }
        });
    }

    /**
     * Replaces all four lists with the stored ones. The hot lists are cast to ArrayList to match
     * the field types.
     */
    private void getDataFromDb() {
        // 从本地取出城市列表数据

        taxiAllCities = CityListHelper.getTaxiAllCityList();
        taxiHotCities = (ArrayList<TaxiHotCity>) CityListHelper.getTaxiHotCityList();

        carAllCities = CityListHelper.getCarAllCityList();
        carHotCities = (ArrayList<CarHotCity>) CityListHelper.getCarHotCityList();
    }

    private void onGetCityList() {


        // Adapters take the list objects themselves, so the SortAdapter starts on the same list
        // that getCurrentAllCityList returns.
        if (business == Business.Taxi) {
            taxiHotCityAdapter = new TaxiHotCityAdapter(this, taxiHotCities);
            hotCityList.setAdapter(taxiHotCityAdapter);

            allCityadapter = new SortAdapter(this, taxiAllCities);
            allCityList.setAdapter(allCityadapter);
        } else {
            // 专车
            carHotCityAdapter = new CarHotCityAdapter(this, carHotCities);
            hotCityList.setAdapter(carHotCityAdapter);

            allCityadapter = new SortAdapter(this, (carAllCities));
            allCityList.setAdapter(allCityadapter);

        }
        // Both lists sit inside the ScrollView that the side bar and the search scroll.
        UiHelper.setListViewHeightBasedOnChildren(hotCityList);
        UiHelper.setListViewHeightBasedOnChildren(allCityList);

        DialogHelper.removeLoadingDialog();
    }

    /**
     * 数据入库
     */
    private void setDataToDBFromNet(CityIndexList object) {

        //*********************保存热门城市列表**************************//
        ArrayList<CityGroup> mAllCityList = object.list;

        // Group 0 of the response carries the two hot lists. Groups from index 1 on carry city
        // entries, which are merged into one list.
        taxiHotCities = mAllCityList.get(0).taxiHotCityList;
        CityListHelper.insertTaxiHotCity(taxiHotCities);

        carHotCities = mAllCityList.get(0).carHotCityList;
        CityListHelper.insertCarHotCity(carHotCities);

        //*********************所有城市列表**************************//
        ArrayList<CityIndex> tmpList = new ArrayList<CityIndex>();
        for (int i = 1, size = mAllCityList.size(); i < size; i++) {
            CityGroup group = mAllCityList.get(i);
            tmpList.addAll(group.allList);
        }

        // A city flagged for both services joins both lists; a flag other than 1 leaves it out.
        // The stored merged list keeps every city regardless of flags.
        for (CityIndex cityIndex : tmpList) {
            if (cityIndex.openTaxi == 1) {
                // 支持出租车
                taxiAllCities.add(cityIndex);
            }
            if (cityIndex.openCar == 1) {
                // 支持专车
                carAllCities.add(cityIndex);
            }
        }
        CityListHelper.insertCityIndex(tmpList);
    }

    /**
     * 拉取城市列表
     */
    private void performGetCityList() {

        // getCityList is posted through UiThreadHandler rather than called inside onCreate.
        UiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                getCityList();
            }
        });
    }
}
