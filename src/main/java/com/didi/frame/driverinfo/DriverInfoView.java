/*
 * Shows a driver's profile page with a pull header image, name, licence line, order and rank
 * counts, star level and a comment list. init inflates the layout, binds the views, adds the
 * footer and then calls setAdapter. setAdapter wires either the taxi or the car comment list,
 * chosen from OrderHelper.getBusiness() at construction, so each instance holds only one adapter.
 * The public set...Page methods fill the header fields and append the first page of comments, the
 * loadMore methods append later pages, and showEmptyView covers the content when the driver is
 * unavailable.
 */
package com.didi.frame.driverinfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.didi.car.model.CarComment;
import com.didi.car.model.CarDriverPage;
import com.didi.car.ui.activity.CarCommentListAdapter;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.component.DriverStarView;
import com.didi.common.ui.component.EmptyView;
import com.didi.common.ui.component.NoScrollListview;
import com.didi.common.ui.component.PullScrollView;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.TextUtil;
import com.didi.common.util.WindowUtil;
import com.didi.ddrive.net.http.response.DriverDetailInfo;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.titlebar.TitleBar;
import com.didi.taxi.model.TaxiComment;
import com.didi.taxi.model.TaxiDriverPage;
import com.didi.taxi.ui.activity.TaxiCommentListAdapter;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;

import x.ImageView;

public class DriverInfoView extends RelativeLayout {

    private TitleBar titleBar;
    private NoScrollListview mListView;
    private PullScrollView mScrollView;
    private ImageView headBg;
    private View commentEmptyView;
    /**
     * Comments are appended and filtered in these lists in place, and the adapter is then
     * notified; neither list is ever reassigned.
     */
    private ArrayList<TaxiComment> taxiComments = new ArrayList<TaxiComment>();
    private ArrayList<CarComment> carComments = new ArrayList<CarComment>();
    private CarCommentListAdapter mCarCommentAdapter;
    private TaxiCommentListAdapter mTaxiCommentAdapter;
    /**
     * Footer row telling the user there are no more comments; it is removed when the first page
     * brings an empty list.
     */
    private View footerTips;
    private ProgressBar progressBar;
    private android.widget.ImageView imgPhoto;
    private TextView driverName;
    private TextView driverInfo;
    private TextView orderCnt;
    private TextView rankCnt;
    private TextView txtSort;
    private DriverStarView starView;

    public DriverInfoView(Context context) {
        super(context);
        init();
    }

    public DriverInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DriverInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Builds the placeholder used by showEmptyView from the empty-list icon and label; a new view
     * is built on every call.
     */
    private View createHistoryEmptyView() {
        EmptyView.Builder builder = EmptyView.obtainBuilder(getContext());
        builder.setIcon(R.drawable.ic_driverinfo_empty).setLabel(
                R.string.label_empty_list_comment);
        return builder.build();
    }

    /**
     * 筛选出有评论的条目
     * 
     * @param business
     */
    private void filterComments(Business business) {

        // Walks backwards so a removal never shifts an index still to be visited: for [a, "", c],
        // index 2 keeps c, index 1 drops the empty entry and index 0 keeps a, leaving [a, c].
        if (business == Business.Taxi) {
            if (taxiComments != null && taxiComments.size() > 0) {
                for (int i = taxiComments.size() - 1; i >= 0; i--) {
                    if (TextUtil.isEmpty(taxiComments.get(i).commentTxt)) {
                        taxiComments.remove(taxiComments.remove(taxiComments.get(i)));
                    }
                }
            }
        } else {
            // Any business other than Taxi filters the car list.
            if (carComments != null && carComments.size() > 0) {
                for (int i = carComments.size() - 1; i >= 0; i--) {
                    if (TextUtil.isEmpty(carComments.get(i).getCommentTxt())) {
                        carComments.remove(carComments.remove(carComments.get(i)));
                    }
                }
            }
        }
    }

    /**
     * The layout is inflated into this view itself, so the lookups below search the children just
     * attached.
     */
    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.driver_fragment_driver_info, this);
        titleBar = (TitleBar) view.findViewById(R.id.layout_bar);
        mScrollView = (PullScrollView) view.findViewById(R.id.pullScrollView);
        headBg = (ImageView) view.findViewById(R.id.head_bg);
        mScrollView.setHeader(headBg);
        mListView = (NoScrollListview) view.findViewById(R.id.driver_comment_list);
        UiHelper.setListViewHeightBasedOnChildren(mListView);
        imgPhoto = (android.widget.ImageView) view.findViewById(R.id.driver_photo);
        driverName = (TextView) view.findViewById(R.id.driver_name);
        driverInfo = (TextView) view.findViewById(R.id.driver_info);
        txtSort=(TextView)view.findViewById(R.id.txt_sort);
        orderCnt = (TextView) view.findViewById(R.id.order_cnts);
        rankCnt = (TextView) view.findViewById(R.id.rank_cnts);
        starView = (DriverStarView) view.findViewById(R.id.ratingbar);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        commentEmptyView = view.findViewById(R.id.comment_empty_view);

        // 提示没有更多评论
        footerTips = LayoutInflater.from(getContext()).inflate(R.layout.driver_info_footer_tips, null);
        WindowUtil.resizeRecursively(footerTips);
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView once an adapter is set.
        mListView.addFooterView(footerTips);
        setAdapter();
    }

    /**
     * Relies on the car adapter, which setAdapter creates only when the business was not Taxi at
     * construction.
     */
    private void onGetCarDriver(CarDriverPage page) {
        DialogHelper.removeLoadingDialog();
        driverName.setText(page.name);
        // For licence "A123" and type "Sedan" the line reads "A123 Sedan".
        driverInfo.setText(page.license + " " + page.carType);
        orderCnt.setText(page.orderCount + "");
        rankCnt.setText(page.getRankCount() + "");
        // The cast truncates the level, so 4.5 shows as 4 stars.
        starView.setLevel((int) page.level);
        carComments.addAll(page.getList());
        filterComments(OrderHelper.getBusiness());
        mCarCommentAdapter.notifyDataSetChanged();
        // The empty state tests the page's own list size, not the filtered list, so a page whose
        // comments all lack text still hides the placeholder.
        if (page.getList().size() == 0) {
            mListView.removeFooterView(footerTips);
            commentEmptyView.setVisibility(View.VISIBLE);
        } else {
            commentEmptyView.setVisibility(View.GONE);
        }

        // An unavailable driver gets the full-screen placeholder on top of the fields already
        // filled above.
        if (!page.isAvailable()) {
            showEmptyView();
        }
    }

    /**
     * Unlike the car and taxi paths, this one leaves the loading dialog alone and touches no
     * comment list; a null info shows the placeholder instead.
     */
    private void onGetDDriver(DriverDetailInfo info) {
        if (info != null) {
            driverName.setText(info.name);
            driverInfo.setText(info.mob);
            orderCnt.setText(info.driveringCount + "");
            // The rank field shows driving age here, so its caption is switched to the years
            // label.
            rankCnt.setText(info.driveringAge + "");
            txtSort.setText(ResourcesHelper.getString(R.string.driver_age_year));
            starView.setLevel((int) info.starLevel);
        } else {
            showEmptyView();
        }
    }

    /**
     * Relies on the taxi adapter, which setAdapter creates only when the business was Taxi at
     * construction.
     */
    private void onGetTaxiDriver(TaxiDriverPage page) {
        DialogHelper.removeLoadingDialog();
        driverName.setText(page.name);
        driverInfo.setText(page.license + " " + page.company);
        orderCnt.setText(page.orderCount + "");
        rankCnt.setText(page.rankCount + "");
        // The taxi level is passed straight through, with no cast.
        starView.setLevel(page.level);

        taxiComments.addAll(page.getList());
        filterComments(OrderHelper.getBusiness());
        mTaxiCommentAdapter.notifyDataSetChanged();
        if (page.getList().size() == 0) {
            mListView.removeFooterView(footerTips);
            commentEmptyView.setVisibility(View.VISIBLE);
        } else {
            commentEmptyView.setVisibility(View.GONE);
        }
        if (!page.isAvailable()) {
        	showEmptyView();//司机不存在
        }
    }

    /**
     * Only one adapter is built, so only the set...Page and loadMore methods of the business
     * chosen here have an adapter to notify.
     */
    private void setAdapter() {
        if (OrderHelper.getBusiness() == Business.Taxi) {
            mTaxiCommentAdapter = new TaxiCommentListAdapter(getContext(), taxiComments);
            mListView.setAdapter(mTaxiCommentAdapter);
        } else {
            mCarCommentAdapter = new CarCommentListAdapter(getContext(), carComments);
            mListView.setAdapter(mCarCommentAdapter);
        }
    }

    /**
     * INVISIBLE keeps the bar's space in the layout, so hiding it does not shift the other views.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Later pages are appended without filtering, so comments with empty text from them stay in
     * the list.
     */
    public void onCarDriverloadMore(ArrayList<CarComment> list) {
        carComments.addAll(list);
        mCarCommentAdapter.notifyDataSetChanged();
    }

    public void onTaxiDriverloadMore(ArrayList<TaxiComment> list) {
        taxiComments.addAll(list);
        mTaxiCommentAdapter.notifyDataSetChanged();
    }

    public void setCarDriverPage(CarDriverPage page) {
        onGetCarDriver(page);
    }

    public void setDDriverPage(DriverDetailInfo info) {
        onGetDDriver(info);
    }

    public void setDriverPhoto(Bitmap bitmap) {
        imgPhoto.setImageBitmap(bitmap);
    }

    public void setHeadBg(int resId) {
        // headBg is null when the inflated layout has no head_bg view; the call is then ignored.
        if (headBg == null) {
            return;
        }
        headBg.setImageResource(resId);
    }

    public void setOnRefreshListener(PullScrollView.OnRefreshLisener lisener) {
        mScrollView.setOnRefreshListener(lisener);
    }

    public void setTaxiDriverPage(TaxiDriverPage page) {
        onGetTaxiDriver(page);
    }

    public void setTitleBar(String title, OnClickListener listener) {
        titleBar.setTitle(title);
        titleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, listener);
    }

    /**
     * Adds a new placeholder to the title bar's parent, below the title bar, filling the rest with
     * the window background to hide the content; each call adds another one and none is removed
     * here.
     */
    public void showEmptyView(){
    	View view = createHistoryEmptyView();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.layout_bar);
		view.setLayoutParams(params);
		view.setBackgroundResource(R.color.window_background);
		((ViewGroup) findViewById(R.id.layout_bar).getParent()).addView(view);
    }
    
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }
}
