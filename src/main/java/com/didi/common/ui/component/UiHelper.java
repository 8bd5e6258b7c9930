/*
 * Static helpers shared by screens: visibility and toast shortcuts that forward to ViewUtil and
 * ToastHelper, touch shielding, ListView sizing, the default avatar, business-based activity jumps
 * and the re-login prompt. The login prompt builds a CommonDialog on the current MainActivity and
 * opens the login fragment through FragmentMgr.
 */
package com.didi.common.ui.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.didi.common.base.BaseApplication;
import com.didi.common.helper.DialogHelper;
import com.didi.common.helper.ToastHelper;
import com.didi.common.util.ViewUtil;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.didi.frame.business.Business;
import com.didi.frame.business.OrderHelper;
import com.garvidor.didi.psnger.R;

/**
 * 界面通用操作：显示隐藏、提示、跳转、登录提示
 */
public class UiHelper {

    public static void show(View view) {
        ViewUtil.show(view);
    }

    public static void hide(View view) {
        ViewUtil.hide(view);
    }

    public static void invisible(View view) {
        ViewUtil.invisible(view);
    }

    public static void showTip(int resId) {
        ToastHelper.showShortInfo(resId);
    }

    public static void showTip(String tip) {
        ToastHelper.showShortInfo(tip);
    }

    /**
     * 吃掉没有被子View处理的触摸事件，防止穿透到下面的地图
     */
    public static void shieldTouchEvent(View view) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Passing the event to the view's own onTouchEvent keeps its clicks working.
                // Returning true stops the event from reaching the views underneath.
                v.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * 按所有条目的高度设置ListView高度，使其能放在ScrollView中整体滚动。没有adapter时不处理
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter create a new view for every row. Measuring with
            // UNSPECIFIED gives each row its natural height.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            return;
        }
        // Dividers sit only between rows: three rows of 50 px with a 2 px divider give 150 + 2*2 =
        // 154 px. An empty adapter gives 0.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * 默认头像
     */
    public static Bitmap loadDefaultAvatar() {
        // Decodes a new Bitmap on every call.
        return BitmapFactory.decodeResource(BaseApplication.getAppContext().getResources(),
                R.drawable.ic_contact_avatar);
    }

    /**
     * 出租车业务打开taxiClass，其余业务打开carClass。extras为成对的key、value
     */
    public static void jumpActivity(Activity activity, Class<?> taxiClass, Class<?> carClass,
            String... extras) {
        if (activity == null) {
            return;
        }
        // Any business other than Taxi gets carClass.
        Class<?> cls = OrderHelper.getBusiness() == Business.Taxi ? taxiClass : carClass;
        Intent intent = new Intent(activity, cls);
        // Extras are read in pairs, so an odd count leaves the last key unused: ("a", "1", "b")
        // puts only a=1.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        activity.startActivity(intent);
    }

    /**
     * 登录态失效时提示重新登录，确定后打开登录页，bundle作为登录页参数（登录后据此返回原页面）
     */
    public static void promptLoginDialog(String message, final Bundle bundle) {
        MainActivity activity = MainActivity.getActivity();
        // No dialog is built when there is no MainActivity or it is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CommonDialog dialog = new CommonDialog(activity);
        dialog.setIconType(CommonDialog.IconType.INFO);
        dialog.setTitleContent(null, message);
        dialog.setButtonType(CommonDialog.ButtonType.TWO);
        dialog.setSubmitBtnText(activity.getString(R.string.common_dialog_login));
        // Only submit is handled here. Cancel just closes the dialog through CommonDialog's own
        // dismiss.
        dialog.setListener(new DialogHelper.DialogHelperListener() {
            @Override
            public void submit() {
                if (bundle == null) {
                    FragmentMgr.getInstance().showLoginFragment();
                } else {
                    FragmentMgr.getInstance().showLoginFragment(bundle);
                }
            }
        });
        dialog.show();
    }
}
