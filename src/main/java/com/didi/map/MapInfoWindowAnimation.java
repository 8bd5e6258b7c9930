/*
 * Sets up info-window animations through the Tencent map's InfoWindowAnimationManager, using
 * animation objects held in static fields. Each method returns quietly when the map or its manager
 * is absent. initAnimation builds the appear effect: fade and scale from 0 to 1 over 500 ms with
 * an overshooting interpolator, and no moving animation. addInfoWindowAnimation runs a 300 ms
 * rotation, and the clear methods undo either setup.
 */
package com.didi.map;

import android.view.animation.AnticipateOvershootInterpolator;

import com.tencent.tencentmap.mapsdk.maps.InfoWindowAnimationManager;
import com.tencent.tencentmap.mapsdk.maps.model.AlphaAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.Animation;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationSet;
import com.tencent.tencentmap.mapsdk.maps.model.RotateAnimation;
import com.tencent.tencentmap.mapsdk.maps.model.ScaleAnimation;

public class MapInfoWindowAnimation {

    public final static int ANIMATE_APPEAR_DURATION = 500;
    public final static int ANIMATE_DISAPPEAR_DURATION = 500;

    private static Animation animateScaleAppear = new ScaleAnimation(0, 1, 0, 1);
    private static Animation animateAlphaAppear = new AlphaAnimation(0.0F, 1.0F);
    private static AnimationSet animateSetAppear = new AnimationSet(true);

    /**
     * Rotations to -180 and +180 degrees; addInfoWindowAnimation picks one of them by its flag.
     */
    private static Animation animationInfowindow = new RotateAnimation(0, -180, 0, 1, 0);
    private static Animation animationInfo = new RotateAnimation(0, 180, 0, 1, 0);


    public static void initAnimation() {
        if (MapController.getMap() == null) {
            return;
        }
        InfoWindowAnimationManager infoWindowAnimationManager = MapController.getMap().getInfoWindowAnimationManager();
        if (infoWindowAnimationManager == null) {
            return;
        }
        // The set is emptied first, so repeated calls rebuild it with the same two members instead
        // of piling them up.
        animateSetAppear.cleanAnimation();
        animateSetAppear.addAnimation(animateAlphaAppear);
        animateSetAppear.addAnimation(animateScaleAppear);
        animateSetAppear.setDuration(ANIMATE_APPEAR_DURATION);
        // AnticipateOvershootInterpolator with tension 2 pulls back slightly, then overshoots
        // before settling.
        animateSetAppear.setInterpolator(new AnticipateOvershootInterpolator(2.0F));
        infoWindowAnimationManager.setInfoWindowMovingAnimation(null);
        infoWindowAnimationManager.setInfoWindowAppearAnimation(animateSetAppear);
    }

    /**
     * Only empties the shared set. The manager still holds it as the appear animation until
     * initAnimation fills it again.
     */
    public static void clearAnimation() {
        if (MapController.getMap() == null) {
            return;
        }
        InfoWindowAnimationManager infoWindowAnimationManager = MapController.getMap().getInfoWindowAnimationManager();
        if (infoWindowAnimationManager == null) {
            return;
        }
        animateSetAppear.cleanAnimation();
    }

    /**
     * True selects the -180 rotation and false the +180 one. The duration is reset to 300 ms each
     * call, and the animation starts at once, reporting to the given listener.
     */
    public static void addInfoWindowAnimation(AnimationListener animationListener, boolean bool) {
        if (MapController.getMap() == null) {
            return;
        }
        InfoWindowAnimationManager infoWindowAnimationManager = MapController.getMap().getInfoWindowAnimationManager();
        if (infoWindowAnimationManager == null) {
            return;
        }

        Animation animation;
        if (bool) {
            animation = animationInfowindow;
        } else {
            animation = animationInfo;
        }
        animation.setDuration(300);
        infoWindowAnimationManager.setInfoWindowAnimation(animation, animationListener);
        infoWindowAnimationManager.startAnimation();
    }

    public static void clearInfoWindowAnimation() {
        if (MapController.getMap() == null) {
            return;
        }
        InfoWindowAnimationManager infoWindowAnimationManager = MapController.getMap().getInfoWindowAnimationManager();
        if (infoWindowAnimationManager == null) {
            return;
        }
        // Clears both the animation and its listener.
        infoWindowAnimationManager.setInfoWindowAnimation(null, null);
    }

}
