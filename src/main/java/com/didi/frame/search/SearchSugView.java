/*
 * Runs the address search screen as a custom RelativeLayout. Typing in the title bar sends POI
 * suggestion requests. Their results, stored history and server recommendations share one
 * ListView, whose optional header offers home and company shortcuts. The owner sets the search
 * type, city and real-time flag, then calls preShowData to load history and recommendations. Each
 * keystroke sends a numbered request, so only the newest reply fills the list. A picked row, a
 * shortcut or a typed custom address goes through onModify, which stores it, updates the current
 * order and hands it to the AddressListener.
 */
package com.didi.frame.search;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.car.model.CarOrder;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.database.HistoryPoiDBHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.helper.UserHelper;
import com.didi.common.model.Address;
import com.didi.common.model.City;
import com.didi.common.model.PoiList;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceDebugLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.departure.DepartSearchTitle;
import com.didi.frame.departure.DepartureSearchAdapter;
import com.didi.taxi.model.TaxiOrder;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class SearchSugView extends RelativeLayout {

    /**
     * Receives the chosen address; onSelect calls it only when one is set, and marks the view
     * stopped first so later replies no longer redraw the list.
     */
    public interface AddressListener {
        void onSelect(Address address);
    }

    public static final String SEARCH_EXTRA_RESULT = "search_extra_result";
    public static final String SEARCH_EXTRA_TYPE = "search_extra_type";
    public static final String SEARCH_EXTRA_CITY_ID = "search_extra_cityid";
    public static final String SEARCH_EXTRA_CITY_NAME = "search_extra_cityname";
    public static final String SEARCH_EXTRA_ORDER_TYPE = "search_extra_order_type";
    /**
     * Search modes stored by setSearchType; start and end modes set order addresses, while home
     * and company modes set the saved common addresses.
     */
    public static final int SEARCH_TYPE_START = 2;
    public static final int SEARCH_TYPE_END = 3;

    public static final int SEARCH_TYPE_HOME = 4;
    public static final int SEARCH_TYPE_COMPANY = 5;
    /**
     * The BTS values are offset by four, so BTS start is 6 and BTS end is 7, and the ESTIMATE
     * aliases below share those numbers; a Java switch rejects duplicate case values, which is why
     * isStartPoint lists only the ESTIMATE names and onModify only the BTS names.
     */
    public static final int SEARCH_TYPE_BTS_START = SEARCH_TYPE_START + 4;
    public static final int SEARCH_TYPE_BTS_END = SEARCH_TYPE_END + 4;

    public static final int SEARCH_TYPE_ESTIMATE_START = SEARCH_TYPE_BTS_START;
    public static final int SEARCH_TYPE_ESTIMATE_END = SEARCH_TYPE_BTS_END;

    public static final int ORDER_TYPE_INSTANT = 0;
    public static final int ORDER_TYPE_PREORDER = 1;

    private DepartSearchTitle title;
    private ListView sugListView;
    private TextView fail;
    private TextView target;
    private RelativeLayout loading;
    private RelativeLayout custom;
    private TextView resend;
    private View view;
    private boolean isStop;// 记录页面是否停止，禁止更新数据
    private int searchType;
    /**
     * Search id from the latest applied suggestion or recommendation reply, sent along when a
     * picked row is logged.
     */
    private String searchid;
    private String cityId = "";
    private String cityName = "";
    /**
     * One-based click position counting header rows, passed to both address logging calls.
     */
    private int index;
    /**
     * Set by the clear button so that the next empty-keyword reply is swallowed once instead of
     * redrawing the list a second time.
     */
    private boolean isClear;
    private DepartureSearchAdapter sugAdapter;
    private ArrayList<Address> sugList;
    /**
     * Snapshot of the list shown before typing (history plus recommendations), restored when the
     * input becomes empty.
     */
    private ArrayList<Address> locList;
    private AddressListener mListener;
    /**
     * Sequence number of suggestion requests; each reply compares its captured value against this
     * to tell whether it is still the newest.
     */
    private int count;
    private CommonAddrView commAddr;
    /**
     * True while the user is choosing a missing home or company address from the shortcut header;
     * picks then also become that common address.
     */
    private boolean isHomeComm;
    private boolean isCompanyComm;
    /**
     * Selects the device's current city instead of the order's city, both for lookups and for the
     * city stamped on chosen addresses.
     */
    private boolean isRealTime;

    public SearchSugView(Context context) {
        super(context);
        init();
    }

    public SearchSugView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchSugView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The order matters: setSearchResultState reads target and custom, which initCustom assigns,
     * so it runs last.
     */
    private void init() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.search_sug_view, this);
        isStop = false;
        initSearchTitle();
        initListView();
        initCustom();
        initException();
        initLoading();
        setSearchResultState();
    }

    private void initSearchTitle() {
        title = (DepartSearchTitle) view.findViewById(R.id.departure_search_bar);
        WindowUtil.resizeRecursively(title);
        // The second argument is true only when the current business is Taxi.
        title.setListener(searchViewListener, OrderHelper.getBusiness() == Business.Taxi);
    }

    private void initCommonAddr() {
        commAddr = new CommonAddrView(getContext());
        commAddr.setVisibility(VISIBLE);
        commAddr.setListener(commListener);

        // 绑定常用地址相关
        if (!UserHelper.hasHomeAddress()) {
            // Icons switch between normal and active to show whether the user already has each
            // saved address.
            commAddr.setHome(R.drawable.icn_home_normal, R.string.addr_home_home);
        } else {
            commAddr.setHome(R.drawable.icn_home_actived, R.string.addr_home_home);
        }
        if (!UserHelper.hasCompanyAddress()) {
            commAddr.setCompany(R.drawable.icn_work_normal, R.string.addr_company_company);
        } else {
            commAddr.setCompany(R.drawable.icn_work_actived, R.string.addr_company_company);
        }

        WindowUtil.resizeRecursively(commAddr);
    }

    private void initListView() {
        sugListView = (ListView) view.findViewById(R.id.sug_list_view);

        sugList = new ArrayList<Address>();
        locList = new ArrayList<Address>();
        sugAdapter = new DepartureSearchAdapter(sugList, getContext());
        initCommonAddr();
        // The header is added before setAdapter; showCommAddr keeps the same order when re-adding
        // it by detaching the adapter first.
        sugListView.addHeaderView(commAddr, null, true);
        sugListView.setAdapter(sugAdapter);
        sugListView.setClickable(true);
        sugListView.setOnItemClickListener(sugItemListener);
        // Touching the list hides the keyboard; returning false leaves the event to the ListView,
        // so scrolling and item clicks still work.
        sugListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                title.hideInputMethod();
                return false;
            }
        });
    }

    private void initCustom() {
        custom = (RelativeLayout) view.findViewById(R.id.layout_search_costom_address);
        custom.setOnClickListener(customListener);
        WindowUtil.resizeRecursively(custom);
        // The custom-address row starts hidden and is shown only when a search returns nothing or
        // fails.
        hideView(custom);

        target = (TextView) view.findViewById(R.id.txt_search_comstom_target);
    }

    private void initException() {
        resend = (TextView) view.findViewById(R.id.sug_resend_tv);
        // The retry view repeats the suggestion request for whatever is currently typed, using the
        // configured city name.
        resend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getPoiSug(title.getInput(), cityName);
            }

        });
        fail = (TextView) view.findViewById(R.id.sug_fail_tv);
        WindowUtil.resizeRecursively(resend);
        WindowUtil.resizeRecursively(fail);
    }

    private void initLoading() {
        loading = (RelativeLayout) view.findViewById(R.id.search_load_layout);
        WindowUtil.resizeRecursively(loading);
        hideView(loading);
    }

    /**
     * When Constant.isCloseInput is set, the custom row's texts and divider are hidden and the row
     * stops taking clicks; preShowData and showSetCommView call this again after changing the
     * target text.
     */
    private void setSearchResultState() {
        if (Constant.isCloseInput) {
            view.findViewById(R.id.txt_search_comstom_name).setVisibility(GONE);
            view.findViewById(R.id.txt_search_comstom_action).setVisibility(GONE);
            view.findViewById(R.id.iv_search_comstom_devide).setVisibility(GONE);
            target.setVisibility(GONE);
            custom.setClickable(false);
        }
    }

    /**
     * Handles every chosen address: it stamps the city, routes the address by searchType, then
     * notifies the listener. Home and company modes only save the common address. Start and end
     * modes also store it in LocationHelper and on the current order, and in setting mode save it
     * as home or company too. Any other searchType skips the switch and only notifies.
     */
    private void onModify(Address address) {
        TCAgent.onEvent(getContext(), "tc_input_item");
        String orderCity;
        if (isRealTime) {
            orderCity = LocationHelper.getCurrentCity();
        } else {
            orderCity = LocationHelper.getOrderCity();
        }
        // This city replaces whatever city the address carried, for suggestions, history,
        // shortcuts and custom entries alike.
        address.setCity(orderCity);

        switch (searchType) {
            case SEARCH_TYPE_END:
            case SEARCH_TYPE_BTS_END:
                setCommAddr(address);
                LogUtil.d("SearchSugEnd=" + address.lat + "," + address.lng);
                LocationHelper.setEndAddress(address);
                setOrderAddress(address, false);
                break;
            case SEARCH_TYPE_START:
            case SEARCH_TYPE_BTS_START:
                setCommAddr(address);
                LocationHelper.setStartAddress(address);
                LogUtil.d("SearchSugStart=" + address.lat + "," + address.lng);
                setOrderAddress(address, true);
                break;
            case SEARCH_TYPE_HOME:
                address.setType(Address.TYPE_HOME);
                LocationHelper.setHomeAddress(address);
                commitHomeAddressAsync(address);
                break;
            case SEARCH_TYPE_COMPANY:
                address.setType(Address.TYPE_COMPANY);
                LocationHelper.setCompanyAddress(address);
                commitCompanyAddressAsync(address);
                break;
        }

        onSelect(address);
    }

    private void onSelect(Address address) {
        // Without a listener, nothing is marked stopped and nothing is delivered.
        if (mListener == null) {
            return;
        }
        isStop = true;
        mListener.onSelect(address);

    }

    /**
     * Home and company modes fall to the default, so requests made in those modes pass false as
     * the start flag.
     */
    private boolean isStartPoint() {
        boolean ret = false;

        switch (searchType) {
            case SearchSugView.SEARCH_TYPE_START:
            case SearchSugView.SEARCH_TYPE_ESTIMATE_START:
                ret = true;
                break;
            case SearchSugView.SEARCH_TYPE_END:
            case SearchSugView.SEARCH_TYPE_ESTIMATE_END:
                ret = false;
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Maps the mode to the history type code: 2 or 6 give 1, 3 or 7 give 2, and home (4), company
     * (5) or anything else give 0. Zero also turns off the history rewrite in mergeData.
     */
    public int getSearchType() {
        int type = 0;
        switch (searchType) {
            case SearchSugView.SEARCH_TYPE_START:
            case SearchSugView.SEARCH_TYPE_ESTIMATE_START:
                type = 1;
                break;
            case SearchSugView.SEARCH_TYPE_END:
            case SearchSugView.SEARCH_TYPE_ESTIMATE_END:
                type = 2;
                break;
            default:
                break;
        }

        return type;
    }

    /**
     * Returns a city name, not an id. In real-time mode it is the current city. Otherwise the
     * order city id, replaced by a non-empty cityId, is looked up in the taxi or car city list by
     * business. It returns null when the lookup fails or the business is not listed.
     */
    private String getSearchedCity() {
        if (isRealTime) {
            return LocationHelper.getCurrentCity();
        }
        String id = LocationHelper.getOrderCityId();

        if (!TextUtil.isEmpty(getCityId())) {
            id = getCityId();
        }
        City tmpCity = null;
        if (OrderHelper.getBusiness() == Business.Taxi) {
            tmpCity = CityListHelper.getTaxiCityById(id);
        } else if (OrderHelper.getBusiness() == Business.Car
                || OrderHelper.getBusiness() == Business.Flier) {
            tmpCity = CityListHelper.getCarCityById(id);
        } else if (OrderHelper.getBusiness() == Business.Beatles) {
            tmpCity = CityListHelper.getCarCityById(id);
        }
        return tmpCity != null ? tmpCity.name : null;
    }

    /**
     * Handles a reply whose keyword was empty; true tells the caller to stop. For the newest
     * request, a flag set by the clear button is consumed without a redraw, since onClear already
     * did it; otherwise the pre-typing list is restored. An older empty-keyword reply returns
     * false and gets normal handling.
     */
    private boolean isEmpityShow(String keyword, int requestCount) {
        if (TextUtil.isEmpty(keyword) && count == requestCount) {
            if (isClear) {
                isClear = false;
            } else {
                doEmpityShow();
            }

            return true;
        }

        return false;
    }

    /**
     * Restores the state shown before typing: the shortcut header comes back only outside setting
     * mode and in real-time mode, error texts are hidden, and sugList is refilled from locList.
     */
    private void doEmpityShow() {

        if (!isHomeComm && !isCompanyComm && isRealTime) {
            showCommAddr();
        }

        hideView(resend);
        hideView(fail);
        LogUtil.d("SearchLocList=" + locList);
        if (locList != null) {
            sugList.clear();
            sugList.addAll(locList);
            onDataChange();
        }
    }

    /**
     * Re-adds the header only if it was removed: the adapter is detached, the header added, and a
     * new adapter built around the same sugList; if the header is present, the existing adapter is
     * simply set again.
     */
    private void showCommAddr() {
        TraceDebugLog.debugLog("---SearchSugView showCommAddr headercnt:" + sugListView.getHeaderViewsCount());
        if (sugListView.getHeaderViewsCount() == 0) {
            sugListView.setAdapter(null);
            sugListView.addHeaderView(commAddr);
            sugAdapter = new DepartureSearchAdapter(sugList, getContext());
        }
        sugListView.setAdapter(sugAdapter);
    }

    /**
     * Chooses the city like getSearchedCity but passes an id: the current or order city id,
     * replaced by a non-empty cityId.
     */
    private void preShowRecommend() {
        String cityId;
        if (isRealTime) {
            cityId = Utils.getCurrentCityId();
        } else {
            cityId = LocationHelper.getOrderCityId();
        }

        if (!TextUtil.isEmpty(getCityId())) {
            cityId = getCityId();
        }
        CommonRequest.getAddrRecommend(isRealTime, cityId, isStartPoint(),
                new ResponseListener<PoiList>() {
                    @Override
                    public void onSuccess(PoiList data) {
                        onRecommend(data);
                    }

                    @Override
                    public void onFinish(PoiList object) {
                        // The loading dialog is removed in onFinish, whether or not onSuccess ran.
                        super.onFinish(object);
                        DialogHelper.removeLoadingDialog();
                    }
                });
    }

    /**
     * Null or empty recommendations leave in place the history list that preShowHistory already
     * showed.
     */
    private void onRecommend(PoiList pois) {
        if (pois == null || pois.isEmpty()) {
            return;
        }

        searchid = pois.getSearchId();

        pois.setCity(getSearchedCity());

        mergeData(pois.getList());

        onDataChange();
    }

    /**
     * Merges recommendations with the type-0 history of the searched city. A recommendation
     * matching the first history entry by display name and address is dropped; one matching a
     * later entry removes that entry instead. Example: history [H0,H1,H2] and recommendations
     * [R1,R2], where R2 matches H0, give [H0,R1,H1,H2]. With Constant.isCloseInput the history is
     * left out.
     */
    private void mergeData(ArrayList<Address> recomms) {

        if (recomms.size() == 0) {// 如果没有推荐则使用历史记录即可
            return;
        }

        ArrayList<Address> hisAddrs = HistoryPoiDBHelper.select(getSearchedCity(), 0);
        ArrayList<Address> newAddrs = new ArrayList<Address>(recomms);

        for (Address recomm : recomms) {

            for (int i = 0; i < hisAddrs.size(); i++) {
                Address addr = hisAddrs.get(i);

                if (recomm.getDisplayName().equals(addr.getDisplayName())
                        && recomm.getAddress().equals(addr.getAddress())) {

                    if (i != 0) {
                        hisAddrs.remove(addr);
                    } else {
                        newAddrs.remove(recomm);
                    }
                }
            }
        }
        sugList.clear();

        if (!Constant.isCloseInput) {
            sugList.addAll(hisAddrs);
        }
        // With zero or one history row the recommendations simply follow; otherwise they go in at
        // index 1, keeping the first history entry on top.
        if (sugList.size() > 1) {
            sugList.addAll(1, newAddrs);
        } else {
            sugList.addAll(newAddrs);
        }

        // locList keeps this merged list, so clearing the input later restores it.
        locList.clear();
        locList.addAll(sugList);

        // For start and end modes, the stored entries of that type are replaced by the
        // recommendations left after the merge.
        if (getSearchType() != 0) {
            HistoryPoiDBHelper.deleteByType(getSearchType());
            HistoryPoiDBHelper.insertAll(newAddrs, getSearchType());
        }
    }

    /**
     * Shows the stored history for the searched city and mode before recommendations arrive. With
     * Constant.isCloseInput both lists are emptied instead, and an empty history leaves the list
     * untouched.
     */
    private void preShowHistory() {
        sugList.clear();
        if (Constant.isCloseInput) {
            locList.clear();
            onDataChange();
        } else {
            ArrayList<Address> hAddrs = HistoryPoiDBHelper.select(getSearchedCity(),
                    getSearchType());
            if (!CollectionUtil.isEmpty(hAddrs)) {
                sugList.addAll(hAddrs);
                locList.addAll(hAddrs);
                onDataChange();
            }
        }
    }

    /**
     * Bumping count gives this request its number, and the listener captures the keyword and
     * number to spot late replies. An empty o_cityName falls back to getSearchedCity. Example:
     * typing "a" then "ab" makes requests 1 and 2. When reply 1 arrives count is 2, so its
     * suggestions are not put in the list, and the spinner stays up until reply 2 finishes.
     */
    private void getPoiSug(final String sug, String o_cityName) {
        showView(loading);
        count++;

        String city = o_cityName;
        if (TextUtils.isEmpty(o_cityName)) {
            city = getSearchedCity();
        }

        CommonRequest.getPoiSuggestion(sug, city, isStartPoint(), new ResponseListener<PoiList>() {
            private String keyword = sug;
            private int cou = count;// 用于判断是否同一关键字请求

            @Override
            public void onSuccess(PoiList info) {
                hideView(resend);
                onGetPoiSug(info, keyword, cou);
            }

            @Override
            public void onFail(PoiList info) {
                onPoiSugFail(info.errmsg, keyword, cou);
            }

            @Override
            public void onError(PoiList info) {
                onPoiSugFail(info.errmsg, keyword, cou);
            }

            @Override
            public void onFinish(PoiList object) {
                super.onFinish(object);
                // Only the newest request hides the spinner and shows the list that onInputChange
                // hid.
                if (count == cou) {
                    hideView(loading);
                    showView(sugListView);
                }
            }

        });
    }

    /**
     * For the newest request only, this clears the list and puts the error message plus a suffix
     * on the retry view, which is shown only while the input is non-empty.
     */
    private void onPoiSugFail(String errmsg, String keyword, int requestCount) {

        if (isEmpityShow(keyword, requestCount)) {
            return;
        }

        if (count == requestCount) {
            hideView(fail);
            sugList.clear();
            onDataChange();
            resend.setText(errmsg + ResourcesHelper.getString(R.string.search_no_result_target));
            if (!TextUtil.isEmpty(title.getInput())) {
                showView(resend);
            }
        }
    }

    /**
     * Empty results clear the list at once; for the newest request the no-result text appears, and
     * for Taxi also the custom row quoting the typed input. Non-empty results get the keyword
     * stamped and replace the list only if still newest.
     */
    private void onGetPoiSug(PoiList pois, String keyword, int requestCount) {
        if (isEmpityShow(keyword, requestCount)) {
            return;
        }

        if (pois == null || pois.getList() == null || pois.getList().size() == 0) {

            sugList.clear();
            onDataChange();
            if (count == requestCount) {
                showView(fail);
                if (OrderHelper.getBusiness() == Business.Taxi) {
                    showView(custom);

                    TextView name = (TextView) view.findViewById(R.id.txt_search_comstom_name);

                    name.setText("“" + title.getInput() + "”");
                }
            }
        } else {

            hideView(fail);

            if (!pois.isEmpty()) {
                pois.setKeyword(keyword);
            }

            if (count == requestCount) {
                searchid = pois.getSearchId();
                sugList.clear();
                sugList.addAll(pois.getList());

                onDataChange();
            }
        }
    }

    /**
     * Reply to an explicit search. The list is cleared first: a null reply leaves it empty, an
     * empty one offers the custom row, and otherwise the results fill the list and set searchid.
     */
    private void onSearchSuccess(PoiList pois) {
        sugList.clear();
        onDataChange();
        if (pois == null) {
            return;
        }
        if (pois.getList() == null || pois.getList().size() == 0) {
            showView(custom);
            TextView name = (TextView) view.findViewById(R.id.txt_search_comstom_name);
            name.setText("“" + title.getInput() + "”");
        } else {
            searchid = pois.getSearchId();
            sugList.addAll(pois.getList());
            onDataChange();
        }
    }

    /**
     * Shows a network error toast only when offline, and always offers the typed text as a custom
     * address.
     */
    private void onSearchFail(PoiList pois) {
        onDataChange();
        if (!Utils.isNetworkConnected()) {
            ToastHelper.showLongError(R.string.search_fail_network_fail);
        }
        showView(custom);
        TextView name = (TextView) view.findViewById(R.id.txt_search_comstom_name);
        name.setText("“" + title.getInput() + "”");
    }

    /**
     * Does nothing once isStop is set. With a header present the adapter is set again rather than
     * notified; without one a notify is enough.
     */
    private void onDataChange() {
        if (sugAdapter != null && !isStop) {
            if (sugListView.getHeaderViewsCount() > 0) {
                sugListView.setAdapter(sugAdapter);
            } else {
                sugAdapter.notifyDataSetChanged();
            }
        }
    }

    private void hideView(View view) {
        view.setVisibility(GONE);
    }

    private void showView(View view) {
        view.setVisibility(VISIBLE);
    }

    private void hideCommAddr() {
        sugListView.removeHeaderView(commAddr);
    }

    /**
     * Acts only in setting mode; each flag on its own saves the address with that type and submits
     * it.
     */
    private void setCommAddr(Address addr) {
        // 设置为家庭和公司地址
        if (isHomeComm) {
            addr.setType(Address.TYPE_HOME);
            LocationHelper.setHomeAddress(addr);
            commitHomeAddressAsync(addr);
        }
        if (isCompanyComm) {
            addr.setType(Address.TYPE_COMPANY);
            LocationHelper.setCompanyAddress(addr);
            commitCompanyAddressAsync(addr);
        }
    }

    /**
     * Only Car, Flier and Taxi have an order to update; other businesses, or a missing order,
     * leave things unchanged.
     */
    private void setOrderAddress(Address addr, boolean isStart) {

        switch (OrderHelper.getBusiness()) {
            case Car:
            case Flier:
                CarOrder carOrder = (CarOrder) OrderHelper
                        .getSendableByBusiness(OrderHelper.getBusiness());
                if (carOrder != null) {
                    if (isStart) {
                        carOrder.setStartPlace(addr);
                    } else {
                        carOrder.setEndPlace(addr);
                    }
                }
                break;
            case Taxi:
                TaxiOrder order = (TaxiOrder) OrderHelper.getSendableByBusiness(Business.Taxi);
                if (order != null) {
                    if (isStart) {
                        order.setStartPlace(addr);
                    } else {
                        order.setEndPlace(addr);
                    }
                }
                break;
        }
    }

    private AdapterView.OnItemClickListener sugItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // 返回个数是从1开始算的
            index = position + 1;

            // 推荐过来的数据包含了headerview
            int headIndex = sugListView.getHeaderViewsCount();
            // Positions below the header count belong to header rows, so no address is picked.
            if (position < headIndex) {
                return;
            }
            // Example: with the shortcut header shown, position 3 picks sugList item 2 and records
            // index 4.
            Address address = sugList.get(position - headIndex);

            // Stored as type 0, the same type that mergeData reads when merging.
            HistoryPoiDBHelper.insert(address, 0);

            // 上传地址
            upLoadAddressSug(address);

            // 修改后处理
            onModify(address);
        }
    };

    private DepartSearchTitle.DepartSearchListener searchViewListener = new DepartSearchTitle.DepartSearchListener() {
        public void onBack() {
            back();
        }

        public void onStartInput() {
            // Starting to type removes the shortcut header unless the user is choosing a home or
            // company address.
            if (!isHomeComm && !isCompanyComm) {
                hideCommAddr();
            }
            title.showInputMethod();
        }

        public void onClear() {
            // isClear makes the next empty-keyword reply skip its redraw, since doEmpityShow runs
            // right here.
            isClear = true;
            hideView(resend);
            hideView(fail);
            hideView(custom);
            doEmpityShow();
        }

        public void onInputChange(String text) {
            // The list stays hidden until the newest suggestion request finishes.
            hideView(custom);
            hideView(sugListView);
            getPoiSug(text, cityName);
        }

        @Override
        public void onSearch(final String input) {
            // Explicit searches carry no request number, so each reply is applied as it arrives.
            CommonRequest.searchPoi(input, getSearchedCity(), isStartPoint(),
                    new ResponseListener<PoiList>() {
                        String key = input;

                        @Override
                        public void onSuccess(PoiList data) {
                            data.setKeyword(key);
                            onSearchSuccess(data);
                        }

                        @Override
                        public void onFail(PoiList data) {
                            onSearchFail(data);
                        }

                        @Override
                        public void onError(PoiList data) {
                            onSearchFail(data);
                        }

                        @Override
                        public void onFinish(PoiList data) {
                        }

                    });
        }

        @Override
        public void onConfirm() {
            // Confirming the input takes it as a custom address, the same as tapping the custom
            // row.
            setCustomAddress();
        }

        public void onShow() {
        }
    };

    private OnClickListener customListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            setCustomAddress();
        }
    };

    /**
     * Builds an address from the raw input with an empty street address and the custom flag,
     * stores it as history type 0, logs it, then routes it like a picked row.
     */
    private void setCustomAddress() {
        Address address = new Address();
        if (isRealTime) {
            address.setCity(LocationHelper.getCurrentCity());
        } else {
            address.setCity(LocationHelper.getOrderCity());
        }
        address.setName(title.getInput());
        address.setAddress("");
        address.setCustom(true);

        HistoryPoiDBHelper.insert(address, 0);
        upLoadAddressGeo(address);

        onModify(address);
    }

    private CommonAddrView.CommonAddrListener commListener = new CommonAddrView.CommonAddrListener() {

        @Override
        public void onOther() {
            // NOOP
        }

        @Override
        public void onHome() {
            // Without login the screen closes. With a saved home the address is used at once;
            // otherwise setting mode starts, so the next pick becomes home.
            if (!UserHelper.checkLogin()) {
                back();
                return;
            }

            if (!UserHelper.hasHomeAddress()) {
                isHomeComm = true;
                showSetCommView();
            } else {
                onModify(UserHelper.getHomeAddress());
            }
        }

        @Override
        public void onCompany() {
            // Same flow as onHome, for the company address.
            if (!UserHelper.checkLogin()) {
                back();
                return;
            }

            if (!UserHelper.hasCompanyAddress()) {
                isCompanyComm = true;
                showSetCommView();
            } else {
                onModify(UserHelper.getCompanyAddress());
            }
        }
    };

    /**
     * Scrolls to row 1 and removes the header, then retitles the custom row and the input hint for
     * the home or company address being set.
     */
    private void showSetCommView() {
        sugListView.setSelection(1);
        hideCommAddr();

        int hintId = R.string.addr_home_tips;
        int searchId = R.string.search_home;

        if (isCompanyComm) {
            hintId = R.string.addr_company_tips;
            searchId = R.string.search_company;
        }
        setSearchResultState();
        target.setText(TextUtil.getString(R.string.search_target, searchId));

        title.setInputHint(hintId);
        title.showInputMethod();
    }

    public void setListener(AddressListener listener) {
        mListener = listener;
    }

    /**
     * The context must be an Activity. isStop is set first so that replies arriving during finish
     * leave the list alone.
     */
    public void back() {
        isStop = true;
        ((Activity) getContext()).finish();
        ((Activity) getContext()).overridePendingTransition(R.anim.slide_back_in,
                R.anim.slide_back_out);
    }

    /**
     * Runs on the UI thread after 500 ms. The city id comes from the current city's short name.
     * When Utils returns -1 the taxi city list is searched by name, and if that also fails -1 is
     * sent. The name comes from resources, the nickname and detail from Preferences, and the uid,
     * coordinates and cotype from addr.
     */
    public void commitHomeAddressAsync(final Address addr) {

        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String name = ResourcesHelper.getString(R.string.addr_home_home);
                String nickname = Preferences.getInstance().getHomeName();
                String moreName = addr.uid;
                String city = LocationHelper.getCurrentCity();
                city = Utils.getSimpleCityName(city);
                int cityId = Utils.getCityId(city);
                if (cityId == -1) {
                    City tmpCity = CityListHelper.getCityByName(Business.Taxi, city);
                    if (tmpCity != null) {
                        LogUtil.d("---------------city id db:" + tmpCity.cityID + " city:"
                                + tmpCity.name);
                        cityId = tmpCity.cityID;
                    }
                }
                String detail = Preferences.getInstance().getHomeAddr();
                commitAddr(name, nickname, cityId, moreName, detail, addr.lng, addr.lat,
                        addr.cotype);
            }
        }, 500);
    }

    /**
     * Same steps as commitHomeAddressAsync, using the company name, nickname and detail.
     */
    public void commitCompanyAddressAsync(final Address addr) {
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String name = ResourcesHelper.getString(R.string.addr_company_company);
                String nickname = Preferences.getInstance().getCompanyName();
                String moreName = addr.uid;
                String city = LocationHelper.getCurrentCity();
                city = Utils.getSimpleCityName(city);
                int cityId = Utils.getCityId(city);
                if (cityId == -1) {
                    City tmpCity = CityListHelper.getCityByName(Business.Taxi, city);
                    if (tmpCity != null) {
                        LogUtil.d("---------------city id db:" + tmpCity.cityID + " city:"
                                + tmpCity.name);
                        cityId = tmpCity.cityID;
                    }
                }
                String detail = Preferences.getInstance().getCompanyAddr();
                commitAddr(name, nickname, cityId, moreName, detail, addr.lng, addr.lat,
                        addr.cotype);
            }
        }, 500);
    }

    /**
     * The null listener means the server's reply is not handled here.
     */
    private void commitAddr(String name, String nickname, int cityId, String moreName,
            String detail, String lng, String lat, int cotype) {

        CommonRequest.editCommenAddress(name, nickname, cityId, moreName, detail, lng, lat, cotype,
                null);
    }

    /**
     * These setters feed preShowData and the request methods, so they should be called before
     * preShowData.
     */
    public void setSearchType(int type) {
        searchType = type;
    }

    public void setCityId(String id) {
        cityId = id;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityName(String name) {
        cityName = name;
    }

    public String getCityName() {
        return cityName;
    }

    public void setIsRealtime(boolean flag) {
        isRealTime = flag;
    }

    /**
     * Loads the first list for the configured mode: history first, then recommendations. Start and
     * end modes hide the shortcut header only when not real-time. Home and company modes always
     * hide it and drop the loading dialog at once. An unknown mode loads nothing and passes 0 as
     * both hint and target ids.
     */
    public void preShowData() {
        int hintId = 0;
        int searchId = 0;
        switch (searchType) {
            case SEARCH_TYPE_START:
            case SEARCH_TYPE_BTS_START:
                hintId = R.string.set_where_to_from;
                searchId = R.string.search_start;
                if (!isRealTime) {
                    hideCommAddr();
                }
                preShowHistory();
                preShowRecommend();
                break;
            case SEARCH_TYPE_END:
            case SEARCH_TYPE_BTS_END:
                hintId = R.string.set_where_to_go;
                searchId = R.string.search_end;
                if (!isRealTime) {
                    hideCommAddr();
                }
                preShowHistory();
                preShowRecommend();
                break;
            case SEARCH_TYPE_HOME:
                hintId = R.string.addr_home_tips;
                searchId = R.string.search_home;
                DialogHelper.removeLoadingDialog();
                hideCommAddr();
                preShowHistory();
                preShowRecommend();
                break;
            case SEARCH_TYPE_COMPANY:
                hintId = R.string.addr_company_tips;
                searchId = R.string.search_company;
                DialogHelper.removeLoadingDialog();
                hideCommAddr();
                preShowHistory();
                preShowRecommend();
                break;
            default:
                break;
        }

        setSearchResultState();
        target.setText(TextUtil.getString(R.string.search_target, searchId));

        title.setInputHint(hintId);
    }

    /**
     * Logs a custom address with the typed keyword; it is given type 2 before logging and carries
     * an empty search id.
     */
    private void upLoadAddressGeo(Address addr) {
        String keyword = title.getInput();
        addr.setKeyword(keyword);
        addr.setType(2);
        TaxiRequest.logAddress(addr, keyword, isRealTime, isStartPoint(), false, index,
                addr.isCustom(), "");

    }

    // 上传推荐地址
    private void upLoadAddressSug(Address addr) {

        // Unlike the custom case, the row keeps its own type and is logged with the search id of
        // the list it came from.
        String keyword = title.getInput();
        addr.setKeyword(keyword);
        TaxiRequest.logSelectedAddress(addr, keyword, isRealTime, isStartPoint(), false, index,
                searchid);

    }

    /**
     * True while in home or company setting mode.
     */
    public boolean shouldBack() {
        return isHomeComm | isCompanyComm;
    }

    /**
     * Leaves setting mode and clears the input; the shortcut header is not re-added here.
     */
    public void showNormal() {
        isHomeComm = false;
        isCompanyComm = false;
        title.clearInput();
    }
}
