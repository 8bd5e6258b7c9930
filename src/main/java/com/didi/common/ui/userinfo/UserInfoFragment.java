/*
 * Shows and edits the signed-in user's profile on a screen of rows laid out in three vertical
 * containers. setupViews tags each row with its title's string resource id, and one click listener
 * uses that tag to open a picker, an editing screen started for a result, a web page or the avatar
 * menu. Edits that come back through onActivityResult or a picker are first written into the row,
 * then sent through updateInfoToServer, and on rejection the row is rolled back. The shared
 * mUserInfo must be loaded in onCreate before onCreateView builds the rows. The listener added in
 * onActivityCreated is removed again in onDestroy.
 */
package com.didi.common.ui.userinfo;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.didi.beatles.model.role.BtsRoleInfo;
import com.didi.beatles.net.BtsRequest;
import com.didi.beatles.ui.activity.h5.BtsCertificationWebActivity;
import com.didi.beatles.ui.activity.h5.BtsProfileWebActivity;
import com.didi.beatles.upload.BtsPicUploadWebActivity;
import com.didi.common.config.DidiFileConfig;
import com.didi.common.config.Preferences;
import com.didi.common.handler.UiThreadHandler;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.model.BaseObject;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.ui.component.UiHelper;
import com.didi.common.ui.component.VerticalViewContainer;
import com.didi.common.ui.fragment.SlideFragment;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.FileUtil;
import com.didi.common.util.ImageUtil;
import com.didi.common.util.MarketChannelHelper;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;
import com.didi.common.util.WindowUtil;
import com.didi.frame.CommonContainerActivity;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.didi.frame.titlebar.TitleBar;
import com.didi.frame.titlebar.TitleBarHelper;
import com.didi.soso.location.LocationController;
import com.garvidor.didi.psnger.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserInfoFragment extends SlideFragment implements
        UserInfoHelper.UserInfoListener {
    /**
     * Request codes for the screens this fragment starts for a result; onActivityResult branches
     * on them, so each one must stay distinct.
     */
    public static final int REQUEST_CODE_MODIFY_NICKNAME = 1001;
    public static final int REQUEST_CODE_MODIFY_SIGN = 1002;
    public static final int REQUEST_CODE_MODIFY_TRAD = 1003;
    public static final int REQUEST_CODE_MODIFY_JOB = 1004;
    public static final int REQUEST_CODE_SELECT_PIC = 1005;
    public static final int REQUEST_CODE_CAPTURE_PIC = 1006;
    public static final int REQUEST_CODE_CROP_PIC = 1007;
    public static final int REQUSET_CODE_AUTH_STATE = 1008;

    private View mRootView;
    private VerticalViewContainer mFirstBlockContainer;
    private VerticalViewContainer mSecondBlockContainer;
    private VerticalViewContainer mThirdBlockContainer;
    /**
     * Profile shown and edited here. It is never null after onCreate, because an empty UserInfo is
     * used when UserInfoHelper has none.
     */
    private UserInfo mUserInfo;
    /**
     * Target file for the camera shot and for the re-encoded gallery image, reserved once in
     * onCreate. It is the input to the crop step and is deleted after an avatar upload finishes.
     */
    private File mAvatarOriginFile;
    /**
     * Output of the crop screen, taken fresh on each call to startCropIntent. It is the file
     * actually uploaded by updateAvatar.
     */
    private File mCropFile;
    private BottomListMenu mAvatarMenu;
    private ListPickerWindow<String> mSexPicker;
    private ListPickerWindow<UserInfo.Age> mAgePicker;
    /**
     * Age options fetched from the server on first use and reused while not empty.
     */
    private AgeList mAgeList;
    /**
     * Set only after the server accepts a change. back() reads it to decide whether to notify
     * other user-info listeners.
     */
    private boolean mIsInfoChanged = false;
    private TitleBar titleBar;
    private UserInfoItemView mCertificationItem;
    /**
     * Set from the certification or car-info web screen's result and read in onResume to refresh
     * the certification row.
     */
    private boolean needUpdateUserInfo = false;

    @Override
    public void onUserInfoChanged() {

    }

    /**
     * Listener callback from UserInfoHelper. It re-reads the shared user info and refreshes only
     * the certification row. It relies on mCertificationItem existing, which holds because the
     * listener is added in onActivityCreated, after onCreateView has run setupViews. The
     * isDestroyed guard skips updates that arrive after the fragment is gone.
     */
    @Override
    public void onGetInfo() {
        if (!isDestroyed()) {
            mUserInfo = UserInfoHelper.getUserInfo();
            if (mUserInfo == null) {
                mUserInfo = new UserInfo();
            }
            judgeCertificationTextColor(mUserInfo.getAuthState());
            mCertificationItem.fillInfo(R.string.certification, clipStringContent(mUserInfo.getAuth_desc()));
        }

    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            back();
        }
    };

    /**
     * Title-bar right action, installed only for the Beatles business. It opens the profile web
     * page when MainActivity has a live instance and does nothing otherwise.
     */
    private View.OnClickListener persionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (MainActivity.getActivity() != null) {
                BtsProfileWebActivity.startProfileWebActivity(MainActivity.getActivity(),
                    "0", 2);
            }
        }
    };

    /**
     * Returning true marks the back press as handled, so back() alone decides how the fragment
     * closes.
     */
    @Override
    public boolean onBackPressed() {
        back();
        return true;
    }

    /**
     * Leaves the screen. It clears the title bar's user-info flag, restores the side view, and
     * broadcasts a change only if some update succeeded. It then returns to the previous fragment
     * after a 500 ms delay on the UI thread.
     */
    private void back() {
        if (titleBar != null) {
            titleBar.setmIsUserInfoViewShow(false);
        }

        // When the screen was opened from the map, the left view is left as it is; from anywhere
        // else it is switched back to index 0.
        if (!FragmentMgr.getInstance().getUserInfoFrom().equals(FragmentMgr.UserInfoFrom.MAP)) {
            MainActivity.getActivity().switchLeftView(0);
        }
        if (mIsInfoChanged) {
            UserInfoHelper.notifyUserInfChange();
        }

        UiThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FragmentMgr.getInstance().backToPreFragment();
            }
        }, 500);
    }

    /**
     * Normalizes text for a row. Null, blank or the literal "null" in any case becomes empty. A
     * trimmed value of 12 or more characters is cut to 11 and given "...", so "Hello world wide"
     * becomes "Hello world...". Shorter values are returned trimmed.
     */
    private String clipStringContent(String target) {
        if (target == null || target.trim().equals("") || target.trim().equalsIgnoreCase("null")) {
            return "";
        } else if (target.trim().length() >= 12){
            return target.trim().substring(0, 11) + "...";
        } else {
            return target.trim();
        }
    }

    /**
     * Shared by all three containers. The tag is the string resource id each row was appended with
     * in setupViews, so a new row needs both an appendView tag and a case here.
     */
    private VerticalViewContainer.OnSonItemClickListener mOnItemClickListener = new VerticalViewContainer
            .OnSonItemClickListener() {

        @Override
        public void onItemClick(VerticalViewContainer father, View view, int tag) {
            // Drops a second tap that comes too soon, so two pickers or two editing screens can't
            // be opened at once.
            if (Utils.isFastDoubleClick()) {
                return;
            }
            UserInfo.Trade trade;
            Bundle args;
            // The second argument of toContainerActivityForResult picks the editing screen inside
            // CommonContainerActivity: 1 nickname, 2 signature, 3 trade, 4 company and job. The
            // bundle carries the current values. Rows with no case, such as the phone row, do
            // nothing when tapped.
            switch (tag) {
                case R.string.age:
                    selectAge((UserInfoItemView) view);
                    break;

                case R.string.nickname:
                    args = new Bundle();
                    args.putString("nickname", mUserInfo.getNickname());
                    toContainerActivityForResult(REQUEST_CODE_MODIFY_NICKNAME, 1, args);
                    break;

                case R.string.my_sign:
                    args = new Bundle();
                    args.putString("usersign", mUserInfo.getSign());
                    toContainerActivityForResult(REQUEST_CODE_MODIFY_SIGN, 2, args);
                    break;

                case R.string.business_field:
                    args = new Bundle();
                    trade = mUserInfo.getTrade();
                    args.putSerializable("trade", trade);
                    toContainerActivityForResult(REQUEST_CODE_MODIFY_TRAD, 3, args);
                    break;

                case R.string.company:
                    args = new Bundle();
                    args.putString("corp", mUserInfo.getCrop());
                    args.putString("employ", mUserInfo.getEmploy());
                    toContainerActivityForResult(REQUEST_CODE_MODIFY_JOB, 4, args);
                    break;

                case R.string.sex:
                    selectSex((UserInfoItemView) view);
                    break;
                case R.string.level:
                    openUserLevelWeb();
                    break;

                // Car info and certification both return under REQUSET_CODE_AUTH_STATE. Their
                // result only sets needUpdateUserInfo, and the refresh happens in onResume.
                case R.string.car_info:
                    WebViewModel webViewModel = new WebViewModel();
                    webViewModel.url = BtsRequest.getCarAuthUrl();
                    webViewModel.title = getString(R.string.car_info);
                    Intent intent = new Intent(getActivity(), BtsPicUploadWebActivity.class);
                    intent.putExtra("data_model", webViewModel);
                    startActivityForResult(intent, REQUSET_CODE_AUTH_STATE);
                    break;
                case R.string.certification:
                    WebViewModel webViewModel1 = new WebViewModel();
                    webViewModel1.url = BtsRequest.getUserAuthUrl();
                    webViewModel1.title = getString(R.string.certification);
                    Intent intent1 = new Intent(getActivity(), BtsCertificationWebActivity.class);
                    intent1.putExtra("data_model", webViewModel1);
                    startActivityForResult(intent1, REQUSET_CODE_AUTH_STATE);
                    break;
                case R.string.avatar:
                    editAvatar();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Colours the certification row from the clipped auth state. Empty or "0" makes both the hint
     * and the text light red. "3" makes the text light red, and any other value, for example "1",
     * makes it light gray. mCertificationItem must already exist.
     */
    private void judgeCertificationTextColor(String authSate) {
        String textState = clipStringContent(authSate);
        if (!textState.equals("") && !textState.equals("0")) {
            if (textState.equals("3")) {
                mCertificationItem.setTextColor(getResources().getColor(R.color.light_red));
            } else {
                mCertificationItem.setTextColor(getResources().getColor(R.color.light_gray));
            }
        } else {
            mCertificationItem.setHitColor(getResources().getColor(R.color.light_red));
            mCertificationItem.setTextColor(getResources().getColor(R.color.light_red));
        }
    }

    /**
     * Opens the level page only when getFilledLevelUrl builds a URL; otherwise the tap does
     * nothing. The page title is the user's level name.
     */
    private void openUserLevelWeb() {
        String levelUrl = getFilledLevelUrl();

        if (!TextUtils.isEmpty(levelUrl)) {
            WebViewModel webViewModel = new WebViewModel();
            webViewModel.title = mUserInfo.getLevelName();
            webViewModel.url = levelUrl;
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("data_model", webViewModel);
            startActivity(intent);
        }
    }

    /**
     * The menu is built once and then reused. Its listener writes the camera image to
     * mAvatarOriginFile, so the whole avatar chain depends on onCreate having set that file.
     */
    private void editAvatar() {
        if (mAvatarMenu == null) {
            this.mAvatarMenu = new BottomListMenu(getActivity(),
                    mRootView, TextUtil.getStringArray(R.array.avatar_menu));
            mAvatarMenu.setListMenuListener(new BottomListMenu.ListMenuListener() {

                @Override
                public void onItemSelected(int index, String item) {
                    // Item 0 starts the camera, which writes straight into mAvatarOriginFile. Item
                    // 1 opens the gallery and returns a content URI. Any other index does nothing.
                    // Both results continue in onActivityResult.
                    if (index == 0) {
                        // 拍照
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mAvatarOriginFile));
                        startActivityForResult(intent, REQUEST_CODE_CAPTURE_PIC);
                    } else if (index == 1) {
                        // 选择图片
                        Intent intent = new Intent();
                        // 使用Intent.ACTION_GET_CONTENT这个Action
                        intent.setType("image/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // 取得相片后返回本画面
                        startActivityForResult(intent, REQUEST_CODE_SELECT_PIC);
                    }
                }
            });
        }
        mAvatarMenu.showDialog();
    }

    /**
     * Returns null unless a level is set (not -1) and a level URL exists. Otherwise it appends
     * token, phone, location, version, channel and device fields as a query string.
     */
    private String getFilledLevelUrl() {
        if (mUserInfo != null && mUserInfo.getLevel() != -1 &&
                !TextUtil.isEmpty(mUserInfo.getLevelUrl())) {
            //点击用户等级的时候 传入相关的url参数进行等级的计算
            StringBuilder url = new StringBuilder(mUserInfo.getLevelUrl());
            // The query begins with "?" right after the stored URL, so the stored level URL is
            // expected to have no query part of its own.
            url.append("?token=").append(Preferences.getInstance().getToken());
            url.append("&phone=").append(Preferences.getInstance().getPhone());
            url.append("&lat=").append(LocationController.getInstance().getLatString());
            url.append("&lng=").append(LocationController.getInstance().getLngString());
            url.append("&maptype=").append("soso");
            url.append("&appversion=").append(Utils.getCurrentVersion());
            url.append("&datatype=1");
            url.append("&channel=").append(MarketChannelHelper.getChannelID());
            url.append("&systemName=").append(Utils.getModel());
            url.append("&systemVersion=").append(Build.VERSION.RELEASE);
            return url.toString();
        }
        return null;
    }

    /**
     * Loads the age options from the server only while the cached list is null or empty. The
     * picker is shown only after a successful load. On failure a tip shows the error number and
     * message joined together, for example "Fail:" followed by the code and the text.
     */
    private void selectAge(final UserInfoItemView ageItemView) {
        if (mAgeList == null || mAgeList.isEmpty()) {
            CommonRequest.getAgeList(new ResponseListener<AgeList>() {
                @Override
                public void onFinish(AgeList ageList) {
                    super.onFinish(ageList);
                    mAgeList = ageList;
                    showSelectWindow(ageItemView);
                }

                @Override
                public void onFail(AgeList ageList) {
                    super.onFail(ageList);
                    UiHelper.showTip("Fail:" + ageList.errno + ageList.errmsg);
                }
            });
        } else {
            showSelectWindow(ageItemView);
        }
    }

    /**
     * The picker and its listener are created on first use and keep the item view passed then.
     * Each later call only preselects the row's current text and shows the picker again.
     */
    private void selectSex(final UserInfoItemView sexItemView) {
        if (mSexPicker == null) {
            mSexPicker = new ListPickerWindow<String>(getActivity(),
                    mRootView, TextUtil.getStringArray(R.array.sex));
            mSexPicker.setListPickerListener(new ListPickerWindow.ListPickerListener<String>() {
                @Override
                public void onItemSelected(final int position,final String itemStr) {

                    // If updateContent returns true, the choice ends here and nothing is sent.
                    // Otherwise the row already shows the new value, and the server callback
                    // either commits it to mUserInfo or rolls the row back.
                    if (sexItemView.updateContent(itemStr)) {
                        return;
                    }
                    updateInfoToServer(new UpdateFinishCallBack() {
                        @Override
                        public void onSuccess() {
                            mUserInfo.setGenderStr(itemStr);
                        }

                        @Override
                        public void onFail() {
                            sexItemView.rollbackToOld();
                        }
                    }, new BasicNameValuePair("gender",
                            String.valueOf(mUserInfo.getGenderType(itemStr))));
                }
            });
        }
        mSexPicker.setSelectedItem(sexItemView.getContent());
        mSexPicker.showDialog();
    }

    /**
     * Sets up the shared title bar for this screen: a back button, the title and the Beatles-only
     * flag and right text. The flag set here is cleared again in back() and onPause.
     */
    private void setTitlebar() {
        TitleBarHelper.showTitleBar();
        titleBar = TitleBarHelper.getTitleBar();
        if (titleBar != null) {
            if (OrderHelper.getBusiness() == Business.Beatles) {
                titleBar.setmIsUserInfoViewShow(true);
                titleBar.setRightText(R.string.persional_page_txt, persionListener);
            }

            titleBar.setLeftDrawable(R.drawable.common_title_bar_btn_back_selector,
                backListener);

            titleBar.setTitle(R.string.userinfo);
            titleBar.hideRight();
        }
    }

    /**
     * Fills the three containers from mUserInfo, in display order: personal rows, then work rows,
     * then verification rows. Each row's tag is its title resource id, which onItemClick and
     * getChildByTag look up later, so two rows must not share a tag.
     */
    private void setupViews(View root) {
        mFirstBlockContainer = (VerticalViewContainer) root.findViewById(R.id.first_block);

        UserInfoItemView avatarItem = new UserInfoItemView(getActivity());
        avatarItem.fillImageInfo(R.string.avatar, mUserInfo.getAvatar(), R.drawable.menu_icn_head);
        mFirstBlockContainer.appendView(avatarItem, R.string.avatar);

        UserInfoItemView nicknameItem = new UserInfoItemView(getActivity());
        nicknameItem.setContentHint(R.string.please_input);
        // With no user nickname, the row shows empty and the stored nickname is reset to "", so
        // the editing screen opens with an empty value.
        if (Utils.isEmpty(mUserInfo.getUserNickname())) {
            nicknameItem.fillInfo(R.string.nickname, "");
            mUserInfo.setNickname("");
        } else {
            nicknameItem.fillInfo(R.string.nickname, clipStringContent(mUserInfo.getNickname()));
        }
        mFirstBlockContainer.appendView(nicknameItem, R.string.nickname);

        UserInfoItemView sexItem = new UserInfoItemView(getActivity());
        sexItem.setContentHint(R.string.please_select);
        sexItem.fillInfo(R.string.sex, mUserInfo.getGenderStr());
        mFirstBlockContainer.appendView(sexItem, R.string.sex);

        UserInfoItemView ageItem = new UserInfoItemView(getActivity());
        ageItem.setContentHint(R.string.please_select);
        UserInfo.Age age = mUserInfo.getAge();
        String ageContent = age != null ? age.ageContent : "";
        ageItem.fillInfo(R.string.age, clipStringContent(ageContent));
        mFirstBlockContainer.appendView(ageItem, R.string.age);

        // The phone row has no arrow and no click case, so it is display only.
        UserInfoItemView phoneItem = new UserInfoItemView(getActivity());
        phoneItem.hideArrow();
        phoneItem.fillInfo(R.string.mobile, mUserInfo.getPhone());
        mFirstBlockContainer.appendView(phoneItem, R.string.mobile);

        UserInfoItemView signItem = new UserInfoItemView(getActivity());
        signItem.setContentHint(R.string.please_input);
        signItem.fillInfo(R.string.my_sign, clipStringContent(mUserInfo.getSign()));
        mFirstBlockContainer.appendView(signItem, R.string.my_sign);

        UserInfoItemView levelItem = new UserInfoItemView(getActivity());
        levelItem.fillInfo(R.string.level, mUserInfo.getLevelName());
        mFirstBlockContainer.appendView(levelItem, R.string.level);

        mSecondBlockContainer = (VerticalViewContainer) root.findViewById(R.id.second_block);
        UserInfoItemView businessfieldItem = new UserInfoItemView(getActivity());
        businessfieldItem.setContentHint(R.string.please_select);
        UserInfo.Trade trade = mUserInfo.getTrade();
        String tradeContent = trade != null ? trade.tradeName : "";
        businessfieldItem.fillInfo(R.string.business_field, clipStringContent(tradeContent));
        mSecondBlockContainer.appendView(businessfieldItem, R.string.business_field);

        UserInfoItemView companyItem = new UserInfoItemView(getActivity());
        companyItem.setContentHint(R.string.please_input);
        // The title joins the company and job strings with "-". Each value is clipped, the two are
        // joined with three spaces, and the result is clipped again. "Acme" and "Engineer" give
        // "Acme   Engineer" (15 characters), which shows as "Acme   Engi...". Two empty values
        // give "   ", which trims to "".
        String title = getString(R.string.company) + "-" + getString(R.string.job_title);
        String corp = mUserInfo.getCrop();
        String employ = mUserInfo.getEmploy();
        companyItem.fillInfo(title, clipStringContent(clipStringContent(corp) + "   " + clipStringContent(employ)));
        mSecondBlockContainer.appendView(companyItem, R.string.company);

        mThirdBlockContainer = (VerticalViewContainer) root.findViewById(R.id.third_block);
        // Kept in a field, unlike the other rows, because onGetInfo and onResume refresh it later.
        // The colour is set before fillInfo.
        mCertificationItem = new UserInfoItemView(getActivity());
        mCertificationItem.setContentHint(R.string.please_certification);
        judgeCertificationTextColor(mUserInfo.getAuthState());
        mCertificationItem.fillInfo(R.string.certification, clipStringContent
            (mUserInfo.getAuth_desc()));
        mThirdBlockContainer.appendView(mCertificationItem, R.string.certification);

        UserInfoItemView carInfoItem = new UserInfoItemView(getActivity());
        carInfoItem.fillInfo(R.string.car_info, clipStringContent(mUserInfo.getCarInfo()));
        mThirdBlockContainer.appendView(carInfoItem, R.string.car_info);

        // The listener is attached only after every row has been appended.
        mFirstBlockContainer.setOnSonItemClickListener(mOnItemClickListener);
        mSecondBlockContainer.setOnSonItemClickListener(mOnItemClickListener);
        mThirdBlockContainer.setOnSonItemClickListener(mOnItemClickListener);
    }

    /**
     * Builds the age picker from mAgeList on first use only, so a later refetch does not change
     * its items. The selection is taken from mUserInfo rather than from the row text.
     */
    private void showSelectWindow(final UserInfoItemView ageItemView) {
        if (mAgePicker == null) {
            mAgePicker = new ListPickerWindow<UserInfo.Age>(getActivity(),
                    mRootView, mAgeList.getAgeList());
            mAgePicker.setListPickerListener(new ListPickerWindow.ListPickerListener<UserInfo
                    .Age>() {
                @Override
                public void onItemSelected(int position, final UserInfo.Age age) {
                    // As with sex, a true result from updateContent stops the update. On success
                    // the server gets the age option's id and mUserInfo stores the whole Age
                    // object.
                    if (ageItemView.updateContent(age.ageContent)) {
                        return;
                    }
                    updateInfoToServer(new UpdateFinishCallBack() {
                        @Override
                        public void onSuccess() {
                            mUserInfo.setAge(age);
                        }
                        @Override
                        public void onFail() {
                            ageItemView.rollbackToOld();
                        }
                    }, new BasicNameValuePair("age",
                            String.valueOf(age.id)));
                }
            });
        }
        mAgePicker.setSelectedItem(mUserInfo.getAge());
        mAgePicker.showDialog();
    }

    /**
     * Starts the system crop screen for a square 300x300 result that is written to a new mCropFile
     * and not returned inline. On KITKAT and later the incoming URI is turned into a file path
     * through FileUtil.getPath and passed as a file URI. Older versions pass it unchanged.
     */
    private void startCropIntent(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setDataAndType(Uri.fromFile(new File(FileUtil.getPath(getActivity(), uri))), "image/*");
        } else {
            intent.setDataAndType(uri, "image/*");
        }
        // A new output file is taken for every crop. The REQUEST_CODE_CROP_PIC branch and
        // updateAvatar both read this field, so it must be set before the crop result arrives.
        mCropFile = DidiFileConfig.getPhotoOutputFile();
        Uri outputUri = Uri.fromFile(mCropFile);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("noFaceDetection", true);

        startActivityForResult(intent, REQUEST_CODE_CROP_PIC);
    }

    /**
     * Opens CommonContainerActivity for a result. which_fragment chooses the hosted screen, and
     * any bundle entries are added as extras alongside it.
     */
    private void toContainerActivityForResult(int requestCode, int which_fragment, Bundle
            bundle) {
        Intent intent = new Intent(getActivity(),
                CommonContainerActivity.class);
        intent.putExtra("which_fragment",
                which_fragment);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        startActivityForResult(intent, requestCode);
    }

    /**
     * Shows the cropped image locally at once, then uploads mCropFile behind a loading dialog. The
     * preview bitmap comes from pathName scaled to the row's image size, and the upload always
     * sends mCropFile.
     */
    private void updateAvatar(String pathName) {
        final UserInfoItemView avatarItem = (UserInfoItemView)
                mFirstBlockContainer.getChildByTag(R.string.avatar);
        avatarItem.updateImage(ImageUtil.createBitmap(pathName, avatarItem.getImageViewSize()));
        // modify on server
        DialogHelper.loadingDialog(getActivity(), getString(R.string.avatar_uploading), true, null);
        CommonRequest.uploadUserAvatar(mCropFile, new ResponseListener<UploadAvatarResult>() {
            @Override
            public void onFinish(UploadAvatarResult uploadAvatarResult) {
                super.onFinish(uploadAvatarResult);
                // Both temporary image files are deleted once the server answers, whether or not
                // the upload was accepted.
                if (mAvatarOriginFile != null) {
                    FileUtil.deleteFile(mAvatarOriginFile);
                }

                if (mCropFile != null) {
                    FileUtil.deleteFile(mCropFile);
                }
                // If accepted, the returned URL replaces the avatar and marks the info as changed.
                // If rejected, the row is redrawn from the old avatar URL, dropping the local
                // preview.
                if (uploadAvatarResult.isAvailable()) {
                    mIsInfoChanged = true;
                    mUserInfo.setAvatar(uploadAvatarResult.getAvatarUrl());
                    // 使用url加载图片时，需要将url传递给UserInfoItemView
                    avatarItem.updateImage(uploadAvatarResult.getAvatarUrl());
                    UiHelper.showTip(R.string.userinfo_update_success);
                } else {
                    avatarItem.fillImageInfo(R.string.avatar, mUserInfo.getAvatar(), R.drawable.menu_icn_head);
                    UiHelper.showTip(R.string.userinfo_update_fail);
                }
                if (DialogHelper.isLoadingDialogShown()) {
                    DialogHelper.removeLoadingDialog();
                }
            }

            // Only closes the dialog. The files are kept and the row still shows the local
            // preview.
            @Override
            public void onFail(UploadAvatarResult uploadAvatarResult) {
                super.onFail(uploadAvatarResult);
                if (DialogHelper.isLoadingDialogShown()) {
                    DialogHelper.removeLoadingDialog();
                }
            }
        });
    }

    /**
     * Per-field hooks for updateInfoToServer. onSuccess commits the new value into mUserInfo, and
     * onFail rolls the row back to its previous content.
     */
    interface UpdateFinishCallBack {
        public void onSuccess();
        public void onFail();
    }

    /**
     * Sends the given fields in one request behind a loading dialog. Only onFinish is overridden:
     * an available response runs onSuccess, sets mIsInfoChanged and shows a success tip, and an
     * unavailable one runs onFail and shows the server's error message. callBack may be null.
     */
    private void updateInfoToServer(final UpdateFinishCallBack callBack,
                                    NameValuePair... nameValuePairs) {
        DialogHelper.loadingDialog(getActivity(), getString(R.string.userinfo_update), true, null);
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (NameValuePair nameValuePair : nameValuePairs) {
            list.add(nameValuePair);
        }
        CommonRequest.updateUserInfo(list, new ResponseListener<BaseObject>() {
            @Override
            public void onFinish(BaseObject baseObject) {
                super.onFinish(baseObject);
                if (baseObject.isAvailable()) {
                    mIsInfoChanged = true;
                    if (callBack != null) {
                        callBack.onSuccess();
                    }
                    UiHelper.showTip(R.string.userinfo_update_success);
                } else {
                    if (callBack != null) {
                        callBack.onFail();
                    }
                    ToastHelper.showShortError(baseObject.getErrorMsg());
                }
                if (DialogHelper.isLoadingDialogShown()) {
                    DialogHelper.removeLoadingDialog();
                }
            }
        });
    }

    /**
     * Updates the row with the clipped nickname and skips the request when updateContent returns
     * true. On success it stores the full, unclipped nickname in both nickname fields of mUserInfo
     * and in the shared role info, and marks that role's base state as true.
     */
    private void updateNickName(final String nickname) {
        final UserInfoItemView nicknameItem = (UserInfoItemView) mFirstBlockContainer.getChildByTag(R.string.nickname);
        if(nicknameItem.updateContent(clipStringContent(nickname))) {
            return;
        }
        updateInfoToServer(new UpdateFinishCallBack() {
            @Override
            public void onSuccess() {
                mUserInfo.setNickname(nickname);
                mUserInfo.setUserNickname(nickname);
                BtsRoleInfo.getInstance().getCommonInfo().nick_name = nickname;
                BtsRoleInfo.getInstance().getCommonInfo().base_state = true;
            }

            @Override
            public void onFail() {
                nicknameItem.rollbackToOld();
            }
        }, new BasicNameValuePair("nick", nickname));
    }

    /**
     * Unlike the nickname, the row's updateContent result is ignored here, so a request is always
     * sent. On success the full sign text goes into mUserInfo.
     */
    private void updateUserSign(final String sign) {
        final UserInfoItemView signItem = (UserInfoItemView) mFirstBlockContainer.getChildByTag(R.string.my_sign);
        signItem.updateContent(clipStringContent(sign));
        updateInfoToServer(new UpdateFinishCallBack() {
            @Override
            public void onSuccess() {
                mUserInfo.setSign(sign);
            }

            @Override
            public void onFail() {
                signItem.rollbackToOld();
            }
        }, new BasicNameValuePair("sign", sign));
    }

    /**
     * Shows the clipped trade name and stops when updateContent returns true. Otherwise it sends
     * the trade's id and stores the Trade object once the server accepts it.
     */
    public void updateTrade(final UserInfo.Trade trade) {
        final UserInfoItemView businessFieldItem =
                (UserInfoItemView) mSecondBlockContainer.getChildByTag(R.string.business_field);
        if(businessFieldItem.updateContent(clipStringContent(trade.tradeName))) {
            return;
        }
        updateInfoToServer(new UpdateFinishCallBack() {
            @Override
            public void onSuccess() {
                mUserInfo.setTrade(trade);
            }
            @Override
            public void onFail() {
                businessFieldItem.rollbackToOld();
            }
        }, new BasicNameValuePair("trade", String.valueOf(trade.id)));
    }

    /**
     * The row text here is the company and job joined by one space and clipped once. A request
     * carrying both fields is always sent, and both values are stored together on success.
     */
    public void updateJobInfo(final String company, final String job) {
        final UserInfoItemView jobInfoItem = (UserInfoItemView) mSecondBlockContainer.getChildByTag(R.string.company);
        jobInfoItem.updateContent(clipStringContent(company + " " + job));
        updateInfoToServer(new UpdateFinishCallBack() {
            @Override
            public void onSuccess() {
                mUserInfo.setCrop(company);
                mUserInfo.setEmploy(job);
            }
            @Override
            public void onFail() {
                jobInfoItem.rollbackToOld();
            }
        }, new BasicNameValuePair("corp", company),
                new BasicNameValuePair("employ", job));
    }

    /**
     * Any result other than RESULT_OK is ignored, so cancelling an editing screen or the camera
     * changes nothing. Editing results go to the matching update method, and picture results move
     * the avatar chain forward: select or capture, then crop, then upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String content;
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_MODIFY_NICKNAME:
                content = data.getStringExtra("nickname");
                updateNickName(content);
                break;
            case REQUEST_CODE_MODIFY_SIGN:
                // The sign and job screens may report isModify=false to skip the update. A missing
                // extra counts as modified.
                if (data != null && data.getBooleanExtra("isModify", true)) {
                    content = data.getStringExtra("usersign");
                    updateUserSign(content);
                }
                break;
            case REQUEST_CODE_MODIFY_TRAD:
                UserInfo.Trade trade = (UserInfo.Trade) data.getSerializableExtra("trade");
                updateTrade(trade);
                break;
            case REQUEST_CODE_MODIFY_JOB:
                if (data != null && data.getBooleanExtra("isModify", true)) {
                    String company = data.getStringExtra("company");
                    String job = data.getStringExtra("job");
                    updateJobInfo(company, job);
                }
                break;
            case REQUEST_CODE_SELECT_PIC:
                // 从相册选取照片
                ContentResolver resolver = getActivity().getContentResolver();
                // 获得图片的uri
                Uri originalUri = data.getData();
                // The gallery image is decoded and re-encoded into mAvatarOriginFile at quality
                // 90, so cropping always works on a local file. If decoding fails, a failure tip
                // is shown and the chain stops.
                Bitmap originBitmap = null;
                try {
                    originBitmap = MediaStore.Images.Media.getBitmap(resolver, originalUri);
                } catch (IOException e) {
                    e.printStackTrace();
                    UiHelper.showTip(R.string.userinfo_update_fail);
                }
                if (originBitmap != null) {
                    ImageUtil.writeToFile(originBitmap, mAvatarOriginFile.getAbsolutePath(), 90,
                            true);
                    startCropIntent(Uri.fromFile(mAvatarOriginFile));
                }
                break;
            // The camera has already written to mAvatarOriginFile through EXTRA_OUTPUT, so the
            // file goes straight to cropping.
            case REQUEST_CODE_CAPTURE_PIC:
                //拍照获取照片
                if (mAvatarOriginFile != null) {
                    startCropIntent(Uri.fromFile(mAvatarOriginFile));
                }
                break;
            // The crop screen wrote to mCropFile, and that file's path becomes the local preview
            // before the upload.
            case REQUEST_CODE_CROP_PIC:
                //裁剪照片成功，提交服务器
                if (mCropFile != null) {
                    updateAvatar(mCropFile.getAbsolutePath());
                }
                break;
            case REQUSET_CODE_AUTH_STATE:
                // Only records the flag; the refresh happens in onResume, which runs after this
                // result is delivered.
                needUpdateUserInfo = data.getBooleanExtra("need_update_user_info", false);
                break;
            default:
                break;
        }
    }

    /**
     * Runs before onCreateView. It loads mUserInfo, falling back to an empty one, and reserves the
     * camera output file that the avatar menu and onActivityResult use.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserInfo = UserInfoHelper.getUserInfo();
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }
        mAvatarOriginFile = DidiFileConfig.getPhotoOutputFile();
    }

    /**
     * The layout is inflated without a parent. The title bar is set up before setupViews fills the
     * rows from mUserInfo.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_userinfo, null);
        setTitlebar();
        setupViews(mRootView);
        return mRootView;
    }

    /**
     * Removes the listener added in onActivityCreated, so onGetInfo no longer reaches this
     * fragment.
     */
    @Override
    public void onDestroy() {
        UserInfoHelper.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        UserInfoHelper.addListener(this);
    }

    /**
     * When an auth screen asked for it, this reloads mUserInfo and redraws only the certification
     * row. The flag is not cleared here, so once set it makes every later resume refresh again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needUpdateUserInfo) {
            mUserInfo = UserInfoHelper.getUserInfo();
            if (mUserInfo == null) {
                mUserInfo = new UserInfo();
            }
            judgeCertificationTextColor(mUserInfo.getAuthState());
            mCertificationItem.fillInfo(R.string.certification,
                    clipStringContent(mUserInfo.getAuth_desc()));
        }
    }

    /**
     * Clears the title bar's user-info flag whenever the screen leaves the foreground, not only
     * when leaving through back().
     */
    @Override
    public void onPause() {
        super.onPause();
        if (titleBar != null) {
            titleBar.setmIsUserInfoViewShow(false);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WindowUtil.resizeRecursively(view);
    }
}
