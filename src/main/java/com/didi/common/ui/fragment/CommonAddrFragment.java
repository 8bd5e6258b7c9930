/*
 * Lets the user view and set a home and a company address. On creation, the two rows are filled
 * from the names and addresses stored in Preferences; only if neither name is stored is the
 * address list requested from the server right away, and onStart requests it again after 500 ms in
 * every case. Tapping a row opens SearchActivity with request code 4 for home or 5 for company. A
 * successful result reads the chosen address from LocationHelper, shows it and sends it with
 * CommonRequest.editCommenAddress. When the screen was opened from the sync call flow, it then
 * moves on to the realtime taxi screen. mFrom, read from the fragment arguments, also decides
 * where back leads.
 */
package com.didi.common.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.LocationHelper;
import com.didi.common.model.Address;
import com.didi.common.model.AddressList;
import com.didi.common.model.City;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.search.SearchActivity;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.business.Business;
import com.didi.frame.search.SearchSugView;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;

import x.ImageView;

public class CommonAddrFragment extends SlideFragment {

    
	private View  mBtnHome;
	private ImageView mIcHome;
	private View mHomeTips;
	
	
	private View mBtnCompany;
	private ImageView mIcCompany;
	private TextView address_company_part;
	private View mCompanyTips;
	private View mCompanyAddr;
	
	private View mHomeAddr;
	
	/**
	 * Each row has a part view showing the display name and a full view showing the details
	 * followed by the name.
	 */
	private TextView addr_home_full,addr_home_part,address_company_full;

	/**
	 * Same routing as onBackPressed: mFrom 0 returns to the sync call fragment with true, and any
	 * other value returns to the previous fragment.
	 */
	private View.OnClickListener mBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            if(mFrom == 0){
            	FragmentMgr.getInstance().backToSyncCallFragment(true);
            }else{
            	FragmentMgr.getInstance().backToPreFragment();
            }
        }
    };

 
    private Address mCompany;
    private Address mHome;
    private boolean mSetHome = true;

    /**
     * Forwards every argument unchanged to CommonRequest.editCommenAddress, with null as the last
     * argument.
     */
    private void commitAddr(String addrType,String name,int city_id ,String city,String addr,String lon,String lat,int cotype) {
       CommonRequest.editCommenAddress(addrType,name, city_id, city, addr,
    		   lon,lat,cotype, null);
    }

    private View.OnClickListener mHomeCompanyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            if(v.getId() == R.id.btn_home){
                mSetHome = true;
                redirectToSearch(true);
            } else if(v.getId() == R.id.btn_company){
                mSetHome = false;
                redirectToSearch(false);
            }
        }
    };

    /**
     * Stays -1 until getDataFromIntent runs at the end of onCreateView.
     */
    private int mFrom = -1;
    private int mItem;
    
    /**
     * getArguments must be non-null here. A missing key reads as 0, which sends back presses down
     * the sync call path.
     */
    private void getDataFromIntent() {
    	Bundle bundle = getArguments();
        mFrom = bundle.getInt("from");
        mItem = bundle.getInt("item");
	}
    
    @Override
    public boolean onBackPressed() {
    	if(mFrom == 0){
        	FragmentMgr.getInstance().backToSyncCallFragment(true);
        }else{
         FragmentMgr.getInstance().backToPreFragment();
        }
        return true;
    }
    
	private void initViews(View mRootView) {
		// 拦截触摸事件，避免传递到下层
		 UiHelper.shieldTouchEvent(mRootView.findViewById(R.id.addressLayout));
		 
		mBtnHome = mRootView.findViewById(R.id.btn_home);
		mIcHome = (ImageView) mRootView.findViewById(R.id.ic_home) ;
		mHomeTips = mRootView.findViewById(R.id.addr_home_tips) ;
		mHomeAddr = mRootView.findViewById(R.id.addr_home);
		addr_home_part = (TextView) mRootView.findViewById(R.id.addr_home_addr_part);
		addr_home_full = (TextView) mRootView.findViewById(R.id.addr_home_addr_full);
		
		mBtnCompany = mRootView.findViewById(R.id.btn_company);;
		mIcCompany = (ImageView) mRootView.findViewById(R.id.ic_company);;
		mCompanyTips = mRootView.findViewById(R.id.addr_company_tips);
		mCompanyAddr = mRootView.findViewById(R.id.addr_company);
		address_company_part = (TextView) mRootView.findViewById(R.id.addr_company_addr_part);
		address_company_full = (TextView) mRootView.findViewById(R.id.addr_company_addr_full);
	}
	/**
     * 设置公司地址
     */
    private void onCompanyAddressSelected() {
        // Reads the address the search screen stored through LocationHelper. The city name comes
        // from the current city, not from the address.
        Address addr = LocationHelper.getCompanyAddress();
        String uid = addr.uid;
        String city = Utils.getSimpleCityName(LocationHelper.getCurrentCity());
        int city_id = Utils.getCityId(city);
        // 未取到cityID时，从城市列表db中取
        if (city_id == -1) {
            City cityObject = CityListHelper.getCityByName(Business.Taxi, city);
            if (cityObject != null) {
                LogUtil.d("---------------city id db:" + cityObject.cityID + " city:" + cityObject.name);
                city_id = cityObject.cityID;
            }
        }
        // The chosen address object itself gets the simplified city name and is kept as mCompany.
        mCompany = addr;
        mCompany.setCity(city);
        // The detail line is shown only when the address text exists and differs from the display
        // name. Otherwise both arguments are the display name, and setCompanyAddr hides the line.
        if (!TextUtil.isEmpty(addr.getAddress()) && !addr.getAddress().equals(addr.getDisplayName())) {
            setCompanyAddr(addr.getDisplayName(), addr.getAddress());
        } else {
            setCompanyAddr(addr.getDisplayName(), addr.getDisplayName());
        }
       
        // The name and address text sent come from Preferences, while the coordinates and cotype
        // come from addr. city_id stays -1 when neither lookup finds the city.
        commitAddr(getString(R.string.addr_company_company),Preferences.getInstance().getCompanyName(),city_id,uid,Preferences.getInstance().getCompanyAddr(),addr.lng,addr.lat,addr.cotype); 

        // Only when the screen was opened from the sync call flow does it jump to the realtime
        // taxi screen for the trip to work.
        if(mFrom==FragmentMgr.FROM_SYNC_CALL)
        	 FragmentMgr.getInstance().showTaxiRealtimeFragmentFromAddr(FragmentMgr.ITEM_GO_WORK);
    }
    /**
     * 获取地址信息
     */
    private void onGetAddressList(AddressList addressList) {
        // An invalid response is ignored, leaving whatever Preferences already put on screen.
        // Entries that are neither home nor company, or have an empty display name, are skipped.
        // If several home entries arrive, the last one wins.
        if (HttpHelper.validate(addressList)) {
            ArrayList<Address> addrs = addressList.getList();
            if (!CollectionUtil.isEmpty(addrs)) {
                for (Address address : addrs) {
                    if (address.isHome()) {
                        if (!TextUtil.isEmpty(address.getDisplayName())) {
                            setHomeAddr(address.getDisplayName(),address.getAddress());
                        }
                    } else if (address.isCompany()) {
                        if (!TextUtil.isEmpty(address.getDisplayName())) {
                            setCompanyAddr(address.getDisplayName(), address.getAddress());
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置当前地址未家庭地址
     */
    private void onHomeAddressSelected() {
        // Same flow as onCompanyAddressSelected, using the home row, the home Preferences values
        // and ITEM_GO_HOME.
        Address addr = LocationHelper.getHomeAddress();
        String city = Utils.getSimpleCityName(LocationHelper.getCurrentCity());
        String uid = addr.uid;
        int city_id = Utils.getCityId(city);
        // 未取到cityID时，从城市列表db中取
        if (city_id == -1) {
            City cityObject = CityListHelper.getCityByName(Business.Taxi, city);
            if (cityObject != null) {
                LogUtil.d("---------------city id db:" + cityObject.cityID + " city:" + cityObject.name);
                city_id = cityObject.cityID;
            }
        }
        
        mHome = addr;
        mHome.setCity(city);
        if (!TextUtil.isEmpty(addr.getAddress()) && !addr.getAddress().equals(addr.getDisplayName())) {
            setHomeAddr(addr.getDisplayName(), addr.getAddress());
        } else {
            setHomeAddr(addr.getDisplayName(),addr.getDisplayName());
        }
        commitAddr(getString(R.string.addr_home_home),Preferences.getInstance().getHomeName(),city_id,uid,Preferences.getInstance().getHomeAddr(),addr.lng,addr.lat,addr.cotype);
        if(mFrom==FragmentMgr.FROM_SYNC_CALL)
        	FragmentMgr.getInstance().showTaxiRealtimeFragmentFromAddr(FragmentMgr.ITEM_GO_HOME);
    }
	
	private void redirectToSearch(boolean isHome) {
        // Codes 4 and 5 must match the cases in onActivityResult. Starting the search from the
        // fragment routes the result back to this fragment.
        int type = isHome ? SearchSugView.SEARCH_TYPE_HOME : SearchSugView.SEARCH_TYPE_COMPANY;
        int requestCode = isHome ? 4
                : 5;
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("search_extra_type", type);
        getActivity().startActivityFromFragment(CommonAddrFragment.this, intent,
                requestCode);
    }
	
	/**
	 * An empty name leaves the row text and the tips as they were, and hides the detail line.
	 */
	private void setHomeAddr(String tv, String dertails) {
        if (!TextUtil.isEmpty(tv)) {
        	addr_home_part.setText(tv);

        	mHomeTips.setVisibility(View.GONE);
        	mHomeAddr.setVisibility(View.VISIBLE);
        }

	    // Details come before the name with no separator: details "Road 1" and name "Home" give
	    // "Road 1Home". Strings that are equal after trimming hide the line.
	    if (!TextUtil.isEmpty(tv) &&
	    		!TextUtil.isEmpty(dertails) &&
	    		!dertails.trim().equals(tv.trim())) {//详细地址于默认地址相同，不显示
	    	addr_home_full.setVisibility(View.VISIBLE);
	    	addr_home_full.setText(dertails+tv);
        } else {
        	addr_home_full.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Company counterpart of setHomeAddr, with the same rules.
	 */
	private void setCompanyAddr(String tv, String dertails) {
        if (!TextUtil.isEmpty(tv)) {
        	address_company_part.setText(tv);

        	mCompanyTips.setVisibility(View.GONE);
        	mCompanyAddr.setVisibility(View.VISIBLE);
        }
        if (!TextUtil.isEmpty(tv) &&
	    		!TextUtil.isEmpty(dertails) &&
	    		!dertails.trim().equals(tv.trim())) {//详细地址于默认地址相同，不显示
	    	address_company_full.setVisibility(View.VISIBLE);
	    	address_company_full.setText(dertails+tv);
        } else {
        	address_company_full.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Returns true when either stored name is non-empty, even if its address is empty and nothing
	 * was drawn. A true result skips the immediate server fetch in onCreateView.
	 */
	private boolean setHomeAndCompanyAddress() {
		boolean flag = false;
		String home_name,home_addr,company_name,company_addr;
		home_name = Preferences.getInstance().getHomeName();
		home_addr = Preferences.getInstance().getHomeAddr();
		company_name =Preferences.getInstance().getCompanyName();
		company_addr = Preferences.getInstance().getCompanyAddr();
		
		flag = false;
		
		if(!TextUtil.isEmpty(home_name)){
			flag = true;
			if(!TextUtil.isEmpty(home_addr)){
				setHomeAddr(home_name,home_addr);
			}
		}
		if(!TextUtil.isEmpty(company_name)){
			flag = true;
			if(!TextUtil.isEmpty(company_addr)){
				setCompanyAddr(company_name,company_addr);
			}
		}
		
		return flag;
	}
	
	
    /**
     * The right button is hidden, and the bar is shown only after it is configured.
     */
    private void setTitleBar() {
        TitleBar titleBar = TitleBarHelper.getTitleBar();
        titleBar.setLeftDrawable(
                R.drawable.common_title_bar_btn_back_selector,
                mBackListener);
        titleBar.setTitle(R.string.common_addr_title);
        titleBar.hideRight();
        TitleBarHelper.showTitleBar();
    }

    private void setupListeners() {
        mBtnHome.setOnClickListener(mHomeCompanyClickListener);
        mBtnCompany.setOnClickListener(mHomeCompanyClickListener);
    }

    /**
     * 获取家和公司地址
     */
    private void updateAddr() {
        // onSuccess is left empty and the work happens in onFinish. onGetAddressList checks the
        // result with HttpHelper.validate before using it.
        CommonRequest.getAddrLists(new ResponseListener<AddressList>() {
            @Override
            public void onSuccess(AddressList address) {
            }

            @Override
            public void onFinish(AddressList address) {
                onGetAddressList(address);
            }
        });
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View mRootView = inflater.inflate(R.layout.common_addr_fragment, null);
        setTitleBar();
    	initViews(mRootView);
    	setupListeners();
    	
    	 // The server is asked right away only when Preferences holds neither name.
    	 if (!setHomeAndCompanyAddress()) {
    		 updateAddr();
		 }
    	
    	// The arguments are read last, so mFrom stays -1 until this point. The listeners that read
    	// it run only later.
    	getDataFromIntent();
    	return mRootView;
    }
    
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		WindowUtil.resizeRecursively(view);
	}
	@Override
    public void onStart() {
        super.onStart();
        // Refreshes both rows half a second after each start, including a return from
        // SearchActivity, so server data may overwrite what was just shown.
        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAddr();
            }
        }, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 5:
                onCompanyAddressSelected();
                break;
            case 4:
                onHomeAddressSelected();
                break;
            default:
                break;
        }
    }
	
}
