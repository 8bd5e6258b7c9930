/*
 * Shows the drive bottom area in one of two forms: a single bar whose clicks go to the
 * DDriveRealtimeListener given through setDDriveRealtimeListener, or a row of buttons built from a
 * list of DriveSupportcityResponse.Button. setBottomContent swaps the bar for the row, stores the
 * list in mBtnConfig and gives each button a DDriveBtnClickListener holding its position. A button
 * click reads the url and text at that position in mBtnConfig and opens WebActivity with them.
 * Until setBottomContent gets a non-null list, only the bar is in use.
 */
package com.didi.ddrive.ui.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.didi.common.helper.ResourcesHelper;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.ddrive.listener.DDriveRealtimeListener;
import com.didi.ddrive.net.http.response.DriveSupportcityResponse;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import java.util.ArrayList;

import x.LinearLayout;
import x.TextView;

public class DDriveBottomBar extends RelativeLayout {

    private x.RelativeLayout mLayoutBar;
    private LinearLayout mLayoutBtn;
    /**
     * Button config from the last non-null setBottomContent call; click listeners read it by index
     * at click time, so its order must match the order the button views were added.
     */
    private ArrayList<DriveSupportcityResponse.Button> mBtnConfig;
    /**
     * May stay null, in which case a click on the bar does nothing.
     */
    private DDriveRealtimeListener mListener;

    public DDriveBottomBar(Context context) {
        super(context);
        init();
    }

    public DDriveBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DDriveBottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater mLayoutInflater = LayoutInflater.from(getContext());
        View view = mLayoutInflater.inflate(R.layout.ddrive_main_bottom_layout, this);
        mLayoutBar = (x.RelativeLayout) view.findViewById(R.id.bottom_bar_ddriver_layout);
        mLayoutBar.setBackgroundResource(R.drawable.realtime_bottom_bar_textcall_bg_selector);
        mLayoutBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDDriveBtnClicked();
                }
            }
        });
        mLayoutBtn = (LinearLayout) view.findViewById(R.id.ddrive_bottom_click_layout);
    }

    private class DDriveBtnClickListener implements OnClickListener{

        /**
         * Position of this button in mBtnConfig, fixed when setBottomContent creates the listener.
         */
        public int index;

        public DDriveBtnClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View arg0) {
            // Ignores the click when there is no usable config or when Utils.isFastDoubleClick
            // returns true.
            if (mBtnConfig == null || mBtnConfig.size() == 0 || mBtnConfig.get(0) == null
                    || Utils.isFastDoubleClick()) {
                return;
            }
            final String url = mBtnConfig.get(index).url;
            final String title = mBtnConfig.get(index).text;
            jumpToWeb(url, title);
        }

    }

    private void jumpToWeb(final String url, final String title) {
        WebViewModel webModel = new WebViewModel();
        webModel.url = url;
        webModel.title = title;
        // The url and title travel to WebActivity as one WebViewModel under the extra key
        // "data_model", and the activity is started from this view's context.
        Intent intent = new Intent(MainActivity.getActivity(),
                WebActivity.class);
        intent.putExtra("data_model", webModel);
        getContext().startActivity(intent);
    }

    private void setStyle(TextView btn, int style) {
        // Style 0 gives white text on the orange selector; every other value, negatives included,
        // gives the bottom-bar text colour on the white selector.
        if (style == 0) {
            btn.setTextColor(ResourcesHelper.getColor(R.color.white));
            btn.setBackgroundResource(R.drawable.common_btn_orange_selector);
        } else {
            btn.setTextColor(ResourcesHelper.getColor(R.color.bts_bottom_bar_text));
            btn.setBackgroundResource(R.drawable.common_btn_bottom_white_selector);
        }
    }

    public void setBottomContent(ArrayList<DriveSupportcityResponse.Button> config) {
        if (config != null) {
            mBtnConfig = config;
            // A non-null list hides the single bar and shows the button row; a null list leaves
            // the view as it is.
            mLayoutBar.setVisibility(View.GONE);
            mLayoutBtn.setVisibility(View.VISIBLE);
            int btnSize = mBtnConfig.size();
            TextView bottomItem;
            for (int i = 0; i < btnSize; i++) {
                DriveSupportcityResponse.Button button = mBtnConfig.get(i);
                // Inflated without a parent, so the LayoutParams passed to addView below are the
                // ones that take effect.
                bottomItem = (TextView) LayoutInflater.from(getContext()).inflate(
                        R.layout.ddrive_bottom_module, null);
                android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every button gets the same weight of 1, so the container shares its extra space
                // equally among them.
                params.weight = 1;
                // Gaps go only between buttons: with three buttons the left margins are 0, 20 and
                // 20 pixels.
                if (btnSize > 1 && i > 0) {
                    params.leftMargin = 20;
                }
                mLayoutBtn.addView(bottomItem, params);
                bottomItem.setOnClickListener(new DDriveBtnClickListener(i));
                // An empty or missing text keeps whatever text the inflated module layout already
                // has.
                if (!TextUtil.isEmpty(button.text)) {
                    bottomItem.setText(button.text);
                }
                setStyle(bottomItem, button.style);
            }
        }
    }

    public void setDDriveRealtimeListener(DDriveRealtimeListener listener) {
        mListener = listener;
    }

}
