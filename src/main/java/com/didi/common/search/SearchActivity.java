/*
 * Shows a full-screen SearchSugView so the user can pick an address, configured from the launching
 * intent's extras, and returns the chosen Address to the caller as an activity result. onCreate
 * registers the activity with ActivityController, builds the view and calls show, which sets the
 * search type, city and realtime flag before preShowData and listener registration. The view
 * reports a pick through onSelect, which closes the screen with RESULT_OK; onDestroy clears any
 * loading dialog and undoes the controller registration.
 */
package com.didi.common.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.didi.async.task.ActivityController;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.HomeKeyHelper;
import com.didi.common.model.Address;
import com.didi.frame.search.SearchSugView;
import com.garvidor.didi.psnger.R;

public class SearchActivity extends Activity implements SearchSugView.AddressListener {

    private SearchSugView mSearchView;

    /**
     * 显示搜索界面
     */
    private void show(Intent intent) {
        // A missing search type arrives as -1 and is passed to the view unchanged.
        int searchType = intent.getIntExtra("search_extra_type", -1);
        int orderType = intent.getIntExtra("search_extra_order_type", SearchSugView.ORDER_TYPE_INSTANT);
        String cityName = intent.getStringExtra("search_extra_cityname");
        String cityId = intent.getStringExtra("search_extra_cityid");

        mSearchView.setSearchType(searchType);
        // Both city setters are gated on the city name being non-empty, so without a name the view
        // keeps its own city name and id.
        if (!TextUtils.isEmpty(cityName)) this.mSearchView.setCityName(cityName);
        if (!TextUtils.isEmpty(cityName)) this.mSearchView.setCityId(cityId);
        // 订单类型0为实时单
        this.mSearchView.setIsRealtime(orderType == SearchSugView.ORDER_TYPE_INSTANT);

        // The listener is attached only after preShowData, so onSelect can be called only once
        // show has finished configuring the view.
        this.mSearchView.preShowData();
        this.mSearchView.setListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back first returns the view to its normal state when shouldBack asks for it; the
        // activity closes only when it does not.
        if (mSearchView.shouldBack()) {
            mSearchView.showNormal();
        } else {
            this.finish();
            this.overridePendingTransition(R.anim.slide_back_in,
                    R.anim.slide_back_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        ActivityController.getInstance().addAcitivty(this);
        // The entry slide pairs with the slide_back animations used on both exit paths.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        mSearchView = new SearchSugView(this);
        setContentView(mSearchView);
        
        // The intent is read only here, so a later intent is not applied.
        show(this.getIntent());
    }

    @Override
    protected void onDestroy() {
        DialogHelper.removeLoadingDialog();
        ActivityController.getInstance().removeActivity(this);
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        // The home-key receiver is registered only between onResume and onPause.
        HomeKeyHelper.unregisterHomeReceiver(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        HomeKeyHelper.registerHomeReceiver(this);
        super.onResume();
    }

    @Override
    public void onSelect(Address result) {
        Intent i = new Intent();
        // The caller reads the picked address from the "search_extra_result" extra.
        i.putExtra("search_extra_result", result);
        this.setResult(RESULT_OK, i);
        this.finish();

        this.overridePendingTransition(R.anim.slide_back_in,
                R.anim.slide_back_out);
    }

}
