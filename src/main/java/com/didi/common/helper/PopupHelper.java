/*
 * Shows a paged image popup of announcements for the current business. Static state set by other
 * code holds each business's server guide and a list of local bitmaps. On each call, initData
 * chooses between the local bitmaps and the guide's picture URLs. showPopupWindow builds a
 * ViewPager over whichever list is filled, sizes a centered popup and links each page to its web
 * address. The single instance always uses the application context, so web pages open as new
 * tasks.
 */
package com.didi.common.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.didi.car.model.CarGuide;
import com.didi.common.base.BaseApplication;
import com.didi.common.ui.webview.WebActivity;
import com.didi.common.ui.webview.WebViewModel;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.WindowUtil;
import com.didi.frame.business.Business;

import java.util.ArrayList;

/**
 * 各业务首页的公告：左右翻页的图片弹窗，点图片打开对应的网页
 */
public class PopupHelper {

    private static PopupHelper sInstance;

    /** 服务端下发的各业务公告 */
    private static CarGuide sTaxiGuide;
    private static CarGuide sCarGuide;
    private static CarGuide sFlierGuide;
    private static CarGuide sDDriveGuide;

    /** 本地保存的公告图片（AnnouncementHelper 校验通过后给出） */
    private static ArrayList<Bitmap> sLocalBitmaps;

    private Context mContext;

    private PopupWindow mPopupWindow;

    /** 当前弹窗要显示的图片：本地图片或图片地址 */
    private ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    private ArrayList<String> mPicUrls = new ArrayList<String>();

    private PopupHelper(Context context) {
        mContext = context;
    }

    /**
     * The context argument is ignored. The instance is created with the application context and
     * reused by every caller.
     */
    public static synchronized PopupHelper getDialogHelper(Context context) {
        if (sInstance == null) {
            sInstance = new PopupHelper(BaseApplication.getAppContext());
        }
        return sInstance;
    }

    public static void setData(CarGuide taxiGuide, CarGuide carGuide, CarGuide flierGuide, CarGuide ddriveGuide) {
        sTaxiGuide = taxiGuide;
        sCarGuide = carGuide;
        sFlierGuide = flierGuide;
        sDDriveGuide = ddriveGuide;
    }

    public static void setLocalData(ArrayList<Bitmap> bitmaps) {
        sLocalBitmaps = bitmaps;
    }

    /**
     * Any business other than Taxi, Car and DDrive, including null, maps to the Flier guide.
     */
    private static CarGuide getGuide(Business business) {
        if (business == Business.Taxi) {
            return sTaxiGuide;
        } else if (business == Business.Car) {
            return sCarGuide;
        } else if (business == Business.DDrive) {
            return sDDriveGuide;
        }
        return sFlierGuide;
    }

    /**
     * 业务有没有在有效期内的公告
     */
    private static boolean hasAnnouncement(Business business) {
        // An announcement counts only when its version is past the initial one and it has not
        // expired. A business outside the four known ones never has one.
        if (business == Business.Taxi) {
            return !AnnouncementHelper.isTaxiAnnuncementInitialVersion() && !AnnouncementHelper.isTaxiAnnouncementOverDue();
        } else if (business == Business.Car) {
            return !AnnouncementHelper.inCarAnnouncementInitialVersion() && !AnnouncementHelper.isCarAnnouncementOverDue();
        } else if (business == Business.DDrive) {
            return !AnnouncementHelper.isDDriveAnnuncementInitialVersion()
                    && !AnnouncementHelper.isDDriveAnnouncementOverDue();
        } else if (business == Business.Flier) {
            return !AnnouncementHelper.isFlierAnnuncementInitialVersion()
                    && !AnnouncementHelper.isFlierAnnouncementOverDue();
        }
        return false;
    }

    /**
     * 首页显示时调用：有公告时按配置自动弹出，并在标题栏显示公告按钮
     */
    public void setAnnouncementState(View contentView, Business business) {
        if (contentView == null || !hasAnnouncement(business)) {
            return;
        }
        AnnouncementHelper.setAutoPopState(contentView, business);
    }

    /**
     * 准备业务的公告图片：本地图片完整时用本地的，否则用下发的地址
     */
    public void initData(Business business) {
        // Both lists are cleared on each call, so pages left from a previous business never mix
        // in.
        mBitmaps.clear();
        mPicUrls.clear();
        // Local bitmaps are used only when AnnouncementHelper says not to load from the network
        // and some have been set. The same local list is used for every business.
        if (!AnnouncementHelper.isLoadFromNet(business) && sLocalBitmaps != null) {
            mBitmaps.addAll(sLocalBitmaps);
            return;
        }
        CarGuide guide = getGuide(business);
        // A missing guide or picture list leaves both lists empty, and showPopupWindow then shows
        // nothing.
        if (guide != null && guide.pics != null) {
            mPicUrls.addAll(guide.pics);
        }
    }

    /**
     * 在 parent 上弹出公告；isManual 为用户点开（否则为自动弹出）
     */
    public void showPopupWindow(Context context, View parent, final Business business, boolean isManual) {
        // A view without a window token is not attached, and a popup anchored to it would fail.
        if (parent == null || parent.getWindowToken() == null) {
            return;
        }
        initData(business);
        // The page count comes from the bitmaps when there are any, and from the URLs otherwise,
        // matching the branch in instantiateItem.
        final int count = mBitmaps.isEmpty() ? mPicUrls.size() : mBitmaps.size();
        if (count == 0) {
            return;
        }
        LogUtil.d("PopupHelper", "show announcement " + business + " pages=" + count + " manual=" + isManual);
        // Any popup already open is closed before the new one is built.
        disMissPopupWindow();
        // Links are a comma-separated string matched to pages by index. "a,,b" gives page 0 link
        // a, page 1 none and page 2 link b, and pages beyond the list have no link.
        final String[] webUrls = TextUtil.isEmpty(AnnouncementHelper.getWebUrlByBusiness(business)) ? new String[0]
                : AnnouncementHelper.getWebUrlByBusiness(business).split(",");
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (!mBitmaps.isEmpty()) {
                    image.setImageBitmap(mBitmaps.get(position));
                } else {
                    // Remote pages load asynchronously and stay blank until the fetch succeeds.
                    ImageFetcher.fetch(mPicUrls.get(position), image);
                }
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bounds and empty checks make pages without a link ignore taps.
                        if (position < webUrls.length && !TextUtil.isEmpty(webUrls[position])) {
                            openWeb(webUrls[position]);
                        }
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The popup is 4/5 of the window width and 4/3 as tall as it is wide. A window 1080 wide
        // gives 864 by 1152.
        int width = WindowUtil.getWindowWidth() * 4 / 5;
        // The popup is focusable, so it takes back presses. With a transparent background and
        // outside touches enabled, tapping outside dismisses it.
        mPopupWindow = new PopupWindow(pager, width, width * 4 / 3, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    private void openWeb(String url) {
        disMissPopupWindow();
        WebViewModel model = new WebViewModel();
        model.url = url;
        Intent intent = new Intent(mContext, WebActivity.class);
        intent.putExtra("data_model", model);
        // mContext is the application context, and starting an activity from it requires a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void disMissPopupWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        // The reference is cleared even if the popup is not showing, so the next show starts
        // clean.
        mPopupWindow = null;
    }
}
