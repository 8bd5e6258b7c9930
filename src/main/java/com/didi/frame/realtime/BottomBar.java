/*
 * Bottom bar for the realtime call screen: it inflates its own layout and shows one set of child
 * panels per mode (taxi, car, flier, activity, beatles, topic). A static channel type, written by
 * setStyle and by the channel icon, decides whether taxi mode shows the text-entry panel, the
 * hold-to-talk voice panel or the car panel. Tapping the channel icon slides the other panel in
 * over 50 ms and swaps the type between DEFAULT and TEMPLE. Touch and click handlers call the
 * BottomBarListener directly, so setListener must be called before the user can touch the bar.
 */
package com.didi.frame.realtime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.didi.common.config.Preferences;
import com.didi.common.config.TaxiPreferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.ui.component.CommonDialog;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceLog;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.R;

import x.Button;
import x.ImageView;
import x.LinearLayout;
import x.TextView;

public class BottomBar extends RelativeLayout {
    /**
     * In changeToTaxi, DEFAULT and TEXT both show the text panel, TEXT_ONLY shows the car panel
     * with no channel icon, and any other value, TEMPLE (-1) included, shows the voice panel.
     */
    public static final int DEFAULT_CHANNEL_TYPE = 0;
    public static final int TEXT_ONLY_CHANNEL_TYPE = 1;
    public static final int TEXT_CHANNEL_TYPE = 2;
    public static final int TEMPLE_CHANNEL_TYPE = -1;
    /**
     * Milliseconds, shared by the channel slide and both fade animations.
     */
    private static final int CHANNEL_TYPE_ANIMATION_DURATION = 50;
    DialogHelper dialog;
    private Button mBookCall;
    private x.RelativeLayout mLayout;
    private ImageView mChannel;
    private x.RelativeLayout mCarLayout;
    private RealTimeCallView.BottomBarListener mListener;
    private x.RelativeLayout mTextLayout;
    private TextView mActivityView;
    private x.RelativeLayout mActivityLayout;
    private x.RelativeLayout mFlierLayout;
    private LinearLayout mTopicLayout;
    /**
     * Static, so the type is shared by every BottomBar instance and outlives any single view;
     * setStyle on one bar changes what the next changeToTaxi shows on any bar.
     */
    private static int mChannelType = 0;

    public BottomBar(Context context) {
        super(context);
        init();
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Hides every panel and the book button and shows only the activity panel with the activity
     * label; changeToBeatles uses the same panel with a different label.
     */
    public void changeToActivity() {

        mLayout.setVisibility(View.GONE);
        mChannel.setVisibility(View.GONE);
        mTextLayout.setVisibility(View.GONE);
        mCarLayout.setVisibility(View.GONE);
        mTopicLayout.setVisibility(View.GONE);

        mBookCall.setVisibility(View.GONE);
        mActivityLayout.setVisibility(View.VISIBLE);
        mActivityView.setText(R.string.realtime_bottom_bar_activity_btn_name);
        mFlierLayout.setVisibility(View.GONE);
    }

    public void changeToBeatles() {

        mLayout.setVisibility(View.GONE);
        mChannel.setVisibility(View.GONE);
        mTextLayout.setVisibility(View.GONE);
        mCarLayout.setVisibility(View.GONE);
        mBookCall.setVisibility(View.GONE);
        mTopicLayout.setVisibility(View.GONE);

        mActivityLayout.setVisibility(View.VISIBLE);
        mActivityView.setText(R.string.realtime_bottom_bar_beatles_btn_name);
        mFlierLayout.setVisibility(View.GONE);
    }

    /**
     * Car mode shows the car panel and the book button and resets the button to its enabled look.
     */
    public void changeToCar() {
        mLayout.setVisibility(View.GONE);
        mChannel.setVisibility(View.GONE);
        mTextLayout.setVisibility(View.GONE);
        mCarLayout.setVisibility(View.VISIBLE);
        mActivityLayout.setVisibility(View.GONE);
        mTopicLayout.setVisibility(View.GONE);
        mFlierLayout.setVisibility(View.GONE);

        mBookCall.setVisibility(View.VISIBLE);
        enableBookCall();
    }

    public void changeToFlier() {
        mLayout.setVisibility(View.GONE);
        mChannel.setVisibility(View.GONE);
        mTextLayout.setVisibility(View.GONE);
        mCarLayout.setVisibility(View.GONE);
        mActivityLayout.setVisibility(View.GONE);
        mFlierLayout.setVisibility(View.VISIBLE);
        mTopicLayout.setVisibility(View.GONE);

        mBookCall.setVisibility(View.VISIBLE);
        enableBookCall();
    }

    /**
     * Example: after the icon switches to voice, mChannelType is -1, neither first branch matches
     * and the inner else shows the voice panel with the text icon. A later tap on that icon
     * switches back to text.
     */
    public void changeToTaxi() {
        LogUtil.d("orderStyleTaxi=" + mChannelType);
        if (mChannelType == DEFAULT_CHANNEL_TYPE || mChannelType == TEXT_CHANNEL_TYPE) {
            mCarLayout.setVisibility(View.GONE);
            mChannel.setVisibility(View.VISIBLE);
            mLayout.setVisibility(View.GONE);
            mTextLayout.setVisibility(View.VISIBLE);
            mChannel.setImageResource(R.drawable.realtime_bottom_bar_channel_voice_selector);
        } else {
            if (mChannelType == TEXT_ONLY_CHANNEL_TYPE) {
                mLayout.setVisibility(View.GONE);
                mTextLayout.setVisibility(View.GONE);
                mCarLayout.setVisibility(View.VISIBLE);
                mChannel.setVisibility(View.GONE);
            } else {
                mChannel.setImageResource(R.drawable.realtime_bottom_bar_channel_text_selector);
                mCarLayout.setVisibility(View.GONE);
                mChannel.setVisibility(View.VISIBLE);
                mLayout.setVisibility(View.VISIBLE);
                mTextLayout.setVisibility(View.GONE);
            }
        }
        mActivityLayout.setVisibility(View.GONE);
        mFlierLayout.setVisibility(View.GONE);

        mBookCall.setVisibility(View.VISIBLE);
        mTopicLayout.setVisibility(View.GONE);
        enableBookCall();
    }

    /**
     * Topic texts are read from Preferences on every call, so changes show up the next time this
     * runs.
     */
    public void changeToTopic() {
        mLayout.setVisibility(View.GONE);
        mChannel.setVisibility(View.GONE);
        mTextLayout.setVisibility(View.GONE);
        mCarLayout.setVisibility(View.GONE);
        mBookCall.setVisibility(View.GONE);
        mActivityLayout.setVisibility(View.GONE);
        mFlierLayout.setVisibility(View.GONE);

        mTopicLayout.setVisibility(View.VISIBLE);
        TextView tv1 = (TextView) mTopicLayout.findViewById(R.id.bottom_bar_topic_guide_tv1);
        TextView tv2 = (TextView) mTopicLayout.findViewById(R.id.bottom_bar_topic_guide_tv2);

        tv1.setText(Preferences.getInstance().getTopicButtonText1());
        String tv2Text = Preferences.getInstance().getTopicButtonText2();
        tv2.setText(tv2Text);
        // An empty second text hides its view, leaving only the first topic entry tappable.
        tv2.setVisibility(TextUtil.isEmpty(tv2Text) ? GONE : VISIBLE);

        // One shared listener forwards the tapped view's id, so the receiver tells the two entries
        // apart by id.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View clicked) {
                mListener.onTopicClick(clicked.getId());
            }
        };
        tv1.setOnClickListener(listener);
        tv2.setOnClickListener(listener);
    }

    /**
     * Disabling also swaps the background and text colour; enableBookCall restores the orange
     * normal look that rightBtnListener uses on release.
     */
    public void disableBookCall() {
        mBookCall.setEnabled(false);
        mBookCall.setBackgroundResource(R.drawable.common_bg_circle_disable);
        mBookCall.setTextColor(ResourcesHelper.getColor(R.color.light_s_gray));
    }

    public void enableBookCall() {
        mBookCall.setEnabled(true);
        mBookCall.setBackgroundResource(R.drawable.realtime_bottom_bar_btn_normal);
        mBookCall.setTextColor(ResourcesHelper.getColor(R.color.orange));
    }

    public int getStyle() {
        return mChannelType;
    }

    /**
     * This is the way to re-enable the voice panel after nowCallListener disables it on finger up.
     */
    public void setCallEnable(boolean enabled) {
        if (mLayout != null) {
            mLayout.setEnabled(enabled);
        }
    }

    /**
     * Restores clickability that editListener removed. Car and flier panels are enabled only while
     * the city supports cars and the flier preference is set.
     */
    public void setEditViewEnble() {
        if (CityListHelper.isCarAvailable()) {
            mCarLayout.setEnabled(true);
        } else {
            mCarLayout.setEnabled(false);
        }

        if (Preferences.getInstance().isFlierAbility()) {
            mFlierLayout.setEnabled(true);
        } else {
            mFlierLayout.setEnabled(false);
        }

        mCarLayout.setClickable(true);
        mTextLayout.setClickable(true);
        mActivityLayout.setClickable(true);
        mFlierLayout.setClickable(true);
        mTopicLayout.setClickable(true);
    }

    public void setListener(RealTimeCallView.BottomBarListener listener) {
        mListener = listener;
    }

    public void setRightBtnName(String text) {
        mBookCall.setText(text);
    }

    /**
     * The log shows the value being replaced. Visibility is not refreshed here; changeToTaxi must
     * run afterwards for the new style to show.
     */
    public void setStyle(int style) {
        LogUtil.d("orderStyleTaxi1=" + mChannelType);
        mChannelType = style;
    }

    /**
     * Pairs with hideViewOnTouchDown, whose fade ends by setting INVISIBLE, so visibility is
     * restored first and then faded back in.
     */
    public void showViewOnTouchUp() {
        mBookCall.setVisibility(View.VISIBLE);
        scaleToShowAnimation(mBookCall);
        mChannel.setVisibility(View.VISIBLE);
        scaleToShowAnimation(mChannel);
    }

    /**
     * Slides v horizontally from -mLayout.getWidth() to 0. For example, with a 300 px bar the view
     * starts 300 px to the left and reaches place after 50 ms. The width is read at call time; the
     * listener still runs when the slide ends.
     */
    private void channelAnimation(View v, AnimationListener listener) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.ABSOLUTE, -mLayout.getWidth(),
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0);
        translateAnimation.setDuration(CHANNEL_TYPE_ANIMATION_DURATION);
        translateAnimation.setAnimationListener(listener);
        v.startAnimation(translateAnimation);
    }

    private void hideViewOnTouchDown() {
        scaleToHideAnimation(mBookCall);
        scaleToHideAnimation(mChannel);
    }

    /**
     * Called by every constructor, so all view fields are set before any public method runs.
     */
    private void init() {
        // Inflates with this as the root, so the layout's views become children of the bar and are
        // found through the returned view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.realtime_bottom_bar, this);
        mLayout = (x.RelativeLayout) view.findViewById(R.id.bottom_bar_nowcall_layout);
        // The voice panel uses a touch listener rather than a click listener because it needs
        // separate down, move and up events for press-and-hold.
        mLayout.setOnTouchListener(nowCallListener);

        mBookCall = (Button) view.findViewById(R.id.bottom_bar_book_btn);
        mBookCall.setOnTouchListener(rightBtnListener);

        mChannel = (ImageView) view.findViewById(R.id.bottom_bar_channel_img);
        mChannel.setOnClickListener(channelListener);
        LogUtil.d("orderStyleReal=" + mChannelType);

        mTextLayout = (x.RelativeLayout) view.findViewById(R.id.bottom_bar_textcall_layout);
        mTextLayout.setBackgroundResource(R.drawable.realtime_bottom_bar_textcall_bg_selector);
        mTextLayout.setOnClickListener(editListener);

        mCarLayout = (x.RelativeLayout) view.findViewById(R.id.bottom_bar_car_layout);
        mCarLayout.setBackgroundResource(R.drawable.realtime_bottom_bar_textcall_bg_selector);
        mCarLayout.setOnClickListener(editListener);

        mActivityLayout = (x.RelativeLayout) view.findViewById(R.id.bottom_bar_activity_layout);
        mActivityLayout.setOnClickListener(editListener);
        mActivityView = (TextView) view.findViewById(R.id.bottom_bar_activity_guide_tv);

        mFlierLayout = (x.RelativeLayout) view.findViewById(R.id.bottom_bar_flier_layout);
        mFlierLayout.setBackgroundResource(R.drawable.realtime_bottom_bar_textcall_bg_selector);
        mFlierLayout.setOnClickListener(editListener);

        mTopicLayout = (LinearLayout) view.findViewById(R.id.bottom_bar_topic_layout);
        mTopicLayout.setOnClickListener(editListener);
    }

    /**
     * An alpha fade rather than a scale. At the end the view becomes INVISIBLE, not GONE, so it
     * keeps its space and the bar layout does not shift.
     */
    private void scaleToHideAnimation(final View v) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(CHANNEL_TYPE_ANIMATION_DURATION);
        alphaAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        v.startAnimation(alphaAnimation);
    }

    /**
     * Sets no visibility; the caller must make the view visible first or the fade does not show.
     */
    private void scaleToShowAnimation(View v) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(CHANNEL_TYPE_ANIMATION_DURATION);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Any earlier dialog is dismissed before a new one is built, so at most one confirm dialog is
     * held at a time.
     */
    private void showConfimDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new DialogHelper(getContext());
        dialog.setIconType(CommonDialog.IconType.MICRO);
        dialog.setTitleContent(ResourcesHelper.getString(R.string.real_first_click_voice_trip_title),
                ResourcesHelper.getString(R.string.real_first_click_voice_trip_content));
        dialog.setSubmitBtnText(ResourcesHelper.getString(R.string.me_known));
        dialog.setListener(infoListener);
        dialog.show();
    }

    /**
     * Switches to text: sets the type first so getStyle and changeToTaxi see it at once. The text
     * panel is raised over the voice panel and slid in; voiceListener hides the voice panel when
     * the slide ends.
     */
    private void showInputText() {
        mChannelType = DEFAULT_CHANNEL_TYPE;
        mChannel.setImageResource(R.drawable.realtime_bottom_bar_channel_voice_selector);
        mTextLayout.setVisibility(View.VISIBLE);
        mTextLayout.bringToFront();
        channelAnimation(mTextLayout, voiceListener);
    }

    /**
     * Mirror of showInputText: the voice panel is raised and slid in, then textListener hides the
     * text panel.
     */
    private void showVoiceText() {
        mChannelType = TEMPLE_CHANNEL_TYPE;
        mChannel.setImageResource(R.drawable.realtime_bottom_bar_channel_text_selector);
        mLayout.setVisibility(View.VISIBLE);
        mLayout.bringToFront();
        channelAnimation(mLayout, textListener);
    }

    /**
     * mChannel is disabled on click and re-enabled in voiceListener or textListener when the
     * slide ends (or at once when the confirm dialog opens instead), so a second tap cannot start
     * an overlapping switch.
     */
    private View.OnClickListener channelListener = new View.OnClickListener() {
        @Override
        public void onClick(View clicked) {
            mChannel.setEnabled(false);
            if (mChannelType == TEMPLE_CHANNEL_TYPE) {
                showInputText();
            } else {
                // The voice hint dialog appears only once: the first-click flag is cleared right
                // after, and it needs the share-trip option on. Here the switch to voice waits for
                // infoListener.submitOnly.
                if (Preferences.getInstance().isFirstClickVoice() && TaxiPreferences.getInstance().isOpenShareTrip()) {
                    showConfimDialog();
                    mChannel.setEnabled(true);
                    Preferences.getInstance().setFirstClickVoide(false);
                } else {
                    showVoiceText();
                }
            }
            LogUtil.d("orderStyleTaxi=" + mChannelType);
        }
    };

    /**
     * Press-and-hold voice panel. When location or city checks fail, down shows a toast and
     * returns true without calling onShow. Other paths return false, so the view's own touch
     * handling still runs.
     */
    private View.OnTouchListener nowCallListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    TraceLog.addLog("vc_pressed");
                    if (Utils.isLocated() && Utils.isValidCity()) {

                        // Fades out the book button and channel icon while the user holds;
                        // showViewOnTouchUp brings them back.
                        hideViewOnTouchDown();
                        mLayout.setBackgroundResource(R.drawable.realtime_btn_trigger_pressed);
                        mListener.onShow();

                    } else {
                        ToastHelper.showLongError(R.string.located_failed_txt);
                        return true;
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    // The panel stays disabled after release until setCallEnable(true) is called.
                    mLayout.setEnabled(false);
                    mLayout.setBackgroundResource(R.drawable.realtime_btn_trigger_normal);
                    mListener.onHide(event);
                    break;

                case MotionEvent.ACTION_MOVE:
                    mListener.onMove(event);
                    break;

                default:
                    break;
            }
            return false;
        }
    };

    /**
     * All five panels stop being clickable at the first tap, so repeated taps cannot fire
     * onTextEditClick twice; setEditViewEnble makes them clickable again.
     */
    private OnClickListener editListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mCarLayout.setClickable(false);
            mTextLayout.setClickable(false);
            mActivityLayout.setClickable(false);
            mFlierLayout.setClickable(false);
            mTopicLayout.setClickable(false);
            mListener.onTextEditClick();
        }
    };

    /**
     * Swaps to the pressed look on down and back on up. onRightBtnClick is called on every
     * ACTION_UP without checking where the finger lifted.
     */
    private OnTouchListener rightBtnListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mBookCall.setBackgroundResource(R.drawable.realtime_bottom_bar_btn_pressed);
                    mBookCall.setTextColor(getResources().getColor(R.color.white));
                    break;
                case MotionEvent.ACTION_UP:
                    mBookCall.setBackgroundResource(R.drawable.realtime_bottom_bar_btn_normal);
                    mBookCall.setTextColor(getResources().getColor(R.color.orange));
                    mListener.onRightBtnClick();
                    break;
            }
            return false;
        }
    };

    /**
     * Only submitOnly acts; the other dialog callbacks leave the channel in text mode.
     */
    private CommonDialog.CommonDialogListener infoListener = new CommonDialog.CommonDialogListener() {
        @Override
        public void cancel() {

        }

        @Override
        public void firstClick() {

        }

        @Override
        public void secondClick() {

        }

        @Override
        public void submit() {

        }

        @Override
        public void submitOnly() {
            // Disables the icon again, because channelListener re-enabled it when the dialog
            // opened; textListener re-enables it after the slide.
            mChannel.setEnabled(false);
            showVoiceText();
        }

        @Override
        public void thirdClick() {

        }
    };

    /**
     * Runs when the text panel has finished sliding in. It hides the voice panel beneath and lets
     * the icon take taps again.
     */
    private AnimationListener voiceListener = new AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            mLayout.setVisibility(View.INVISIBLE);
            mChannel.setEnabled(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };

    /**
     * Runs when the voice panel has finished sliding in. It hides the text panel beneath and
     * re-enables the icon.
     */
    private AnimationListener textListener = new AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            mTextLayout.setVisibility(View.INVISIBLE);
            mChannel.setEnabled(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    };
}
