/*
 * Five-star rating control inflated from a layout. A touch listener on the inner layout turns the
 * finger's x position into a level from 0 to 5 through setSelect. setSelect brightens every star
 * up to that level, plays a per-level sound once each time the touch enters that level's band, and
 * reports the matching hint text to the StarListener. Touch stays off until setIsCanTouch(true)
 * attaches the listener. setLevel shows a level from code with no sound or callback, and
 * getStarLevel returns whichever of the two last set mLevel.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.RelativeLayout;

import com.didi.common.base.DidiApp;
import com.garvidor.didi.psnger.R;

import x.ImageView;

public class StarView extends RelativeLayout {

    /**
     * The five star images, looked up in the constructor; their getLeft() values split the x axis
     * into the rating bands that setSelect tests.
     */
    private ImageView mOneStar;
    private ImageView mTwoStar;
    private ImageView mThreeStar;
    private ImageView mFourStar;
    private ImageView mFiveStar;

    /** 星星等级 */
    private int mLevel;

    /** 星星提示文字 */
    private String mStarTxt;

    /** 点亮星星 */
    private static final int sBrightStarDrawableId = R.drawable.comment_star_btn_pressed;

    /** 暗掉星星 */
    private static final int sDarkStarDrawableId = R.drawable.comment_star_btn_normal;

    /** 是否移动 */
    private boolean isMove;

    /** 总星级布局 */
    private RelativeLayout mLayout;

    /**
     * One flag per level, set when that level's sound has played and cleared when the touch leaves
     * its band, so dragging inside a band plays the sound once and re-entering it plays it again.
     */
    private boolean isOnePlayed;
    private boolean isTwoPlayed;
    private boolean isThreePlayed;
    private boolean isFourPlayed;
    private boolean isFivePlayed;

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's children here, so the findViewById
        // calls below can find them.
        inflate(context, R.layout.star_selector, this);

        mLayout = (RelativeLayout) findViewById(R.id.selector_layout);
        mOneStar = (ImageView) findViewById(R.id.star_one);
        mTwoStar = (ImageView) findViewById(R.id.star_two);
        mThreeStar = (ImageView) findViewById(R.id.star_three);
        mFourStar = (ImageView) findViewById(R.id.star_four);
        mFiveStar = (ImageView) findViewById(R.id.star_five);

        // Starts with all stars dark, level 0 and empty hint text; touch is not enabled yet.
        mOneStar.setImageResource(sDarkStarDrawableId);
        mTwoStar.setImageResource(sDarkStarDrawableId);
        mThreeStar.setImageResource(sDarkStarDrawableId);
        mLevel = 0;
        mStarTxt = "";

        mFourStar.setImageResource(sDarkStarDrawableId);
        mFiveStar.setImageResource(sDarkStarDrawableId);
    }

    /**
     * 设置等级
     *
     * @param pix x轴坐标值
     * @return 返回星级
     *
     */
    private int setSelect(float pix) {

        // The five band checks run in order and each true branch overwrites mLevel and mStarTxt,
        // so the last matching band wins; a miss only darkens its own star, except this first
        // block, which also resets level and text to 0 and empty. Example: pix between the third
        // and fourth stars' left edges fails blocks one and two, brightens stars one to three in
        // block three with level 3, and blocks four and five only darken their own stars. Touching
        // left of the first star leaves level 0 and every star dark.
        if (pix >= mOneStar.getLeft() && pix < mTwoStar.getLeft()) {
            mOneStar.setImageResource(sBrightStarDrawableId);
            mLevel = 1;
            if (!isOnePlayed) {
                isOnePlayed = true;
                DidiApp.getInstance().playSound(R.raw.sfx_star_1);
            }
            mStarTxt = getContext().getString(R.string.star_level_1_txt);
        } else {
            mOneStar.setImageResource(sDarkStarDrawableId);
            mLevel = 0;
            mStarTxt = "";
            isOnePlayed = false;
        }

        if (pix >= mTwoStar.getLeft() && pix < mThreeStar.getLeft()) {
            mOneStar.setImageResource(sBrightStarDrawableId);
            mTwoStar.setImageResource(sBrightStarDrawableId);
            mLevel = 2;
            if (!isTwoPlayed) {
                isTwoPlayed = true;
                DidiApp.getInstance().playSound(R.raw.sfx_star_2);
            }
            mStarTxt = getContext().getString(R.string.star_level_2_txt);
        } else {
            mTwoStar.setImageResource(sDarkStarDrawableId);
            isTwoPlayed = false;
        }

        if (pix >= mThreeStar.getLeft() && pix < mFourStar.getLeft()) {
            mThreeStar.setImageResource(sBrightStarDrawableId);
            mOneStar.setImageResource(sBrightStarDrawableId);
            mTwoStar.setImageResource(sBrightStarDrawableId);
            mLevel = 3;
            if (!isThreePlayed) {
                isThreePlayed = true;
                DidiApp.getInstance().playSound(R.raw.sfx_star_3);
            }
            mStarTxt = getContext().getString(R.string.star_level_3_txt);
        } else {
            mThreeStar.setImageResource(sDarkStarDrawableId);
            isThreePlayed = false;
        }

        if (pix >= mFourStar.getLeft() && pix < mFiveStar.getLeft()) {
            mFourStar.setImageResource(sBrightStarDrawableId);
            mThreeStar.setImageResource(sBrightStarDrawableId);
            mOneStar.setImageResource(sBrightStarDrawableId);
            mTwoStar.setImageResource(sBrightStarDrawableId);
            mLevel = 4;
            if (!isFourPlayed) {
                isFourPlayed = true;
                DidiApp.getInstance().playSound(R.raw.sfx_star_4);
            }
            mStarTxt = getContext().getString(R.string.star_level_4_txt);
        } else {
            mFourStar.setImageResource(sDarkStarDrawableId);
            isFourPlayed = false;
        }

        // This last band has no upper bound, so any x at or past the fifth star's left edge, even
        // beyond the view, gives level 5.
        if (pix >= mFiveStar.getLeft()) {
            mFourStar.setImageResource(sBrightStarDrawableId);
            mThreeStar.setImageResource(sBrightStarDrawableId);
            mOneStar.setImageResource(sBrightStarDrawableId);
            mTwoStar.setImageResource(sBrightStarDrawableId);
            mFiveStar.setImageResource(sBrightStarDrawableId);
            mLevel = 5;

            if (!isFivePlayed) {
                isFivePlayed = true;
                DidiApp.getInstance().playSound(R.raw.sfx_star_5);
            }
            mStarTxt = getContext().getString(R.string.star_level_5_txt);
        } else {
            mFiveStar.setImageResource(sDarkStarDrawableId);
            isFivePlayed = false;
        }
        // The hint text is reported on every call, including empty text for level 0.
        if (null != mListener) {
            mListener.onStarTxtListener(mStarTxt);
        }
        return mLevel;
    }

    public int getStarLevel() {
        return mLevel;
    }

    /**
     * set all the star can touch or not
     * @param canTouch
     */
    public void setIsCanTouch(boolean canTouch){
        // With null the layout has no touch listener, so dragging and tapping no longer change the
        // level, while setLevel still does.
        if(canTouch){
            mLayout.setOnTouchListener(changeListener);
        }else{
            mLayout.setOnTouchListener(null);
        }
    }

    /**
     * 根据具体等级 显示星级
     *
     * @param level 星级数
     */
    public void setLevel(int level){
        // Each check is cumulative, so a value above 5 shows five bright stars with the level-5
        // text while mLevel keeps the raw value, and 0 or below shows all dark with empty text;
        // unlike setSelect, no sound plays and no listener is called.
        mLevel = level;
        if (mLevel >= 1){
            mOneStar.setImageResource(sBrightStarDrawableId);
            mStarTxt = getContext().getString(R.string.star_level_1_txt);
        }else{
            mOneStar.setImageResource(sDarkStarDrawableId);
            mStarTxt = "";
        }

        if (mLevel >= 2){
            mTwoStar.setImageResource(sBrightStarDrawableId);
            mStarTxt = getContext().getString(R.string.star_level_2_txt);
        }else{
            mTwoStar.setImageResource(sDarkStarDrawableId);
        }

        if (mLevel >= 3){
            mThreeStar.setImageResource(sBrightStarDrawableId);
            mStarTxt = getContext().getString(R.string.star_level_3_txt);
        }else{
            mThreeStar.setImageResource(sDarkStarDrawableId);
        }

        if (mLevel >= 4){
            mFourStar.setImageResource(sBrightStarDrawableId);
            mStarTxt = getContext().getString(R.string.star_level_4_txt);
        }else{
            mFourStar.setImageResource(sDarkStarDrawableId);
        }

        if (mLevel >= 5){
            mFiveStar.setImageResource(sBrightStarDrawableId);
            mStarTxt = getContext().getString(R.string.star_level_5_txt);
        }else{
            mFiveStar.setImageResource(sDarkStarDrawableId);
        }

        // Clearing the flags makes the next touch in any band play its sound, even in the band
        // matching the level shown.
        isOnePlayed = false;
        isTwoPlayed = false;
        isThreePlayed = false;
        isFourPlayed = false;
        isFivePlayed = false;
    }

    private OnTouchListener changeListener = new OnTouchListener(){

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                // When the listener vetoes the press, returning false from ACTION_DOWN means this
                // listener gets no more events of that gesture, so the level stays as it was.
                case MotionEvent.ACTION_DOWN:
                    if (null != mListener ) {
                        if(mListener.onTouchDownListener()){
                            return false;
                        }
                    }
                    isMove = false;

                    break;
                // While dragging, each move updates the level live.
                case MotionEvent.ACTION_MOVE:
                    isMove = true;
                    setSelect(event.getX());

                    break;
                case MotionEvent.ACTION_UP:
                    // A tap without movement selects at the release point; after a drag the
                    // selection from the last move stands.
                    if (!isMove){
                        float x = event.getX();
                        setSelect(x);
                    }
                    // onTouchUpListener runs on every release that reaches here, and its return
                    // value is ignored.
                    if (null != mListener ) {
                        mListener.onTouchUpListener();
                    }

                    break;
                default:
                    break;
            }

            return true;
        }
    };

    /**
     * 监听事件回调
     */
    public interface StarListener {

        /**
         * 监听touch事件 如果返回true，则不进行星级滑动处理
         *
         * @return
         */
        public boolean  onTouchDownListener();

        /**
         * 监听touch事件
         */
        public boolean  onTouchUpListener();

        /**
         * 监听星级等级后，显示具体等级
         *
         * @param starTxt
         */
        public void onStarTxtListener(String starTxt);
    };

    /**
     * Optional; every use checks it for null.
     */
    private StarListener mListener;

    public void setListener(StarListener listener) {
        mListener = listener;
    }
}
