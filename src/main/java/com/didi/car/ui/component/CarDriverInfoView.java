/*
 * Shows a driver's profile page with a photo, stats, rating, card id and a list of passenger
 * comments. init inflates the layout into this view, finds the child views and binds the adapter
 * to carComments, the list this view owns. setCarDriverPage fills the header fields and appends
 * the page's comments to that shared list. It then drops entries with no text and shows either the
 * list footer or the empty view. onCarDriverloadMore appends later pages to the same list. Because
 * the adapter reads carComments directly, every change to it is followed by notifyDataSetChanged.
 */
package com.didi.car.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.didi.car.model.CarComment;
import com.didi.car.model.CarDriverPage;
import com.didi.car.ui.activity.CarCommentListAdapter;
import com.didi.common.helper.DialogHelper;
import com.didi.common.ui.component.EmptyView;
import com.didi.common.ui.component.NoScrollListview;
import com.didi.common.ui.component.PullScrollView;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.TextUtil;
import com.didi.common.util.WindowUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.titlebar.TitleBar;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;

import x.ImageView;

public class CarDriverInfoView extends RelativeLayout {

    private android.widget.ImageView imgPhoto;
    private TextView driverInfo;
    private TextView orderCnt;
    private TextView rankCnt;
    private TextView ratingValue;
    private TextView cardIdView;
    private PullScrollView mScrollView;
    private NoScrollListview mListView;
    /**
     * Backing list handed to mCarCommentAdapter in setAdapter, so it must be changed in place and
     * never reassigned.
     */
    private ArrayList<CarComment> carComments = new ArrayList<CarComment>();
    private CarCommentListAdapter mCarCommentAdapter;
    private ProgressBar progressBar;
    private View commentEmptyView;
    private ImageView headBg;
    private TitleBar titleBar;

    private View footerTips;

    public CarDriverInfoView(Context context) {
        super(context);
        init();
    }

    public CarDriverInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CarDriverInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private View createHistoryEmptyView() {
        EmptyView.Builder builder = EmptyView.obtainBuilder(getContext());
        builder.setIcon(R.drawable.ic_driverinfo_empty).setLabel(R.string.label_empty_list_comment);
        return builder.build();
    }

    // drops comments that have no text
    private void filterComments(Business business) {
        if (carComments != null && carComments.size() > 0) {
            // Walks from the end so that removing index i does not shift the entries still to be
            // visited.
            for (int i = carComments.size() - 1; i >= 0; i--) {
                if (TextUtil.isEmpty(carComments.get(i).getCommentTxt())) {
                    carComments.remove(carComments.remove(carComments.get(i)));
                }
            }
        }
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing this as the root attaches the inflated layout as this view's children, so the
        // later findViewById calls search it.
        View v = inflater.inflate(R.layout.car_driver_fragment_driver_info, this);

        titleBar = (TitleBar) v.findViewById(R.id.layout_bar);

        mScrollView = (PullScrollView) v.findViewById(R.id.pullScrollView);
        headBg = (ImageView) v.findViewById(R.id.head_bg);
        // The pull-to-refresh scroll view uses the head background image as its stretchable
        // header.
        mScrollView.setHeader(headBg);
        mListView = (NoScrollListview) v.findViewById(R.id.driver_comment_list);
        UiHelper.setListViewHeightBasedOnChildren(mListView);

        imgPhoto = (android.widget.ImageView) v.findViewById(R.id.driver_photo);
        driverInfo = (TextView) v.findViewById(R.id.driver_info);
        orderCnt = (TextView) v.findViewById(R.id.order_cnts);
        rankCnt = (TextView) v.findViewById(R.id.rank_cnts);
        ratingValue = (TextView) v.findViewById(R.id.driver_info_rating_value);
        cardIdView = (TextView) v.findViewById(R.id.driver_info_cardid);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        
        commentEmptyView = v.findViewById(R.id.comment_empty_view);
        
        // Inflated with no parent because the list wraps it as a footer, after it is resized like
        // the rest of the page.
        footerTips = LayoutInflater.from(getContext()).inflate(
                R.layout.driver_info_footer_tips, null);
        WindowUtil.resizeRecursively(footerTips);
        // The footer is added before setAdapter runs, since older Android versions of ListView
        // accept footers only before an adapter is set.
        mListView.addFooterView(footerTips);
        
        setAdapter();
    }

    private void onGetCarDriver(CarDriverPage page) {
        // Clears the loading dialog through DialogHelper before any page data is written into the
        // views.
        DialogHelper.removeLoadingDialog();
        if (!TextUtils.isEmpty(page.name)) {
            updateTitle(page.name);
        }
        // License and car type are joined with a space; for example "A123" and "Sedan" give "A123
        // Sedan".
        driverInfo.setText(page.license + " " + page.carType);
        // String concatenation makes the count text, so the CharSequence overload of setText is
        // used rather than setText(int), which looks up a resource id.
        orderCnt.setText(page.orderCount + "");
        rankCnt.setText(page.getRankCount() + "");
        showGrade(page.level);
        // Appends without clearing, so a second page call adds its comments after the ones already
        // held.
        carComments.addAll(page.getList());
        if (!TextUtils.isEmpty(page.cardId)) {
            cardIdView.setVisibility(View.VISIBLE);
            // The card id is formatted into the driver_info_driver_card string resource.
            cardIdView.setText(getContext().getString(R.string.driver_info_driver_card, page.cardId));
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so the surrounding layout does not
            // shift.
            cardIdView.setVisibility(View.INVISIBLE);
        }
        
        filterComments(OrderHelper.getBusiness());
        // Runs after filtering so the adapter never draws the removed textless comments.
        mCarCommentAdapter.notifyDataSetChanged();
        
        // This checks the filtered list, so a page whose comments all lack text drops the footer
        // and shows the empty view. The footer is removed here and is never
        // added back.
        if (carComments.size() == 0) {
            mListView.removeFooterView(footerTips);
            commentEmptyView.setVisibility(VISIBLE);
        } else {
            commentEmptyView.setVisibility(GONE);
        }
        
        // driver not available: cover the page with the empty view
        if (!page.isAvailable()) {
            showEmptyView();
        }
    }

    private void setAdapter() {
        mCarCommentAdapter = new CarCommentListAdapter(getContext(), carComments);
        mListView.setAdapter(mCarCommentAdapter);
    }

    private void showGrade(float rating) {
        // Float.toString always shows a decimal part; for example 4.5f gives "4.5" and 5f gives
        // "5.0".
        ratingValue.setText(Float.toString(rating));
    }

    public void hideProgress() {
        // INVISIBLE keeps the bar's space in the layout, matching showProgress, which makes it
        // visible again in place.
        progressBar.setVisibility(INVISIBLE);
    }

    public void onCarDriverloadMore(ArrayList<CarComment> list) {
        // Later pages are appended as they come and are not run through filterComments, and the
        // footer is not re-added.
        carComments.addAll(list);
        mCarCommentAdapter.notifyDataSetChanged();
    }

    public void setCarDriverPage(CarDriverPage page) {
        onGetCarDriver(page);
    }

    public void setDriverPhoto(Bitmap bitmap) {
        imgPhoto.setImageBitmap(bitmap);
    }

    public void setOnRefreshListener(PullScrollView.OnRefreshLisener l) {
        mScrollView.setOnRefreshListener(l);
    }

    public void setTitleBar(String title, OnClickListener l) {
        titleBar.setTitle(title);
        // Puts the back selector icon on the left of the title bar and attaches the given click
        // listener to it.
        titleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, l);
    }

    public void showEmptyView() {
        View view = createHistoryEmptyView();
        // A RelativeLayout params object sized to fill its parent and placed below the title bar,
        // so the bar stays visible above the empty view.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, R.id.layout_bar);
        view.setLayoutParams(lp);
        // Opaque window background so the page content behind it is hidden.
        view.setBackgroundResource(R.color.window_background);
        ViewGroup vg = (ViewGroup) findViewById(R.id.layout_bar).getParent();
        // Added as the last child of the title bar's parent, so it draws above earlier siblings;
        // each call adds one more view.
        vg.addView(view);

    }

    public void showProgress() {
        progressBar.setVisibility(VISIBLE);
    }

    public void updateTitle(String title) {
        titleBar.setTitle(title);
    }
}
