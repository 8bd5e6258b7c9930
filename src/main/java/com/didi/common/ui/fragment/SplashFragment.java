/*
 * Shows a splash screen that moves on to the home screen when a timed handler message fires, and
 * shortens or lengthens that wait when an advertisement image arrives. onCreateView inflates the
 * view and blocks its touches. It also schedules a fetch of IM common sentences 500 ms later,
 * creates the trace and net log directories, and queues MSG_EXIT_APP for 4000 ms. onStart requests
 * an advertisement unless the launching intent carries from_intro=true. When an ad bitmap loads,
 * the pending exit message is replaced by one at 2000 ms and the image fades in. isDestory and
 * mBitmap are shared between that listener and onDestroyView, so a bitmap that arrives late is
 * recycled instead of shown.
 */
package com.didi.common.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.AdvertisementHelper;
import com.didi.common.helper.AnnouncementHelper;
import com.didi.common.helper.IconHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.Constant;
import com.didi.common.util.FileUtil;
import com.didi.common.util.Utils;
import com.didi.frame.FragmentMgr;
import com.didi.frame.business.redirector.RedirectEngine;
import com.didi.im.db.IMDBDataHelper;
import com.didi.im.model.IMCommons;
import com.didi.im.net.IMRequest;
import com.garvidor.didi.psnger.R;

public class SplashFragment extends SlideFragment {

    /**
     * The only message code mHandler acts on. Both the first timer and the ad timer post this
     * code, so removeMessages(MSG_EXIT_APP) cancels either of them.
     */
    private static final int MSG_EXIT_APP = 2;
    /**
     * Delay in ms from an ad loading to entering the app. It replaces the 4000 ms timer, so an ad
     * loading 1 s after the view is created moves entry to about 3 s.
     */
    private static final int TIME_DELAY_LAUNCH = 2000;

    private static final int TIME_LEAST_LAUNCH = 4000;

    private ImageView imgSplashLogo;

    private ImageView mCoverView;

    /**
     * The advertisement bitmap held by this fragment, which onDestroyView recycles if it is not
     * already recycled.
     */
    private Bitmap mBitmap = null;

    private View mView ;
    /**
     * Set in onDestroyView and read by the ad listener, which can still be called after the view
     * is gone.
     */
    boolean isDestory = false  ;

    /**
     * Removes any other queued exit message so enterApp is not run a second time. It then preloads
     * icons and passes navigation to RedirectEngine.home().
     */
    private void enterApp() {
        mHandler.removeMessages(MSG_EXIT_APP);

        IconHelper.preLoadIconList();

        RedirectEngine.home();
    }

    private void getCommonSentence(){

        // The request is started 500 ms later through UiThreadHandler rather than inline in
        // onCreateView.
        UiThreadHandler.postDelayed(new Runnable() {

            @Override
            public void run() {

                IMRequest.getIMCommonList(Preferences.getInstance().getCommonVersion(), new ResponseListener<IMCommons>() {
                    @Override
                    public void onFinish(IMCommons responseObj) {
                        // Only a non-null response with error code 0 stores the new version, which
                        // the next request sends via getCommonVersion, and inserts the sentences.
                        if(responseObj != null && responseObj.getErrorCode() == 0){
                            //插入请求到的常用语
                            Preferences.getInstance().setCommonVresion(responseObj.getVersion());
                            IMDBDataHelper.insertCommonSentence(responseObj , null);
                        }
                        // super.onFinish runs whether or not the response succeeded.
                        super.onFinish(responseObj);
                    }
                });
            }

        },500);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.splash_fragment, null);
        mCoverView = (ImageView) mView.findViewById(R.id.iv_cover);
        imgSplashLogo = (ImageView) mView.findViewById(R.id.imgSplashLogo);
        UiHelper.shieldTouchEvent(mView);
        getCommonSentence();

        FileUtil.mkDir(Utils.getPrivatePath() + Constant.TRACE_LOG_DIR);
        FileUtil.mkDir(Utils.getPrivatePath() + Constant.NET_LOG_DIR);
        // Baseline timer: without an advertisement the app is entered after 4000 ms.
        mHandler.sendEmptyMessageDelayed(MSG_EXIT_APP, TIME_LEAST_LAUNCH);

        AnnouncementHelper.checkLocalImgState();
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the image views' bitmaps before mBitmap is recycled below, so no view is left
        // pointing at a recycled bitmap.
        mCoverView.setImageBitmap(null);
        imgSplashLogo.setImageBitmap(null);
        isDestory = true ;
        // Cancels the pending exit so enterApp does not fire after the view has been torn down.
        mHandler.removeMessages(MSG_EXIT_APP);
        if(mBitmap != null && !mBitmap.isRecycled()){
            mBitmap.recycle();
        }
        FragmentMgr.getInstance().detachSplashFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The ad is skipped only when the intent exists and has from_intro set to true; a null
        // intent still shows it.
        if (getActivity().getIntent() == null || !getActivity().getIntent().getBooleanExtra("from_intro", false))
            AdvertisementHelper.showAdvertisement(mAdvertisementImageListener);
    }

    @Override
    public boolean shouldBeAddedToBackStack() {
        return true;
    }

    private AdvertisementHelper.AdvertisementImageListener mAdvertisementImageListener = new AdvertisementHelper.AdvertisementImageListener() {
        @Override
        public void onLoad(Bitmap bitmap) {
            // A null bitmap leaves the original 4000 ms timer running unchanged.
            if (bitmap == null) { return;
            }
            if(isDestory){
                bitmap.recycle();
                return ;
            }
            // Resets the timer so the exit happens TIME_DELAY_LAUNCH after the ad appears, whether
            // that is earlier or later than the first deadline.
            mHandler.removeMessages(MSG_EXIT_APP);
            mHandler.sendEmptyMessageDelayed(MSG_EXIT_APP, TIME_DELAY_LAUNCH);

            mBitmap = bitmap;
            mCoverView.setImageBitmap(mBitmap);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            mCoverView.startAnimation(animation);

        }
    };

    /**
     * Runs handleMessage on the thread that created the fragment; any code other than MSG_EXIT_APP
     * falls through the switch with no action.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case MSG_EXIT_APP:
                enterApp();
                break;
            }
        };
    };

}
