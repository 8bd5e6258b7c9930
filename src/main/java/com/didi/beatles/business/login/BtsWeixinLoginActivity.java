/*
 * Collects a carpool nickname and gender, prefilled from the shared BtsRoleInfo, and registers
 * them with the server. WeChat sign-in runs as a chain: weixinAuth sends an auth request, and the
 * resulting code arrives later as a BTS_WEIXIN_GET_CODE event on the EventBus. onWeixinCode swaps
 * that code for an access token, and loadWeixinUserInfo fetches the profile to fill the nickname
 * and gender. One loading dialog spans the token and profile requests and is removed at whichever
 * step ends the chain. Submitting with a non-empty trimmed nickname and a chosen gender updates
 * the shared role info and returns RESULT_OK.
 */
package com.didi.beatles.business.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.didi.beatles.helper.BtsDialogHelper;
import com.didi.beatles.model.BtsWeixinToken;
import com.didi.beatles.model.BtsWeixinUserInfo;
import com.didi.beatles.model.event.BtsWeixinGetCodeEvent;
import com.didi.beatles.model.role.BtsRandNickname;
import com.didi.beatles.model.role.BtsRegisterResult;
import com.didi.beatles.model.role.BtsRoleInfo;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.net.BtsResponseListener;
import com.didi.beatles.net.BtsUrls;
import com.didi.beatles.ui.activity.base.BtsBaseAc;
import com.didi.beatles.utils.BtsCommonDefine;
import com.didi.common.helper.ToastHelper;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.garvidor.didi.psnger.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 登记顺风车基本信息（昵称、性别）。可用微信授权取得昵称和性别，也可手填或随机取昵称；
 * 提交成功后 base_state 为 true，返回 RESULT_OK。
 */
public class BtsWeixinLoginActivity extends BtsBaseAc {

    /**
     * Filled in order with the app id, the app secret and the authorization code, then appended to
     * BtsUrls.WEIXIN_HOST.
     */
    private static final String WEIXIN_TOKEN_URL = "sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
    /**
     * Filled with the access token and then the openid from the token reply.
     */
    private static final String WEIXIN_USER_INFO_URL = "sns/userinfo?access_token=%s&openid=%s";

    private EditText mNickEdit;
    private TextView mMaleView;
    private TextView mFemaleView;
    /** 性别，见 BtsCommonDefine.BTS_GENDER_* */
    private int mGender = BtsCommonDefine.BTS_GENDER_UNKNOW;

    /**
     * 以请求码 103 打开
     */
    public static void startActivity(Activity activity) {
        // Any exception from starting the activity is only printed, so a failed launch leaves the
        // caller where it was.
        try {
            Intent intent = new Intent(activity, BtsWeixinLoginActivity.class);
            activity.startActivityForResult(intent, BtsCommonDefine.BTS_WEIXIN_LOGIN_REQUEST_CODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bts_weixin_login_activity);
        initTitleBar(R.string.bts_weixin_login_title).hideRight();

        mNickEdit = (EditText) findViewById(R.id.bts_nick_edit);
        // Prefills the field with the current nickname; this relies on BtsRoleInfo already holding
        // common info.
        mNickEdit.setText(BtsRoleInfo.getInstance().getCommonInfo().nick_name);
        mMaleView = (TextView) findViewById(R.id.bts_gender_male);
        mFemaleView = (TextView) findViewById(R.id.bts_gender_female);
        mMaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGender(BtsCommonDefine.BTS_GENDER_MALE);
            }
        });
        mFemaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGender(BtsCommonDefine.BTS_GENDER_FEMALE);
            }
        });
        findViewById(R.id.bts_random_nick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    loadRandNickname();
                }
            }
        });
        findViewById(R.id.bts_weixin_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    weixinAuth();
                }
            }
        });
        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isFastDoubleClick()) {
                    submit();
                }
            }
        });
        // Registration is what lets onWeixinCode receive the code event; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // This also removes any loading dialog left behind by a request whose callback returned
        // early because the page was finishing.
        BtsDialogHelper.removeLoadingDialog();
    }

    private void setGender(int gender) {
        mGender = gender;
        // Exactly one view ends up selected for a male or female code. Any other value, such as
        // one taken from WeChat, clears both views but is still stored, and submit only rejects
        // BTS_GENDER_UNKNOW.
        mMaleView.setSelected(gender == BtsCommonDefine.BTS_GENDER_MALE);
        mFemaleView.setSelected(gender == BtsCommonDefine.BTS_GENDER_FEMALE);
    }

    private void loadRandNickname() {
        // Sends the current gender code, which is still unknown if none has been picked yet.
        BtsRequest.getRandNickName(String.valueOf(mGender), new BtsResponseListener<BtsRandNickname>() {
            @Override
            public void onSuccess(BtsRandNickname result) {
                // An empty suggestion leaves the field untouched, and nothing is written once the
                // page is finishing.
                if (!isFinishing() && !TextUtil.isEmpty(result.nick)) {
                    mNickEdit.setText(result.nick);
                }
            }

            @Override
            public void onError(BtsRandNickname result) {
                ToastHelper.showLongError(result.getFullErrorMsg());
            }

            @Override
            public void onFail(BtsRandNickname result) {
                ToastHelper.showLongError(result.getFullErrorMsg());
            }
        });
    }

    /**
     * 未安装微信时只提示
     */
    private void weixinAuth() {
        IWXAPI api = WXAPIFactory.createWXAPI(this, BtsCommonDefine.WEIXIN_LOGIN_APP_ID);
        if (!api.isWXAppInstalled()) {
            ToastHelper.showShortInfo(R.string.wexin_uninstall_tip);
            return;
        }
        api.registerApp(BtsCommonDefine.WEIXIN_LOGIN_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for profile access, which the later userinfo request needs; the
        // state string is echoed back with the code.
        req.scope = "snsapi_userinfo";
        req.state = "bts_login";
        api.sendReq(req);
    }

    @Subscriber(tag = "BTS_WEIXIN_GET_CODE")
    public void onWeixinCode(BtsWeixinGetCodeEvent event) {
        if (isFinishing()) {
            return;
        }
        // A failed or empty code ends the chain before any dialog is shown.
        if (!event.success || TextUtil.isEmpty(event.code)) {
            ToastHelper.showShortError(R.string.bts_weixin_login_fail);
            return;
        }
        // This dialog stays up through both the token request and the profile request.
        BtsDialogHelper.loadingDialog(this, getString(R.string.bts_common_loading_data), false, null);
        String url = BtsUrls.WEIXIN_HOST + String.format(WEIXIN_TOKEN_URL, BtsCommonDefine.WEIXIN_LOGIN_APP_ID,
                BtsCommonDefine.WEIXIN_LOGIN_APP_KEY, event.code);
        BtsRequest.getWeixinToken(url, new BtsResponseListener<BtsWeixinToken>() {
            @Override
            public void onFinish(BtsWeixinToken token) {
                // An early return here leaves the dialog for onDestroy to remove.
                if (isFinishing()) {
                    return;
                }
                // On a bad token the dialog is removed here, because the profile request will not
                // run.
                if (!token.isAvailable() || TextUtil.isEmpty(token.access_token)) {
                    BtsDialogHelper.removeLoadingDialog();
                    ToastHelper.showShortError(R.string.bts_weixin_login_fail);
                    return;
                }
                loadWeixinUserInfo(token);
            }
        });
    }

    private void loadWeixinUserInfo(final BtsWeixinToken token) {
        String url = BtsUrls.WEIXIN_HOST + String.format(WEIXIN_USER_INFO_URL, token.access_token, token.openid);
        BtsRequest.getWeixinUserInfo(url, new BtsResponseListener<BtsWeixinUserInfo>() {
            @Override
            public void onFinish(BtsWeixinUserInfo info) {
                // The dialog is removed before the finishing check, so every profile reply closes
                // it.
                BtsDialogHelper.removeLoadingDialog();
                if (isFinishing()) {
                    return;
                }
                if (!info.isAvailable()) {
                    ToastHelper.showShortError(R.string.bts_weixin_login_fail);
                    return;
                }
                mNickEdit.setText(info.nickname);
                // WeChat's sex value is used directly as the gender code.
                setGender(info.sex);
                // Stores the openid on the server with no listener, so its outcome is ignored.
                BtsRequest.saveWeixinRoleSetting(token.openid, null);
            }
        });
    }

    private void submit() {
        // The nickname is trimmed first, so one made only of spaces counts as empty.
        final String nick = mNickEdit.getText().toString().trim();
        if (TextUtil.isEmpty(nick)) {
            ToastHelper.showShortError(R.string.bts_weixin_login_need_nick);
            return;
        }
        if (mGender == BtsCommonDefine.BTS_GENDER_UNKNOW) {
            ToastHelper.showShortError(R.string.bts_weixin_login_need_gender);
            return;
        }
        BtsDialogHelper.loadingDialog(this, getString(R.string.bts_order_process), false, null);
        BtsRequest.passengerRegister(nick, String.valueOf(mGender), null, new BtsResponseListener<BtsRegisterResult>() {
            @Override
            public void onFinish(BtsRegisterResult result) {
                BtsDialogHelper.removeLoadingDialog();
                if (isFinishing()) {
                    return;
                }
                if (!result.isAvailable()) {
                    ToastHelper.showLongError(result.getFullErrorMsg());
                    return;
                }
                // Local role info is updated by hand after success, so later readers see the new
                // nickname and a completed base_state without reloading.
                BtsRoleInfo.getInstance().getCommonInfo().nick_name = nick;
                BtsRoleInfo.getInstance().getCommonInfo().base_state = true;
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
