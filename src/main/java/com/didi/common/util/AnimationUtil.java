/*
 * Static helpers that start fade, scale, rotate and slide animations on a given View. fadeOut,
 * fadeIn and move each post a runnable through UiThreadHandler with a delay equal to the
 * animation's duration, so a follow-up step runs about when the animation finishes. move keeps
 * per-view state in the tag at ANIM_TAG: the tag is set when a move starts and cleared by its
 * delayed relayout, and any second move on that view is refused while the tag is set.
 */
package com.didi.common.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.didi.common.handler.UiThreadHandler;
import com.garvidor.didi.psnger.R;

public class AnimationUtil {
    
    /**
     * 透明度从0.8渐变到1的效果。
     * 
     * @param view
     */
    public static void boom(final View view, final int duration){
        AlphaAnimation alp = new AlphaAnimation(0.8f, 1f);
        alp.setDuration(duration);
        // Keeps the final alpha of 1 applied after the animation ends instead of reverting to the
        // view's own alpha.
        alp.setFillAfter(true);
        view.startAnimation(alp);
    }

    
    /**
     * 空实现，不做任何动画。
     * 
     * @param v
     */
    public static void shake(View v){
    }
    
    /**
     * 透明度从0.1渐变到完全透明。
     * 
     * @param view
     */
    public static void shrink(final View view, final int duration){
        AlphaAnimation alp = new AlphaAnimation(0.1f, 0);
        alp.setDuration(duration);
        // Keeps the view drawn at alpha 0 after the animation ends, so it stays invisible while
        // still taking its place in layout.
        alp.setFillAfter(true);
        view.startAnimation(alp); 
    }
    
    /**
     * 渐变退出
     * @param view
     */
    public static void fadeOut(final View view, final int duration){
        // Passing true makes both children use the set's interpolator.
        AnimationSet animSet = new AnimationSet(true);
        
        // Pivots of 0.5 relative to self shrink the view toward its center, down to a tenth of its
        // width and height.
        ScaleAnimation scale = new ScaleAnimation(1f, 0.1f,1f,0.1f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alp = new AlphaAnimation(1f, 0.1f);
        
        animSet.addAnimation(scale);
        animSet.addAnimation(alp);
        // Applies the duration to both child animations.
        animSet.setDuration(duration);

        view.startAnimation(animSet); 
        // There is no fillAfter, so the view would snap back to full size when the set ends; the
        // hide posted with the same delay covers that moment.
        UiThreadHandler.postDelayed(new Runnable() {
            public void run() {
                ViewUtil.hide(view);
            }
        }, duration);
    }
    
    /**
     * 渐变出现
     * @param v
     */
    public static void fadeIn(final View v, final int anim){
        AnimationSet animSet = new AnimationSet(true);
        
        // Grows from a tenth of the view's size to full size around its center.
        ScaleAnimation scale = new ScaleAnimation(0.1f, 1.0f,0.1f,1.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alp = new AlphaAnimation(0.1f, 1);
        
        animSet.addAnimation(scale);
        animSet.addAnimation(alp);
        animSet.setDuration(anim);

        // Shown first so the fade is visible while it runs.
        ViewUtil.show(v);
        v.startAnimation(animSet); 
        // Repeats the show once the animation's duration has passed.
        UiThreadHandler.postDelayed(new Runnable() {
            public void run() {
                ViewUtil.show(v);
            }
        }, anim);
    }
    
    /**
     * 逆时针旋转90度。
     * 
     * @param view
     */
    public static void rotateRight(View view){
        if(view == null){
            return;
        }
        RotateAnimation animation =new RotateAnimation(0f,-90f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        animation.setFillAfter(true);
        // A 1 ms duration with fillAfter makes the turn practically instant and lasting; only
        // drawing rotates, and the layout bounds stay as they were.
        animation.setDuration(1);
        view.startAnimation(animation);
    }
    
    /**
     * A resource id is used as the tag key so this tag cannot collide with other keyed tags on the
     * view.
     */
    private final static int ANIM_TAG = R.id.interpolator;
    public static boolean move(final View view, int left, int top,long anim)
    {
        // Passes no interpolator, so the animation keeps its default one.
        return  move(view, left, top,anim,null);
    }

    /**
     * 让view从当前位置平移指定的距离，动画结束后把view重新布局到新位置。
     * 动画进行中再次调用会直接返回false。
     * 
     * @param view 需要移动的view对象
     * @param left 水平方向的偏移量。
     * @param top 垂直方向的偏移量。
     * @param anim 动画所持续的时长。
     * @param inter 插值器，可为null。
     */
    public static boolean move(final View view, int left, int top,long anim, Interpolator inter)
    {
        // A non-null tag at ANIM_TAG marks a move whose delayed relayout is still pending; the tag
        // holds the interpolator (or a marker when none is given) and is cleared when that relayout runs.
        if(view.getTag(ANIM_TAG) != null)
        {
            return false;
        }
        
        view.setTag(ANIM_TAG, inter != null ? inter : Boolean.TRUE);
        // Targets come from the current layout; for example, a view at left 100 moved by 30 ends
        // at left 130.
        final int newleft = view.getLeft()+left;
        final int newtop = view.getTop()+top;
        final int width = view.getWidth();
        final int height = view.getHeight();
        
        // Drops any running animation so the translation starts from the laid-out position.
        view.clearAnimation();
        TranslateAnimation translateAnimation = new TranslateAnimation(0, left, 0, top);
        translateAnimation.setDuration(anim);
        if(inter != null)
        {
            translateAnimation.setInterpolator(inter);
        }
        // The runnable removes the translation before calling layout, so the offset is not drawn
        // on top of the new bounds. It keeps the old width and height and clears the tag so a
        // later move is accepted.
        UiThreadHandler.postDelayed(new Runnable() {
            public void run() {
                view.clearAnimation();
                view.layout(newleft, newtop, newleft+width, newtop+height);
                view.setTag(ANIM_TAG, null);
            }
        }, anim);
        view.startAnimation(translateAnimation);
        return true;
    }
    
    
     /**
     *  向下平移自身高度的距离。
     *
     * @param view 需要移动的view对象
     * @param time 动画所持续的时间。
     */
    public static boolean translateDownAnim(View view, int time){
        // There is no fillAfter, so the view jumps back to its place once the slide ends.
        TranslateAnimation translateAnimationDown = new TranslateAnimation(0, 0, 0, view.getHeight());
        translateAnimationDown.setDuration(time);
        translateAnimationDown.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(translateAnimationDown);
        return true;
    }
    

     /**
     *  滑动入场效果。
     *
     * @param view 需要移动的view对象
     * @param time 动画所持续的时间。
     */
    public static boolean slideUpAnim(View view, int time){
        ViewUtil.show(view);
        // Height is read right after the show call; a view that has not yet been laid out reports
        // 0 and does not visibly slide.
        TranslateAnimation translateAnimationUp = new TranslateAnimation(0, 0, view.getHeight(), 0);
        translateAnimationUp.setDuration(time);
        translateAnimationUp.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(translateAnimationUp);
        return true;
    }
    
}
