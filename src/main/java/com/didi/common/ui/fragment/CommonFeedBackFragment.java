/*
 * Lets the user type feedback and submit it, and also uploads the app's network log when submit is
 * pressed. The submit button is driven by an OnTouchListener instead of a click listener. A press
 * darkens its text. A release inside it starts uploadNetLog, checks the text, resolves a city id
 * and calls CommonRequest.doFeedback. The reply then either re-enables the button or clears the
 * text and returns to the previous fragment. uploadNetLog zips two log files on a background
 * thread and sends them, guarded by a static flag shared by every instance of the fragment.
 */
package com.didi.common.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.didi.common.base.BaseApplication;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.helper.LocationHelper;
import com.didi.common.helper.ResourcesHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.model.City;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.HttpHelper;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.util.Constant;
import com.didi.common.util.FileUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.TraceNetLog;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.business.Business;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.taxi.net.TaxiRequest;
import com.garvidor.didi.psnger.R;
import com.tencent.map.geolocation.TencentLocationManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class CommonFeedBackFragment extends SlideFragment {
    /**
     * Static, so the one-upload-at-a-time rule holds across fragment instances. uploadNetLog sets
     * it; the worker's early exits and the send's onFinish clear it.
     */
    private static final AtomicBoolean netLogUploading = new AtomicBoolean(false);
    private Button tvSubmit;
    private EditText etFeedback;

    /**
     * Title bar back arrow: hides the soft keyboard tied to etFeedback, plays the click sound,
     * then goes back to the previous fragment.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Utils.hideInputMethod(getActivity(), etFeedback);
            DidiApp.getInstance().playSound(R.raw.sfx_click);
            FragmentMgr.getInstance().backToPreFragment();
        }
    };

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                DidiApp.getInstance().playSound(R.raw.sfx_click);
                tvSubmit.setTextColor(ResourcesHelper.getColor(R.color.text_color_dark_gray));
                break;
            }
            case MotionEvent.ACTION_UP: {
                // A release outside the button's bounds counts as a cancel: only the text color is
                // reset and nothing is sent.
                if (event.getX() < 0 || event.getY() < 0 || event.getX() > v.getWidth() || event.getY() > v.getHeight()) {
                    tvSubmit.setTextColor(ResourcesHelper.getColor(R.color.text_color_light_gray));
                    break;
                }
                // The net log upload starts on every release inside the button, before the text is checked.
                uploadNetLog();
                tvSubmit.setTextColor(ResourcesHelper.getColor(R.color.text_color_light_gray));
                // Text that fails either emptiness check shows the feedback_hit toast and stops
                // here, leaving the button enabled.
                if (TextUtils.isEmpty(etFeedback.getText()) || TextUtil.isEmpty(etFeedback.getText().toString())) {
                    ToastHelper.showShortInfo(R.string.feedback_hit);
                    break;
                }
                // Disabled here to stop repeat sends. A failed submit turns it back on.
                tvSubmit.setEnabled(false);

                // Example: a stored id of "-1" or an empty one falls back to looking up the Taxi
                // city list by the located city name. If no city matches, the original value, such
                // as "-1", is sent unchanged.
                String cityId = Preferences.getInstance().getCurrentCityId();
                if (TextUtil.isEmpty(cityId) || "-1".equals(cityId)) {
                    City city = CityListHelper.getCityByName(Business.Taxi, LocationHelper.getCurrentCity());
                    if (city != null) {
                        LogUtil.d("---------------city id db:" + city.cityID + " city:" + city.name);
                        cityId = city.cityID + "";
                    }
                }

                CommonRequest.doFeedback(etFeedback.getText().toString(), cityId
                    , new ResponseListener<BaseObject>() {
                        @Override
                        public void onFinish(BaseObject obj) {
                            // replaceEmptyErrorMessage runs before validate, so a failed reply
                            // that has no message of its own carries submit_failed.
                            obj.replaceEmptyErrorMessage(R.string.submit_failed);
                            if (!HttpHelper.validate(obj)) {
                                tvSubmit.setEnabled(true);
                                return;
                            }
                            // Clearing the text fires afterTextChanged, which disables the button
                            // again before the fragment is popped.
                            etFeedback.setText(null);
                            ToastHelper.showShortInfo(R.string.submit_sucsed);
                            Utils.hideInputMethod(getActivity(), etFeedback);
                            FragmentMgr.getInstance().backToPreFragment();
                        }
                    }
                );
                break;
            }
            default:
                break;
            }
            // Returning true consumes every touch event on the button, so its own click and
            // pressed-state handling never run; the color changes above give the press feedback
            // instead.
            return true;
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        // Android passes touches to an OnTouchListener only while the view is enabled, so
        // disabling tvSubmit here also stops the touch listener from sending.
        public void afterTextChanged(Editable s) {
            if (!TextUtil.isEmpty(etFeedback.getText().toString())) {
                tvSubmit.setEnabled(true);
            } else {
                tvSubmit.setEnabled(false);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    };

    @Override
    public boolean onBackPressed() {
        Utils.hideInputMethod(BaseApplication.getAppContext(), etFeedback);
        FragmentMgr.getInstance().backToPreFragment();
        return true;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowUtil.resizeRecursively(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.feedback, null);
        setTitleBar();
        initViews(root);
        setListeners();
        return root;
    }

    private void initViews(View root) {
        // 屏蔽非feebackLayout区域的事件
        UiHelper.shieldTouchEvent(root.findViewById(R.id.feebackLayout));
        tvSubmit = (Button) root.findViewById(R.id.tvSubmit);
        etFeedback = (EditText) root.findViewById(R.id.feedback);
        etFeedback.setText(null);
        // Starts disabled to match the cleared text; the watcher enables it once the user types
        // something non-empty.
        tvSubmit.setEnabled(false);
        TraceNetLog.saveLog();
    }

    private void setListeners() {
        tvSubmit.setOnTouchListener(onTouchListener);
        etFeedback.addTextChangedListener(textWatcher);
    }

    private void setTitleBar() {
        TitleBar titleBar = TitleBarHelper.getTitleBar();
        titleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector, onClickListener);
        titleBar.setTitle(R.string.feedback);
        titleBar.hideRight();

        TitleBarHelper.showTitleBar();
    }

    /**
     * Only feedback containing the locate_txt string is also passed, with the stored phone, to
     * TencentLocationManager.feedback. Null or empty text does nothing.
     */
    private void updateLocLog() {
        if (etFeedback != null && etFeedback.getText() != null
            && !TextUtil.isEmpty(etFeedback.getText().toString())) {
            String feedback = etFeedback.getText().toString();
            String compare = ResourcesHelper.getString(R.string.locate_txt);
            if (feedback.contains(compare)) {
                TencentLocationManager loc = TencentLocationManager.getInstance(BaseApplication.getAppContext());
                loc.feedback(feedback, Preferences.getInstance().getPhone());
            }
        }
    }

    /**
     * Zipping and sending run on a new thread, one upload at a time; calls during an upload skip it.
     */
    private void uploadNetLog() {
        // Runs before the flag check, so location feedback is sent on every release inside the
        // button, even while a log upload is still running.
        updateLocLog();
        // compareAndSet lets exactly one caller move the flag from false to true; other calls
        // return until the worker or the send callback sets it back.
        if (!netLogUploading.compareAndSet(false, true)) {
            return;
        }
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // The log, its backup and the archive all sit in the same NET_LOG_DIR under the
                // private path.
                File netLogFile = new File(Utils.getPrivatePath() + Constant.NET_LOG_DIR + File.separator + "netlog.log");
                File bakNetLogFile = new File(Utils.getPrivatePath() + Constant.NET_LOG_DIR + File.separator + "netlog.bak");
                String zipFile = Utils.getPrivatePath() + Constant.NET_LOG_DIR + File.separator + "netlog.zip";

                File[] files = {netLogFile, bakNetLogFile};
                String zipName = FileUtil.zipFile(files, zipFile);

                LogUtil.d("-----------netlog zipName:" + zipName + " isnull:" + TextUtils.isEmpty(zipName) + " size:" + FileUtil.getFileSize(zipName));
                // An empty name or a zero-size archive means nothing was zipped, so the flag is
                // cleared and nothing is sent.
                if(TextUtils.isEmpty(zipName) || FileUtil.getFileSize(zipName) <= 0) {
                    netLogUploading.set(false);
                    return;
                }

                // Archives of 25000 bytes or more are not sent and are left in place.
                if (FileUtil.getFileSize(zipName) >= 25000) {
                    netLogUploading.set(false);
                    return;
                }


                TaxiRequest.sendlog(zipFile, new ResponseListener<BaseObject>() {

                    @Override
                    public void onFinish(BaseObject object) {
                        super.onFinish(object);
                        LogUtil.d("-----------netlog onFinish:" + object.errno);
                        // Clearing the flag here is what lets a later submit start another upload.
                        netLogUploading.set(false);
                    }

                    @Override
                    public void onSuccess(BaseObject object) {
                        LogUtil.d("-----------netlog successed:" + object.errno);
                        // A successful send deletes the whole NET_LOG_DIR, including the archive
                        // and both source logs.
                        FileUtil.deleteDir(new File(Utils.getPrivatePath() + Constant.NET_LOG_DIR));
                    }
                });
            }
        };
        Thread sendNetLogThread = new Thread(runnable);
        sendNetLogThread.start();
    }
}
