/*
 * Bottom bar view that inflates a fixed layout, labels its driver and passenger texts from the
 * shared BtsConfig, and shows one of three click areas based on that config. When the config's
 * open flag is set, only the booking area is shown. Its click handler routes by the role stored in
 * BtsSharedPrefsMgr to passenger booking, login or the driver order screen. Otherwise up to two
 * configured buttons are shown, each carrying its BtsConfig.Button as a tag that the shared button
 * handler turns into a web page launch. refreshTab re-reads BtsConfig on each call, so it can be
 * repeated after the config changes.
 */
package com.didi.beatles.ui.fragment.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.didi.beatles.business.login.BtsLoginActivity;
import com.didi.beatles.business.order.BtsDriverOrderManagerActivity;
import com.didi.beatles.business.order.BtsTabIndex;
import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.beatles.model.BtsConfig;
import com.didi.beatles.model.role.BtsRoleInfo;
import com.didi.beatles.ui.activity.passenger.BtsPassengerBookingActivity;
import com.didi.beatles.upload.BtsPicUploadWebActivity;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.UserHelper;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.frame.MainActivity;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;

import x.TextView;

public class BtsBottomBar extends RelativeLayout {

    private TextView             drive_option;

    private TextView             pasnge_option;

    /**
     * Booking click area, visible only when BtsConfig.open is true and wired to mListener.
     */
    private x.RelativeLayout layout;

    /**
     * Two-button area holding apply and inviate; shown when zero or two or more buttons are
     * configured.
     */
    private x.RelativeLayout twolayout;
    private TextView             apply;

    private TextView             inviate;

    /**
     * Single-button area holding upgrade; shown when exactly one button is configured.
     */
    private x.RelativeLayout onelayout;
    private TextView             upgrade;
    /**
     * Optional callback told before any booking navigation; null means none.
     */
    private UiListener mlistener;

    public BtsBottomBar(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        // The two shorter constructors delegate here, so init runs once per instance. Field
        // initializers for both click listeners have already run by this point, so they are
        // non-null when init attaches them.
        init();
    }

    public BtsBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BtsBottomBar(Context context) {
        this(context, null);
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bts_main_bottom_layout, this);
        drive_option = (TextView) view.findViewById(R.id.bts_bottom_drive_tv);
        pasnge_option = (TextView) view.findViewById(R.id.bts_bottom_pasnger_tv);
        // Must follow the two findViewById calls above, since it writes into those views.
        initButton();
        layout = (x.RelativeLayout) view.findViewById(R.id.bts_bottom_click_layout);
        layout.setOnClickListener(mListener);

        // Sets the initial label alphas from the stored role, with the same animation as a role
        // switch.
        changeRole(BtsSharedPrefsMgr.getInstance().getUserRoleType());
        onelayout = (x.RelativeLayout) view.findViewById(R.id.bts_bottom_click_one_layout);
        upgrade = (TextView) view.findViewById(R.id.bts_bottom_upgrade);

        twolayout = (x.RelativeLayout) view.findViewById(R.id.bts_bottom_click_two_layout);
        apply = (TextView) view.findViewById(R.id.bts_bottom_apply);
        inviate = (TextView) view.findViewById(R.id.bts_bottom_inviation);
        // 注册监听事件
        upgrade.setOnClickListener(btnListener);
        apply.setOnClickListener(btnListener);
        inviate.setOnClickListener(btnListener);
        // Runs last because it toggles and fills all three click areas found above.
        refreshTab();
    }

    private void initButton() {
        // Texts are replaced only when the config supplies a non-empty value; otherwise the
        // layout's own text stays.
        if (BtsConfig.getInstance().bts_button != null) {
            if (!TextUtil.isEmpty(BtsConfig.getInstance().bts_button.driver_text)) {
                drive_option.setText(BtsConfig.getInstance().bts_button.driver_text);
            }
            if (!TextUtil.isEmpty(BtsConfig.getInstance().bts_button.passenger_text)) {
                pasnge_option.setText(BtsConfig.getInstance().bts_button.passenger_text);
            }
        }
    }

    /**
     * Shared by upgrade, apply and inviate. The tag set in refreshBtnByCon decides which page
     * opens, and a view that never got a tag does nothing.
     */
    private final View.OnClickListener btnListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!Utils.isFastDoubleClick()) {
                BtsConfig.Button button = (BtsConfig.Button) v.getTag();
                if (button != null) {
                    // The configured url and title travel to BtsPicUploadWebActivity as the
                    // data_model extra.
                    WebViewModel model = new WebViewModel();
                    model.url = button.url;
                    model.title = button.title;
                    Intent intent = new Intent(MainActivity.getActivity(), BtsPicUploadWebActivity.class);
                    intent.putExtra("data_model", model);
                    MainActivity.getActivity().startActivity(intent);
                }
            }
        }
    };

    /**
     * Fills one button from config: empty text keeps the current label, the style is always
     * applied, and the button object is stored as the tag that btnListener reads.
     */
    private void refreshBtnByCon(BtsConfig.Button button, TextView txt) {
        if (!TextUtil.isEmpty(button.text)) {
            txt.setText(button.text);
        }
        setStyle(txt, button);
        txt.setTag(button);
    }

    private void setStyle(TextView txt, BtsConfig.Button button) {
        // Style 0 gives white text on the orange selector; any other value gives the bar text
        // color on the white selector.
        if (button.style == 0) {
            txt.setTextColor(ResourcesHelper.getColor(R.color.white));
            txt.setBackgroundResource(R.drawable.common_btn_orange_selector);
        } else {
            txt.setTextColor(ResourcesHelper.getColor(R.color.bts_bottom_bar_text));
            txt.setBackgroundResource(R.drawable.common_btn_bottom_white_selector);
        }
    }

    /**
     * Cross-fades the role labels. For roleType 0 the passenger label fades in from 0 to 1 and
     * then the driver label fades out; any other value does the reverse.
     */
    public void changeRole(int roleType) {
        drive_option.clearAnimation();
        pasnge_option.clearAnimation();

        ObjectAnimator animOne;
        ObjectAnimator animTwo;

        AnimatorSet set = new AnimatorSet();

        if (roleType == 0) {

            animOne = ObjectAnimator.ofFloat(drive_option, "alpha", 1f, 0f);
            animTwo = ObjectAnimator.ofFloat(pasnge_option, "alpha", 0f, 1f);
        } else {

            animOne = ObjectAnimator.ofFloat(pasnge_option, "alpha", 1f, 0f);
            animTwo = ObjectAnimator.ofFloat(drive_option, "alpha", 0f, 1f);
        }

        // Applies to each child animator, so the two fades run 500 ms each, about 1000 ms in
        // total.
        set.setDuration(500);

        // animOne starts only after animTwo ends, so the incoming label is fully shown before the
        // outgoing one starts to fade.
        set.play(animOne).after(animTwo);
        set.start();
    }

    public void refreshTab() {

        // When open is set, only the booking area is shown.
        if (BtsConfig.getInstance().open) {
            layout.setVisibility(View.VISIBLE);
            onelayout.setVisibility(View.GONE);
            twolayout.setVisibility(View.GONE);
        } else {
            // A missing didialift object is treated like an empty list.
            ArrayList<BtsConfig.Button> buttons = BtsConfig.getInstance().didialift == null ? null : BtsConfig.getInstance().didialift.buttons;
            // With no buttons the two-button area is shown without refreshing its buttons, so they
            // keep their earlier text, style and tag.
            if (buttons == null || buttons.size() == 0) {
                layout.setVisibility(View.GONE);
                onelayout.setVisibility(View.GONE);
                twolayout.setVisibility(View.VISIBLE);
            } else if (buttons.size() == 1) {
                layout.setVisibility(View.GONE);
                onelayout.setVisibility(View.VISIBLE);
                twolayout.setVisibility(View.GONE);
                refreshBtnByCon(buttons.get(0), upgrade);
            } else {
                // With two or more buttons only the first two are used; later entries are ignored.
                layout.setVisibility(View.GONE);
                onelayout.setVisibility(View.GONE);
                twolayout.setVisibility(View.VISIBLE);
                refreshBtnByCon(buttons.get(0), apply);
                refreshBtnByCon(buttons.get(1), inviate);
            }
        }

    }

    /**
     * Click handler for the booking area. Repeated fast taps are dropped, the UiListener is told
     * first, and navigation then depends on the stored role.
     */
    private final OnClickListener mListener = new OnClickListener() {
        @Override
        public void onClick(View view) {

            if (Utils.isFastDoubleClick()) {
                return;
            }
            if(mlistener != null){
                mlistener.onBookClick();
            }
            // Role 0 goes straight to passenger booking with no login check.
            if (BtsSharedPrefsMgr.getInstance().getUserRoleType() == 0) {
                MainActivity.getActivity()
                        .startActivity(
                                new Intent(MainActivity.getActivity(),
                                        BtsPassengerBookingActivity.class));
            } else {
                // For other roles a user who is not logged in goes to login. A logged-in user with
                // a route lands on the matching-orders tab, otherwise on the nearby-orders tab.
                if (!UserHelper.hasLogin()) {
                    BtsLoginActivity.startActivity(MainActivity.getActivity());
                } else if (BtsRoleInfo.getInstance().getCommonInfo().isHasRoute()) {
                    BtsDriverOrderManagerActivity.startActivity(MainActivity.getActivity(), BtsTabIndex.MATCH_ORDER);
                } else {
                    BtsDriverOrderManagerActivity.startActivity(MainActivity.getActivity(), BtsTabIndex.NEARBY_ORDER);
                }
            }
        }
    };


    public interface UiListener{
        void onBookClick();
    }


    /**
     * Keeps one listener; a later call replaces it and null clears it.
     */
    public void setUiListener(UiListener listener){
        mlistener = listener;
    }

}
