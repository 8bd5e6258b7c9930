/*
 * Lets the user pick a departure point in three ways: from a map with a fixed pin, from a list of
 * addresses near the pin, or from a search bar whose text fetches suggestions. Dragging the map
 * disables the list. When the drag ends, the pin shakes and the list reloads for the new centre if
 * it moved far enough. A chosen nearby entry, suggestion or typed custom name is stored through
 * DepartureHelper and LocationHelper and logged, then the activity returns RESULT_OK through
 * back(). The shared counter count makes sure only the newest suggestion request updates the
 * screen, and index carries the clicked position into the logs.
 */
package com.didi.frame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.common.base.BaseActivity;
import com.didi.common.base.BaseApplication;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DriversHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.Address;
import com.didi.common.model.AddressList;
import com.didi.common.model.PoiList;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.SoSoMapView;
import com.didi.common.util.Constant;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceNetLog;
import com.didi.common.util.Utils;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.departure.DepartSearchTitle;
import com.didi.frame.departure.DepartureHelper;
import com.didi.frame.departure.DepartureMap;
import com.didi.frame.departure.DepartureResultAdapter;
import com.didi.frame.departure.DepartureSearchAdapter;
import com.didi.map.MapController;
import com.didi.map.MapDragListener;
import com.didi.soso.location.LocationController;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class DepartureActivity extends BaseActivity {

    /**
     * Search bar. Its getInput text feeds suggestion requests, the custom address name and every
     * address log call.
     */
    private DepartSearchTitle search;

    /**
     * Incremented once per suggestion request. A response replaces the suggestion contents only
     * when the requestCount it captured still equals count. Example: typing "a" then "ab" sends
     * requests 1 and 2, so if the answer to 1 arrives last, 1 != 2 and its results are not
     * applied.
     */
    private int count;

    private DepartureSearchAdapter sugAdapter;

    /**
     * Backs sugAdapter. It holds either suggestions or full search results, and it is cleared or
     * refilled by the response handlers.
     */
    private ArrayList<Address> sugList;

    private DepartureResultAdapter adapter;

    /**
     * Backs adapter. When locToAddress returns an address, it goes first, followed by the server's
     * list, and entry 0 is marked selected.
     */
    private ArrayList<Address> addrList;

    /**
     * Pin position the nearby list was last loaded or adjusted for; animation measures the next
     * pin move from it.
     */
    private LatLng latlng;

    private ListView sugListView;

    private ListView listView;

    private TextView fail;

    private TextView resend;

    private RelativeLayout loading;

    private RelativeLayout loadFail;

    private SoSoMapView mapView;

    /**
     * Device location captured in initFirstData; setDeparture compares the chosen address's
     * coordinates against it.
     */
    private LatLng myLatLng;

    /**
     * Clicked position sent with analytics and address logs; suggestion clicks store it one-based,
     * nearby clicks zero-based.
     */
    private int index;

    /**
     * Search id of the last applied suggestion or search response, sent along when a suggestion is
     * selected.
     */
    private String searchid;

    /**
     * Nearby entry last clicked; the delayed runnable in itemListener reads this field when it
     * runs, not a copy.
     */
    private Address addr;
    private RelativeLayout sugloading;

    private Address mLastDepartureAddress;
    private ImageView departicon;
    private ImageView location;
    private Animation shakeAnim;
    private LinearLayout custom;
    /**
     * Runs after the camera recentres on the device location, and goes through animation so the
     * list may reload.
     */
    private TencentMap.CancelableCallback callBack;
    /**
     * Runs after the camera centres on a tapped nearby entry, and only shakes the pin without
     * touching the list.
     */
    private TencentMap.CancelableCallback backWithNone;
    private OnItemClickListener sugItemListener;
    private OnItemClickListener itemListener;
    private OnClickListener customListener;
    private DepartSearchTitle.DepartSearchListener searchViewListener = new DepartSearchTitle.DepartSearchListener() {
        @Override
        public void onStartInput() {

        }

        @Override
        public void onShow() {
            // Entering search mode hides the map and nearby list, shows the suggestion list and
            // opens the keyboard.
            hideView(mapView);
            hideView(listView);
            showView(sugListView);
            search.showInputMethod();
        }

        @Override
        public void onInputChange(String sug) {
            // Every text change fires a request, even for empty text; empityShow then discards
            // that response and clears the list if it is the newest.
            hideView(custom);
            if (TextUtil.isEmpty(sug)) {
                hideView(sugloading);
            }
            getPoiSug(sug);
        }

        @Override
        public void onBack() {
            // Same exit as the back key: RESULT_OK with extra departure=1 and no address stored.
            onInputEmptyBack();
        }

        @Override
        public void onClear() {

        }

        @Override
        public void onSearch(final String search) {
            // A full search whose results are appended by onSearchSuccess; key keeps the text that
            // was searched so the result list is tagged with it.
            CommonRequest.searchPoi(search, LocationHelper.getCurrentCity(), true, new ResponseListener<PoiList>() {
                private String key = search;

                @Override
                public void onError(PoiList list) {
                    onSearchFail(list);
                }

                @Override
                public void onFail(PoiList list) {
                    onSearchFail(list);
                }

                @Override
                public void onFinish(PoiList list) {

                }

                @Override
                public void onSuccess(PoiList list) {
                    list.setKeyword(key);
                    onSearchSuccess(list);
                }

            });
        }

        @Override
        public void onConfirm() {
            setCustomAddress();
        }
    };

    /**
     * The listeners are built here so that the init methods run from onCreate can attach them to
     * views.
     */
    public DepartureActivity() {
        callBack = new TencentMap.CancelableCallback() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                // The camera has reached the device location; animation compares it with latlng to
                // decide on a reload.
                animation(LocationController.getInstance().getLatLng());
            }

        };
        backWithNone = new TencentMap.CancelableCallback() {

            @Override
            public void onCancel() {

            }

            @Override
            public void onFinish() {
                // A fresh Animation is loaded instead of the shared shakeAnim, so the listener
                // that animation() put on shakeAnim does not fire and the list is not reloaded.
                Animation shakeAnim = AnimationUtils.loadAnimation(DepartureActivity.this, R.anim.shake);
                departicon.startAnimation(shakeAnim);
            }

        };
        sugItemListener = new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One-based for suggestions: tapping the third row (position 2) logs index 3.
                index = position + 1;
                // Positions at or past the end of sugList are ignored.
                if (position >= sugList.size())
                    return;
                Address addr = sugList.get(position);
                // srctag records where the address came from for the logs; nearby entries use
                // "near_default" and custom ones "input".
                addr.srctag = "sug";
                upLoadAddressSug(addr);
                addTraceLog();
                setDeparture(addr);
                ToastHelper.showShortCompleted(R.string.set_success_toast);
            }

        };
        itemListener = new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                index = position;
                // Every entry is deselected before the bounds check, so only the clicked row ends
                // up selected after the adapter refresh.
                for (Address address : addrList) {
                    address.setSelect(false);
                }
                if (position >= addrList.size())
                    return;
                addr = addrList.get(position);
                addr.srctag = "near_default";
                addr.setSelect(true);
                adapter.notifyDataSetChanged();

                // Centres the map north-up on the chosen entry; backWithNone shakes the pin when
                // the move finishes.
                DepartureMap.setMapNorth(addr.getLatLng(), backWithNone);
                ToastHelper.showShortCompleted(R.string.set_success_toast);
                upLoadAddressGeo(addr);
                addTraceLog();
                // setDeparture finishes the activity, so it runs 2000 ms after the map move
                // starts. Because it reads the field addr, a second tap within that time makes
                // both pending runs use the newer entry.
                UiThreadHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        LogUtil.d("addrGet=" + addr.getAddress());
                        setDeparture(addr);
                    }

                }, 2000);
            }

        };
        customListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                setCustomAddress();
            }

        };
    }

    /**
     * Sends an analytics event carrying index, labelled taxi_depart_list for the Taxi business and
     * car_depart_list otherwise.
     */
    private void addTraceLog() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("depart_list_index", index);
        if (OrderHelper.getBusiness() == Business.Taxi) {
            TCAgent.onEvent(BaseApplication.getAppContext(), "depart_list", "taxi_depart_list", params);
        } else {
            TCAgent.onEvent(BaseApplication.getAppContext(), "depart_list", "car_depart_list", params);
        }

    }

    /**
     * Plays the shake on the pin, and its end listener decides whether to reload the list for
     * target.
     */
    private void animation(final LatLng target) {
        shakeAnim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // With a prior position, a pin moved 30 (as MapController.lineDistance measures) keeps
            // the list, while 80 requests a new one; a null latlng always reloads. latlng then
            // becomes target in both cases, so the next move is measured from here.
            @Override
            public void onAnimationEnd(Animation animation) {
                // reload the nearby list only when the pin moved far enough
                if (latlng == null || MapController.lineDistance(latlng, target) > 50) {
                    getAddressList(target.latitude, target.longitude);
                } else {
                    if (addrList != null && addrList.size() > 0) {
                        // Re-enables the list, which onDown disabled while the map was being
                        // dragged.
                        enableListClick(listView);
                        // When the list is kept, its first entry gets the pin's coordinates while
                        // its name stays unchanged.
                        addrList.get(0).lat = target.latitude + "";
                        addrList.get(0).lng = target.longitude + "";
                    }
                }
                latlng = target;
            }
        });
        departicon.startAnimation(shakeAnim);
    }

    /**
     * All exits go through here: the map view is stopped and destroyed, then the activity finishes
     * with the slide-back transition.
     */
    private void back() {
        mapView.onStop();
        mapView.onDestroy();
        finish();
        overridePendingTransition(R.anim.slide_back_in, R.anim.slide_back_out);
    }

    private void disableListClick(ListView list) {
        if (list != null) {
            list.setEnabled(false);
        }
    }

    /**
     * Returns true after clearing the suggestions and hiding both error views when the response is
     * for empty text and is the newest. Example: text erased to "", request 5 answers while count
     * is 5, so the list empties and the caller stops.
     */
    private boolean empityShow(String keyword, int requestCount) {
        if (TextUtil.isEmpty(keyword) && count == requestCount) {
            hideView(resend);
            hideView(fail);
            sugList.clear();
            onDataChange();
            return true;
        }
        return false;
    }

    private void enableListClick(View list) {
        if (list != null) {
            list.setEnabled(true);
        }
    }

    /**
     * Reloads nearby addresses for bare coordinates, with no name or detail. The adapter is
     * notified right away, so the cleared list is shown while the request runs. Both onFinish and
     * onUpdateAddressList hide the spinner.
     */
    private void getAddressList(double lat, double lng) {
        addrList.clear();
        showView(loading);
        hideView(listView);
        hideView(loadFail);
        CommonRequest.getDepartureAddress(lat + "", lng + "", null, null, new ResponseListener<AddressList>() {

            @Override
            public void onError(AddressList list) {
                super.onError(list);
                showView(loadFail);
            }

            @Override
            public void onFail(AddressList list) {
                super.onFail(list);
                showView(loadFail);
            }

            @Override
            public void onFinish(AddressList list) {
                super.onFinish(list);
                hideView(loading);
            }

            @Override
            public void onSuccess(AddressList list) {
                onUpdateAddressList(list);
                enableListClick(listView);
                super.onSuccess(list);
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Variant used for the first load that passes the starting point's name and detail. Unlike the
     * other overload, it leaves loadFail as it was before the request.
     */
    private void getAddressList(double lat, double lng, String poiname, String poiaddr) {
        addrList.clear();
        showView(loading);
        hideView(listView);
        CommonRequest.getDepartureAddress(lat + "", lng + "", poiname, poiaddr, new ResponseListener<AddressList>() {

            @Override
            public void onError(AddressList list) {
                super.onError(list);
                showView(loadFail);
            }

            @Override
            public void onFail(AddressList list) {
                super.onFail(list);
                showView(loadFail);
            }

            @Override
            public void onFinish(AddressList list) {
                super.onFinish(list);
                hideView(loading);
            }

            @Override
            public void onSuccess(AddressList list) {
                onUpdateAddressList(list);
                enableListClick(listView);
                super.onSuccess(list);
            }
        });
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the spinner in place of the list, then bumps count so that older responses become
     * stale.
     */
    private void getPoiSug(String sug) {
        hideView(sugListView);
        showView(sugloading);
        ++count;
        CommonRequest.getPoiSuggestion(sug, LocationHelper.getCurrentCity(), true, new ResponseListener<PoiList>() {
            private String keyword;
            private int requestCount;

            {
                keyword = sug;
                requestCount = count;
            }

            @Override
            public void onError(PoiList list) {
                onPoiSugFail(list.errmsg, keyword, requestCount);
            }

            @Override
            public void onFail(PoiList list) {
                onPoiSugFail(list.errmsg, keyword, requestCount);
            }

            @Override
            public void onSuccess(PoiList list) {
                hideView(resend);
                onGetPoiSug(list, keyword, requestCount);
            }

            // Whatever the outcome, the spinner is hidden and the suggestion list shown again.
            @Override
            public void onFinish(PoiList list) {
                super.onFinish(list);
                hideView(sugloading);
                showView(sugListView);
            }
        });
    }

    /**
     * GONE removes the view from layout. The view must already be found, since all the init
     * methods run in onCreate.
     */
    private void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Must run before initFirstData, which fills addrList through the adapter created here.
     */
    private void initAddressList() {
        loading = (RelativeLayout) findViewById(R.id.loading_layout);
        loadFail = (RelativeLayout) findViewById(R.id.load_failed_layout);
        listView = (ListView) findViewById(R.id.search_result_list_view);
        listView.setVisibility(View.VISIBLE);
        addrList = new ArrayList<Address>();
        adapter = new DepartureResultAdapter(addrList);
        listView.setAdapter(adapter);
        listView.setClickable(true);
        listView.setOnItemClickListener(itemListener);
    }

    private void initException() {
        resend = (TextView) findViewById(R.id.sug_resend_tv);
        // Retry resends the suggestion request for the current input text.
        resend.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getPoiSug(search.getInput());
            }

        });
        fail = (TextView) findViewById(R.id.sug_fail_tv);
    }

    /**
     * The starting point is the saved departure with its name and detail when isUseDepart is set.
     * Otherwise it is the device location, with the current address title and detail only when
     * isOnlyUpdateName is set. With no position, no request is sent and the list stays empty.
     */
    private void initFirstData() {
        String poiname = null;
        String poiaddr = null;
        myLatLng = LocationController.getInstance().getLatLng();
        if (DepartureHelper.isUseDepart()) {
            latlng = DepartureHelper.getLatLng();
            poiname = DepartureHelper.getDepartName();
            poiaddr = DepartureHelper.getDepartAddressDetail();
        } else {
            latlng = LocationController.getInstance().getLatLng();
            if (DepartureHelper.isOnlyUpdateName()) {
                poiname = LocationHelper.getCurrentAddressTitle();
                poiaddr = LocationHelper.getCurrentAddressDetail();
            }
        }
        DepartureHelper.setLastLatLng(latlng);
        if (latlng != null) {
            getAddressList(latlng.latitude, latlng.longitude, poiname, poiaddr);
        }
    }

    private void initLoading() {
        sugloading = (RelativeLayout) findViewById(R.id.search_load_layout);
        hideView(sugloading);
    }

    /**
     * Centres the map on the saved departure or the device location. The drag listener disables
     * the list on onDown, runs animation at the new centre on onUp, and re-enables the list on
     * onRefresh.
     */
    private void initMapView() {
        mapView = (SoSoMapView) findViewById(R.id.departure_map_view);
        DepartureMap.setMap(mapView.getMap());
        if (DepartureHelper.isUseDepart()) {
            DepartureMap.setMapCenter(DepartureHelper.getLat(), DepartureHelper.getLng());
        }else{
            DepartureMap.setMapCenter(LocationController.getInstance().getLat(), LocationController.getInstance().getLng());
        }
        DepartureMap.setListener(new DepartureMap.DepartureMapListener() {

            @Override
            public void onUp(LatLng loc) {
                LogUtil.d("DepartLatLng=" + loc.latitude + "," + loc.longitude);

                animation(loc);
            }

            @Override
            public void onRefresh() {
                enableListClick(listView);
            }

            @Override
            public void onDown() {
                disableListClick(listView);
            }
        });
    }

    private void initOtherView() {
        // animation() relies on shakeAnim and departicon from here; a drag that ends before this
        // runs would find them null.
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
        location = (ImageView) findViewById(R.id.locatione_icon);
        location.setClickable(true);
        location.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recentres on the device location; callBack then shakes the pin and may reload
                // the list.
                DepartureMap.setMapNorth(LocationController.getInstance().getLatLng(), callBack);
            }
        });
        departicon = (ImageView) findViewById(R.id.departure_icon);
    }

    /**
     * The custom address row stays hidden until a search or suggestion request comes back empty or
     * fails.
     */
    private void initSearchTitle() {
        search = (DepartSearchTitle) findViewById(R.id.departure_search_bar);
        search.setListener(searchViewListener, true);

        custom = (LinearLayout) findViewById(R.id.layout_search_costom_address);
        custom.setOnClickListener(customListener);
        hideView(custom);
    }

    /**
     * Suggestion list starts hidden and is shown by onShow or when a suggestion request finishes.
     */
    private void initSugList() {
        sugListView = (ListView) findViewById(R.id.sug_list_view);
        sugList = new ArrayList<Address>();
        sugAdapter = new DepartureSearchAdapter(sugList, this);
        sugListView.setAdapter(sugAdapter);
        sugListView.setClickable(true);
        sugListView.setOnItemClickListener(sugItemListener);
        hideView(sugListView);
    }

    private void onDataChange() {
        sugAdapter.notifyDataSetChanged();
    }

    /**
     * There are three outcomes. Empty text that is the newest clears the list. An empty result
     * clears the list, and if it is the newest it shows the failure text plus a custom row quoting
     * the input. A non-empty result replaces the list and stores its search id only when it is the
     * newest.
     */
    private void onGetPoiSug(PoiList list, String keyword, int requestCount) {
        if (empityShow(keyword, requestCount)) {
            return;
        }
        if (list == null || list.getList() == null || list.getList().size() == 0) {
            sugList.clear();
            onDataChange();
            if (count == requestCount) {
                showView(fail);
                showView(custom);
                ((TextView) findViewById(R.id.txt_search_comstom_name)).setText("“" + search.getInput() + "”");
                setSearchResultState();
                return;
            }
        } else {
            hideView(fail);
            if (!list.isEmpty()) {
                list.setKeyword(keyword);
            }
            // ignore responses of outdated requests
            if (count == requestCount) {
                searchid = list.getSearchId();
                sugList.clear();
                sugList.addAll(list.getList());
                onDataChange();
                return;
            }

        }
    }

    /**
     * Marks a plain exit with extra departure=1; the selection paths return RESULT_OK with no
     * extras.
     */
    private void onInputEmptyBack() {
        Intent intent = new Intent();
        intent.putExtra("departure", 1);
        setResult(RESULT_OK, intent);
        back();
    }

    /**
     * For the newest request, this clears the suggestions and puts the server message plus a
     * resource string on the retry text. That text is shown only when input is present, so there
     * is something to resend.
     */
    private void onPoiSugFail(String errmsg, String keyword, int requestCount) {
        if (empityShow(keyword, requestCount)) {
            return;
        }
        if (count == requestCount) {
            hideView(fail);
            sugList.clear();
            onDataChange();
            resend.setText(errmsg + ResourcesHelper.getString(R.string.search_no_result_target));
            if (!TextUtil.isEmpty(search.getInput())) {
                showView(resend);
                return;
            }
        }
    }

    /**
     * The network toast appears only when the device is offline; in every failure case the typed
     * text is offered as a custom address.
     */
    private void onSearchFail(PoiList list) {
        onDataChange();
        if (!Utils.isNetworkConnected()) {
            ToastHelper.showLongError(R.string.search_fail_network_fail);
        }
        showView(custom);

        ((TextView) findViewById(R.id.txt_search_comstom_name)).setText("“" + search.getInput() + "”");
    }

    /**
     * Results are appended to sugList without clearing, and an empty result offers the typed text
     * as a custom address.
     */
    private void onSearchSuccess(PoiList list) {
        onDataChange();
        if (list == null) {
            return;
        }
        if (list.getList() == null || list.getList().size() == 0) {
            showView(custom);
            ((TextView) findViewById(R.id.txt_search_comstom_name)).setText("“" + search.getInput() + "”");
        } else {
            searchid = list.getSearchId();
            sugList.addAll(list.getList());
            sugAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The address from locToAddress goes to index 0 ahead of the server list, and the first entry
     * is preselected. A null response, or an empty combined list, shows loadFail.
     */
    private void onUpdateAddressList(AddressList list) {
        addrList.clear();
        hideView(loading);
        showView(listView);
        LogUtil.d("addrList=" + addrList.size());
        if (list == null) {
            showView(loadFail);
        } else {
            Address addr = list.locToAddress();
            LogUtil.d("locAddr=" + addr);
            if (addr != null) {
                addrList.add(0, addr);
            }

            if (!list.isEmpty()) {
                addrList.addAll(list.getList());
            }
            if (addrList.size() > 0) {
                hideView(loadFail);
                addrList.get(0).setSelect(true);
            } else {
                showView(loadFail);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the typed text as the name, with an empty detail, the custom flag and the coordinates
     * DepartureHelper currently holds. It is stored as the current, departure and start address
     * with setOnlyUpdateName(true), then logged, then the activity finishes with RESULT_OK.
     */
    private void setCustomAddress() {
        Address address = new Address();
        address.lat = DepartureHelper.getLatString();
        address.lng = DepartureHelper.getLngString();

        address.setCity(LocationHelper.getCurrentCity());
        address.srctag = "input";
        address.setName(search.getInput());
        address.setAddress("");
        address.setCustom(true);
        LocationHelper.modifyCurrentAddress(address);
        DepartureHelper.setUseDepart(true);
        DepartureHelper.setDepart(address);
        DepartureHelper.setOnlyUpdateName(true);
        LocationHelper.setStartAddress(LocationHelper.getCurrentAddress());
        address.setType(2);
        upLoadAddressGeo(address);
        TraceNetLog.log("----DepartInfoCustom: lat=" + address.lat + " lng=" + address.lng + " name=" + address.displayName + " address="
                + address.address);
        if (DepartureHelper.shouldGetDrivers()) {
            DriversHelper.clearAllDrivers();
        }
        MapDragListener.isLastAdsorb = true;
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        back();
    }

    /**
     * With Constant.isCloseInput set, the custom row stays visible but its texts are hidden and it
     * stops reacting to taps.
     */
    private void setSearchResultState() {
        if (Constant.isCloseInput) {
            findViewById(R.id.txt_search_comstom_action).setVisibility(View.GONE);
            findViewById(R.id.txt_search_comstom_name).setVisibility(View.GONE);
            findViewById(R.id.txt_search_comstom_target).setVisibility(View.GONE);
            custom.setClickable(false);
        }
    }

    private void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Logs the address with the typed keyword, index and custom flag attached.
     */
    private void upLoadAddressGeo(Address addr) {
        addr.setKeyword(search.getInput());
        TaxiRequest.logAddress(addr, search.getInput(), true, true, true, index, addr.isCustom(), "");
    }

    /**
     * Like upLoadAddressGeo, but it sends the searchid of the result list the suggestion came
     * from.
     */
    private void upLoadAddressSug(Address addr) {
        addr.setKeyword(search.getInput());
        TaxiRequest.logSelectedAddress(addr, search.getInput(), true, true, true, index, searchid);
    }

    /**
     * With a null address or no device location, it returns without finishing. Coordinates exactly
     * equal to myLatLng only rename the current address and set onlyUpdateName; any other point
     * becomes a full departure with onlyUpdateName false. Example: entry 0 moved under 50 by
     * animation gets the pin's coordinates, so it no longer matches and takes the second branch.
     */
    protected void setDeparture(Address addr) {
        TraceNetLog.log("----DepartAddress: address=" + addr);
        if (addr == null || myLatLng == null) {
            return;
        }
        if (addr.getLatDouble() == myLatLng.latitude && addr.getLngDouble() == myLatLng.longitude) {
            LogUtil.d("DepartUser=" + addr.getDisplayName());
            LocationHelper.getCurrentAddress().setName(addr.getDisplayName());
            LocationHelper.getCurrentAddress().setAddress(addr.getAddress());
            DepartureHelper.setDepart(addr);
            DepartureHelper.setOnlyUpdateName(true);
            DepartureHelper.setUseDepart(true);
        } else {
            DepartureHelper.setOnlyUpdateName(false);
            DepartureHelper.setDepart(addr);
            DepartureHelper.setUseDepart(true);
            MapDragListener.isLastAdsorb = true;
        }
        TraceNetLog.log("----DepartInfo: lat=" + addr.lat + " lng=" + addr.lng + " name=" + addr.displayName + " address=" + addr.address);
        if (DepartureHelper.shouldGetDrivers()) {
            DriversHelper.clearAllDrivers();
        }
        LocationHelper.setStartAddress(addr);
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        back();
    }

    /**
     * The back key leaves the same way as the search bar's back.
     */
    @Override
    public void onBackPressed() {
        onInputEmptyBack();
    }

    /**
     * The order matters: initAddressList must precede initFirstData, which loads into its adapter.
     * initLoading runs last because only the later suggestion requests use sugloading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_departure);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        initMapView();
        initSearchTitle();
        initOtherView();
        initAddressList();
        initSugList();
        initFirstData();
        initException();
        initLoading();
        mLastDepartureAddress = DepartureHelper.getDepart();
    }

    /**
     * Forwards the lifecycle to the map view, including after back() already stopped and destroyed
     * it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

}
