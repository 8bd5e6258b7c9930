/*
 * Starts a vertical slide animation on a view, loading the in or out resource by the flag through
 * the application context; both methods start it immediately and always return true.
 */
package com.didi.beatles.common.utils;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.didi.common.base.DidiApp;
import com.garvidor.didi.psnger.R;

public class BtsAnimationUtil {


    /**
     * 上滑出现动画
     */
    public static boolean translateDownToUpAnim(View view,boolean in) {
        view.startAnimation(AnimationUtils
                .loadAnimation(DidiApp.getAppContext(),in? R.anim.bts_down_to_up_slide_in:R.anim.bts_down_to_up_slide_out));
        return true;
    }

    /**
     * Mirror of the upward slide, choosing the top-to-bottom in and out resources.
     */
    public static boolean translateUpToDownAnim(View view,boolean in) {
        view.startAnimation(AnimationUtils
                .loadAnimation(DidiApp.getAppContext(), in?R.anim.bts_up_to_down_slide_in:R.anim.bts_up_to_down_slide_out ));
        return true;
    }
}
