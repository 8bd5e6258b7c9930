/*
 * A five-star rating bar for the review page. Touches on the inner layout map the finger's x
 * position to a level from 0 to 5, light that many stars, play a per-level sound once per star
 * entered and report the level text to a StarListener. setIsCanTouch attaches the touch handler
 * and setLevel sets the stars from code; both paths share mLevel, mStarTxt and the played flags.
 * setListener must be called before touch is enabled, because the touch path calls mListener
 * without a null check.
 */
package com.didi.common.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.didi.common.base.DidiApp;
import com.garvidor.didi.psnger.R;

import x.ImageView;

/**
 * 点评页面的星星点击控件
 */
public class DriverStarView extends RelativeLayout{

    /**
     * Current rating, 0 for none up to 5; read by getStarLevel and changed by both setSelect and
     * setLevel.
     */
    private int mLevel;
    /**
     * Static, so the drawable ids are shared by every instance; setDarkResource changes the gray
     * star for all of these views, and it shows only on later setImageResource calls.
     */
    private static int sDarkStarDrawableId  = R.drawable.driverpage_star_gray;
    private static int sBrightStarDrawableId = R.drawable.driverpage_star_light;
    private ImageView mOneStar;
    private ImageView mTwoStar;
    private ImageView mThreeStar;
    private ImageView mFourStar;
    private ImageView mFiveStar;
    private RelativeLayout mLayout;
    /**
     * Per-star flags that keep a level's sound from replaying while the finger stays over the same
     * star; a flag clears when the finger leaves that star's zone, and setLevel clears all of
     * them.
     */
    private boolean isOnePlayed;
    private boolean isTwoPlayed;
    private boolean isThreePlayed;
    private boolean isFourPlayed;
    private boolean isFivePlayed;

    /**
     * Set on any ACTION_MOVE so that the ACTION_UP after a drag skips re-reading x, and the level
     * from the last move stands.
     */
    private boolean isMove;

    private String mStarTxt;

    private StarListener mListener;

    /**
     * Inflates the star layout into this view and starts with all five stars gray, level 0 and
     * empty text; touch stays off until setIsCanTouch(true).
     */
    public DriverStarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.driver_star_selector, this);
        mLayout = (RelativeLayout) findViewById(R.id.selector_layout);
        mOneStar = (ImageView) findViewById(R.id.star_one);
        mTwoStar = (ImageView) findViewById(R.id.star_two);
        mThreeStar = (ImageView) findViewById(R.id.star_three);
        mFourStar = (ImageView) findViewById(R.id.star_four);
        mFiveStar = (ImageView) findViewById(R.id.star_five);

        mOneStar.setImageResource(sDarkStarDrawableId);
        mTwoStar.setImageResource(sDarkStarDrawableId);
        mThreeStar.setImageResource(sDarkStarDrawableId);
        mFourStar.setImageResource(sDarkStarDrawableId);
        mFiveStar.setImageResource(sDarkStarDrawableId);
        mLevel = 0;
        mStarTxt = "";
    }

    private OnTouchListener changeListener = new OnTouchListener() {
        // Returns true for every action, so the layout keeps receiving the rest of the gesture.
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isMove = false;
                    break;
                case MotionEvent.ACTION_UP:

                    if (!isMove) {
                        float x = event.getX();
                        setSelect(x);
                    }
                    // Lifting the finger with no star chosen returns without notifying; otherwise
                    // onTouchListener fires once per completed touch.
                    if (mLevel == 0) {
                        return true;
                    }else {
                        mListener.onTouchListener();
                        break;
                    }
            case MotionEvent.ACTION_MOVE:
                isMove = true;
                float x = event.getX();
                setSelect(x);
                break;
            }
            return true;
        }
    };

    /**
     * Maps x to a level by comparing it with the stars' left edges: each star's zone runs from its
     * own left edge to the next star's, and the fifth star's zone has no right bound. The checks
     * run in order and a later match relights the earlier stars, so for x between star three and
     * star four the second branch first darkens star two, then the third branch lights stars one
     * to three and sets level 3. Within this method star one is only ever lit.
     */
    private int setSelect(float x){
        if (x >= mOneStar.getLeft() && x < mTwoStar.getLeft()){
            mOneStar.setImageResource(sBrightStarDrawableId);
            mLevel = 1;
            if (isOnePlayed == false){
                isOnePlayed = true;
                DidiApp.getInstance().playSound(R.raw.sfx_star_1);
            }
            mStarTxt = getContext().getString(R.string.star_level_1_txt);
        }else {
            isOnePlayed = false;
        }

        if (x >= mTwoStar.getLeft() && x < mThreeStar.getLeft()){
            mOneStar.setImageResource(sBrightStarDrawableId);
            mTwoStar.setImageResource(sBrightStarDrawableId);
            mLevel = 2;
            if (isTwoPlayed == false){
                isTwoPlayed = true;
                DidiApp.getInstance().playSound(R.raw.sfx_star_2);
            }
            mStarTxt = getContext().getString(R.string.star_level_2_txt);
        }else {
            mTwoStar.setImageResource(sDarkStarDrawableId);
            isTwoPlayed = false;
        }

        if (x >= mThreeStar.getLeft() && x < mFourStar.getLeft()){
            mThreeStar.setImageResource(sBrightStarDrawableId);
            mOneStar.setImageResource(sBrightStarDrawableId);
            mTwoStar.setImageResource(sBrightStarDrawableId);
            mLevel = 3;
            if (isThreePlayed == false){
                isThreePlayed = true;
                DidiApp.getInstance().playSound(R.raw.sfx_star_3);

            }
            mStarTxt = getContext().getString(R.string.star_level_3_txt);
        }else {
            mThreeStar.setImageResource(sDarkStarDrawableId);
            isThreePlayed = false;
        }

        if (x >= mFourStar.getLeft() && x < mFiveStar.getLeft()){
            mFourStar.setImageResource(sBrightStarDrawableId);
            mThreeStar.setImageResource(sBrightStarDrawableId);
            mOneStar.setImageResource(sBrightStarDrawableId);
            mTwoStar.setImageResource(sBrightStarDrawableId);
            mLevel = 4;
            if (isFourPlayed == false){
                isFourPlayed = true;
                DidiApp.getInstance().playSound(R.raw.sfx_star_4);
            }
            mStarTxt = getContext().getString(R.string.star_level_4_txt);
        }else {
            mFourStar.setImageResource(sDarkStarDrawableId);
            isFourPlayed = false;
        }

        if (x >= mFiveStar.getLeft()){
            mFourStar.setImageResource(sBrightStarDrawableId);
            mThreeStar.setImageResource(sBrightStarDrawableId);
            mOneStar.setImageResource(sBrightStarDrawableId);
            mTwoStar.setImageResource(sBrightStarDrawableId);
            mFiveStar.setImageResource(sBrightStarDrawableId);
            mLevel = 5;
            if (isFivePlayed == false){
                isFivePlayed = true;
                DidiApp.getInstance().playSound(R.raw.sfx_star_5);
            }
            mStarTxt = getContext().getString(R.string.star_level_5_txt);
        }else {
            mFiveStar.setImageResource(sDarkStarDrawableId);
            isFivePlayed = false;
        }

        // Left of the first star no branch matches, so mLevel keeps its previous value and
        // setLevel redraws that level, reloads its text and clears all played flags.
        if (x < mOneStar.getLeft()){
            setLevel(mLevel);
        }

        // Reports the text on every call, including each move event, even when the level has not
        // changed.
        mListener.onStarTxtListener(mStarTxt);

        return mLevel;
    }

    public int getStarLevel(){
        return mLevel;
    }

    public void setLightResource(){

    }

    public void setDarkResource(int resource){
        sDarkStarDrawableId = resource;
    }

    /**
     * Enables or disables rating by touch; disabling leaves the current level and stars as they
     * are.
     */
    public void setIsCanTouch(boolean can){
        if (can){
            mLayout.setOnTouchListener(changeListener);
        }else {
            mLayout.setOnTouchListener(null);
        }
    }

    /**
     * Draws the stars for a level with no sound and no listener callback. Each threshold lights
     * one star and overwrites mStarTxt, so the text ends as that of the highest lit star; level 3
     * gives the level-3 text with stars four and five gray. Levels above 5 light all five, while 0
     * or below gives all gray and empty text; mLevel keeps the raw value either way.
     */
    public void setLevel(int level){
        mLevel = level;

        if (mLevel >= 1){
            mOneStar.setImageResource(sBrightStarDrawableId);
            mStarTxt = getContext().getString(R.string.star_level_1_txt);
        }else {
            mOneStar.setImageResource(sDarkStarDrawableId);
            mStarTxt = "";
        }

        if (mLevel >= 2){
            mTwoStar.setImageResource(sBrightStarDrawableId);
            mStarTxt = getContext().getString(R.string.star_level_2_txt);
        }else {
            mTwoStar.setImageResource(sDarkStarDrawableId);
        }

        if (mLevel >= 3){
            mThreeStar.setImageResource(sBrightStarDrawableId);
            mStarTxt = getContext().getString(R.string.star_level_3_txt);
        }else {
            mThreeStar.setImageResource(sDarkStarDrawableId);
        }

        if (mLevel >= 4){
            mFourStar.setImageResource(sBrightStarDrawableId);
            mStarTxt = getContext().getString(R.string.star_level_4_txt);
        }else {
            mFourStar.setImageResource(sDarkStarDrawableId);
        }

        if (mLevel >= 5){
            mFiveStar.setImageResource(sBrightStarDrawableId);
            mStarTxt = getContext().getString(R.string.star_level_5_txt);
        }else {
            mFiveStar.setImageResource(sDarkStarDrawableId);
        }

        // Cleared so that the next touch plays the sound for whatever star it lands on, even the
        // one just set.
        isOnePlayed = false;
        isTwoPlayed = false;
        isThreePlayed = false;
        isFourPlayed = false;
        isFivePlayed = false;


    }

    public void setListener(StarListener listener){
        mListener = listener;
    }

    /**
     * onStarTxtListener receives the level text after each touch-driven selection; onTouchListener
     * fires when a touch ends with a level above 0.
     */
    public interface StarListener{
        void onStarTxtListener(String txt);
        void onTouchListener();
    }



}
