/*
 * Keeps per-business announcement state for Taxi, Car, Flier and DDrive in Preferences, and keeps
 * each business's announcement pictures as .jpg files in its own directory. saveAnnuncement stores
 * a downloaded CarGuideList: auto-pop types, picture counts, time windows and comma-joined web
 * URLs. It then hands the guides to PopupHelper and calls saveAnnuncementToLocal, which rewrites a
 * business's picture directory when its guide reports an update. Later, checkLocalImgState and
 * validateImages compare each stored picture count with the files on disk and reset a business
 * whose count disagrees, while isLoadFromNet decides whether cached bitmaps can feed the popup
 * instead of a download. setAutoPopState shows a popup once per new version and picks the
 * title-bar bell through setTitleTip and setTitleBar, which share the static resourceId.
 */
package com.didi.common.helper;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;

import com.didi.car.model.CarGuide;
import com.didi.car.model.CarGuideList;
import com.didi.common.base.BaseApplication;
import com.didi.common.config.Preferences;
import com.didi.common.util.Constant;
import com.didi.common.util.FileUtil;
import com.didi.common.util.ImageUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.frame.business.Business;
import com.didi.frame.titlebar.TitleBarHelper;
import com.garvidor.didi.psnger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class AnnouncementHelper {

    /**
     * Holds the bell drawable chosen by the most recent setTitleTip call; it starts as the normal
     * bell and is what setTitleTip passes on to setTitleBar.
     */
    private static int resourceId = R.drawable.title_bar_bell_normal;

    /**
     * Runs the count check for all four businesses in turn, and the boolean results are dropped.
     * Any business with a nonzero stored picture count that differs from its .jpg files on disk
     * has its version, auto-pop value and count reset.
     */
    public static void checkLocalImgState() {
        validateImages(Business.Taxi);
        validateImages(Business.Car);
        validateImages(Business.Flier);
        validateImages(Business.DDrive);
    }

    /**
     * Returns the comma-joined URL string that saveAnnuncement stored for the business, or "" for
     * any other Business value. For example, URLs ["a","b"] were stored as "a,b", so callers must
     * split on commas to get separate URLs.
     */
    public static String getWebUrlByBusiness(Business business) {
        if (business == Business.Taxi) {
            return Preferences.getInstance().getTaxiAnnouncementWebUrl();
        } else if (business == Business.Car) {
            return Preferences.getInstance().getCarAnnouncementWebUrl();
        } else if (business == Business.Flier) {
            return Preferences.getInstance().getFlierAnnouncementWebUrl();
        } else if (business == Business.DDrive) {
            return Preferences.getInstance().getDDriveAnnouncementWebUrl();
        }
        return "";
    }

    /**
     * True when the stored car image version equals the fixed string that
     * resetCorrespondingAnnouncement writes on a reset. equals is called on the stored value, so a
     * null stored version would throw NullPointerException.
     */
    public static boolean inCarAnnouncementInitialVersion() {
        return Preferences.getInstance().getCarAnnouncementVersion().equals("2353299186");
    }

    /**
     * Compares the current time in seconds with the stored car window, so the stored start and end
     * must also be seconds. Both bounds count as in the window: with start 1000 and end 2000, now
     * 2000 is not overdue, while now 2001 or 999 is.
     */
    public static boolean isCarAnnouncementOverDue() {
        long now = System.currentTimeMillis() / 1000;
        long start = Preferences.getInstance().getCarAnnouncementStartTime();
        long end = Preferences.getInstance().getCarAnnouncementEndTime();
        return (now < start) || (now > end);
    }

    /**
     * Same inclusive seconds-window check as the car version, against the stored DDrive start and
     * end times.
     */
    public static boolean isDDriveAnnouncementOverDue() {
        long now = System.currentTimeMillis() / 1000;
        long start = Preferences.getInstance().getDDriveAnnouncementStartTime();
        long end = Preferences.getInstance().getDDriveAnnouncementEndTime();
        return (now < start) || (now > end);
    }

    /**
     * Same fixed-version comparison as the car version, against the stored DDrive image version.
     */
    public static boolean isDDriveAnnuncementInitialVersion() {
        return Preferences.getInstance().getDDriveAnnouncementVersion().equals("2353299186");
    }

    /**
     * Same inclusive seconds-window check as the car version, against the stored flier start and
     * end times.
     */
    public static boolean isFlierAnnouncementOverDue() {
        long now = System.currentTimeMillis() / 1000;
        long start = Preferences.getInstance().getFlierAnnouncementStartTime();
        long end = Preferences.getInstance().getFlierAnnouncementEndTime();
        return (now < start) || (now > end);
    }

    /**
     * Same fixed-version comparison as the car version, against the stored flier image version.
     */
    public static boolean isFlierAnnuncementInitialVersion() {
        return Preferences.getInstance().getFlierAnnouncementVersion().equals("2353299186");
    }

    /**
     * 判断是否需要从网络加载公告图片
     */
    public static boolean isLoadFromNet(Business business) {
        // Every local picture is decoded here before the count check. When the check passes, these
        // already-decoded bitmaps go to PopupHelper, so the popup can show them without a
        // download.
        ArrayList<Bitmap> localBitmaps = loadImgFromLocal(business);
        if (localBitmaps != null && localBitmaps.size() > 0) {
            // validateLocal lists the directory again and compares that file count with the stored
            // count, rather than using localBitmaps.size().
            if (validateLocal(business)) { //本地图片数量与记录一致
                PopupHelper.setLocalData(localBitmaps);
                return false; //不用再从网络加载图片了
            } else {
                return true; //从网络加载图片
            }
        } else {
            return true; //本地没有图片，从网络上读取信息
        }
    }

    /**
     * Same inclusive seconds-window check as the car version, against the stored taxi start and
     * end times.
     */
    public static boolean isTaxiAnnouncementOverDue() {
        long now = System.currentTimeMillis() / 1000;
        long start = Preferences.getInstance().getTaxiAnnouncementStartTime();
        long end = Preferences.getInstance().getTaxiAnnouncementEndTime();
        return (now < start) || (now > end);
    }

    /**
     * Same fixed-version comparison as the car version, against the stored taxi image version.
     */
    public static boolean isTaxiAnnuncementInitialVersion() {
        return Preferences.getInstance().getTaxiAnnouncementVersion().equals("2353299186");
    }

    /**
     * Picks the business's image directory, lists its .jpg files, sorts them into page order and
     * decodes each one. Any value other than Taxi, Car or DDrive reads the flier directory.
     * Returns an empty list, not null, when the listing is null or empty.
     */
    public static ArrayList<Bitmap> loadImgFromLocal(Business business) {
        File[] files = null;
        ArrayList<Bitmap> list = new ArrayList<Bitmap>();
        if (business == Business.Taxi) {
            files = FileUtil.getFiles4Filter(Constant.ANNOUNCEMENT_TAXI_IMG, ".jpg");
        } else if (business == Business.Car) {
            files = FileUtil.getFiles4Filter(Constant.ANNOUNCEMENT_CAR_IMG, ".jpg");
        } else if (business == Business.DDrive) {
            files = FileUtil.getFiles4Filter(Constant.ANNOUNCEMENT_DDRIVE_IMG, ".jpg");
        } else {
            files = FileUtil.getFiles4Filter(Constant.ANNOUNCEMENT_FLIER_IMG, ".jpg");
        }

        if (files != null) {
            // Names differ only in the page index, so shorter names sort first and names of equal
            // length sort by string. With 11 pages, "_2.jpg" sorts before "_10.jpg".
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    int diff = a.getName().length() - b.getName().length();
                    return diff != 0 ? diff : a.getName().compareTo(b.getName());
                }
            });
        }

        if (files != null && files.length > 0) {
            for (File file : files) {
                // Each result is added unchecked, so the list size always equals the number of
                // files found, which is the count validateImages compares.
                Bitmap bitmap = ImageUtil.createBitmap(file);
                list.add(bitmap);
            }
        }
        return list;
    }

    /**
     * 重置对应业务的公告状态
     */
    private static void resetCorrespondingAnnouncement(Business business) {
        // The shared announcement version is overwritten on every reset, whichever business is
        // being reset.
        Preferences.getInstance().saveAnnouncementVersion("3999944283"); //设置一个特殊版本
        // Sets the business's image version to the fixed string the *InitialVersion checks look
        // for, and zeroes its auto-pop value and picture count. Since validateImages returns early
        // for a zero count, a business that was just reset is not reset again on the next check.
        if (business == Business.Taxi) {
            Preferences.getInstance().saveTaxiAnnouncementVersion("2353299186");
            Preferences.getInstance().setTaxiAutoPop(0);
            Preferences.getInstance().saveTaxiAnnouncementCount(0);
        } else if (business == Business.Car) {
            Preferences.getInstance().saveCarAnnouncementVersion("2353299186");
            Preferences.getInstance().setCarAutoPop(0);
            Preferences.getInstance().saveCarAnnouncementCount(0);
        } else if (business == Business.DDrive) {
            Preferences.getInstance().saveDDriveAnnouncementVersion("2353299186");
            Preferences.getInstance().setDDriveAutoPop(0);
            Preferences.getInstance().saveDDriveAnnouncementCount(0);
        } else {
            Preferences.getInstance().saveFlierAnnouncementVersion("2353299186");
            Preferences.getInstance().setFlierAutoPop(0);
            Preferences.getInstance().saveFlierAnnouncementCount(0);
        }
    }

    public static void saveAnnuncement(CarGuideList list) {
        // A null list only switches auto-pop off for all four businesses. Stored versions, counts,
        // time windows and URLs are left unchanged.
        if (list == null) {
            Preferences.getInstance().setTaxiAutoPop(0);
            Preferences.getInstance().setCarAutoPop(0);
            Preferences.getInstance().setFlierAutoPop(0);
            Preferences.getInstance().setDDriveAutoPop(0);
            return;
        }

        // Stored whether or not hasUpdate reports a change.
        Preferences.getInstance().saveAnnouncementVersion(list.getVersion());

        // 如果有新版本，设置重新自动弹出公告
        if (!TextUtil.isEmpty(list.getVersion()) && list.hasUpdate()) {
            Preferences.getInstance().setTaxiHasAutoPopAnnouncement(false);
            Preferences.getInstance().setCarHasAutoPopAnnouncement(false);
            Preferences.getInstance().setFlierHasAutoPopAnnouncement(false);
            Preferences.getInstance().setDDriveHasAutoPopAnnouncement(false);
        }

        // The guide's type becomes the auto-pop value. The picture count saved here is what
        // validateImages and validateLocal later compare with the files on disk, so it is written
        // before saveAnnuncementToLocal saves any image. pics must be non-null.
        if (list.getTaxiGuide() != null) {
            Preferences.getInstance().setTaxiAutoPop(list.getTaxiGuide().type);
            Preferences.getInstance().saveTaxiAnnouncementCount(list.getTaxiGuide().pics.size());
            Preferences.getInstance().saveTaxiAnnouncementStartTime(list.getTaxiGuide().startTime);
            Preferences.getInstance().saveTaxiAnnouncementEndTime(list.getTaxiGuide().endTime);
            // Joins the URLs with commas and no trailing comma: ["u1","u2","u3"] becomes
            // "u1,u2,u3", and a null or empty list stores "".
            StringBuffer buffer = new StringBuffer();
            if (list.getTaxiGuide() != null) {
                ArrayList<String> webUrls = list.getTaxiGuide().webUrls;
                if (webUrls != null) {
                    for (int i = 0; i < webUrls.size(); i++) {
                        if (i < (webUrls.size() - 1)) {
                            buffer.append(webUrls.get(i) + ",");
                        } else {
                            buffer.append(webUrls.get(i));
                        }
                    }
                }
            }
            Preferences.getInstance().saveTaxiAnnouncementWebUrl(buffer.toString());
        }

        // Same steps as the taxi block, writing the car preferences.
        if (list.getCarGuide() != null) {
            Preferences.getInstance().setCarAutoPop(list.getCarGuide().type);
            Preferences.getInstance().saveCarAnnouncementCount(list.getCarGuide().pics.size());
            Preferences.getInstance().saveCarAnnouncementStartTime(list.getCarGuide().startTime);
            Preferences.getInstance().saveCarAnnouncementEndTime(list.getCarGuide().endTime);
            StringBuffer buffer = new StringBuffer();
            if (list.getCarGuide() != null) {
                ArrayList<String> webUrls = list.getCarGuide().webUrls;
                if (webUrls != null) {
                    for (int i = 0; i < webUrls.size(); i++) {
                        if (i < (webUrls.size() - 1)) {
                            buffer.append(webUrls.get(i) + ",");
                        } else {
                            buffer.append(webUrls.get(i));
                        }
                    }
                }
            }
            Preferences.getInstance().saveCarAnnouncementWebUrl(buffer.toString());
        }

        // Same steps as the taxi block, writing the DDrive preferences.
        if (list.getDdriveGuide() != null) {
            LogUtil.d("morning", "list.getDdriveGuide()  is called");
            Preferences.getInstance().setDDriveAutoPop(list.getDdriveGuide().type);
            Preferences.getInstance().saveDDriveAnnouncementCount(list.getDdriveGuide().pics.size());
            Preferences.getInstance().saveDDriveAnnouncementStartTime(list.getDdriveGuide().startTime);
            Preferences.getInstance().saveDDriveAnnouncementEndTime(list.getDdriveGuide().endTime);
            StringBuffer buffer = new StringBuffer();
            if (list.getDdriveGuide() != null) {
                ArrayList<String> webUrls = list.getDdriveGuide().webUrls;
                if (webUrls != null) {
                    for (int i = 0; i < webUrls.size(); i++) {
                        if (i < (webUrls.size() - 1)) {
                            buffer.append(webUrls.get(i) + ",");
                        } else {
                            buffer.append(webUrls.get(i));
                        }
                    }
                }
            }
            Preferences.getInstance().saveDDriveAnnouncementWebUrl(buffer.toString());
        }

        // Same steps as the taxi block, writing the flier preferences.
        if (list.getFlierGuide() != null) {
            Preferences.getInstance().setFlierAutoPop(list.getFlierGuide().type);
            Preferences.getInstance().saveFlierAnnouncementCount(list.getFlierGuide().pics.size());
            Preferences.getInstance().saveFlierAnnouncementStartTime(list.getFlierGuide().startTime);
            Preferences.getInstance().saveFlierAnnouncementEndTime(list.getFlierGuide().endTime);
            StringBuffer buffer = new StringBuffer();
            if (list.getFlierGuide() != null) {
                ArrayList<String> webUrls = list.getFlierGuide().webUrls;
                if (webUrls != null) {
                    for (int i = 0; i < webUrls.size(); i++) {
                        if (i < (webUrls.size() - 1)) {
                            buffer.append(webUrls.get(i) + ",");
                        } else {
                            buffer.append(webUrls.get(i));
                        }
                    }
                }
            }
            Preferences.getInstance().saveFlierAnnouncementWebUrl(buffer.toString());
        }

        // Any of the four guides may be null here. PopupHelper gets them before the images are
        // written, so it has the new data even for a business whose images saveAnnuncementToLocal
        // leaves untouched.
        PopupHelper.setData(list.getTaxiGuide(), list.getCarGuide(), list.getFlierGuide(), list.getDdriveGuide());
        // Runs last, after the counts are stored. If fewer files end up on disk than the stored
        // count, validateImages later resets that business.
        saveAnnuncementToLocal(list);
    }

    /**
     * For each business, rewrites the images only when the guide is non-null, hasUpdate is true
     * for its picId and business, and isAvailable is true. Files are named prefix_index.jpg
     * counting from 0, which the length-then-name sort in loadImgFromLocal puts back in list
     * order. list must be non-null.
     */
    public static void saveAnnuncementToLocal(CarGuideList list) {
        CarGuide taxiGuide = list.getTaxiGuide();
        if (taxiGuide != null && taxiGuide.hasUpdate(taxiGuide.picId, Business.Taxi) && taxiGuide.isAvailable()) {
            // The whole directory is cleared first. For example, if the old set had 5 pages and
            // the new one has 3, files 3 and 4 would otherwise stay behind and break the count
            // check.
            FileUtil.deleteFile(new File(Constant.ANNOUNCEMENT_TAXI_IMG));
            // The version is recorded before any picture is saved.
            Preferences.getInstance().saveTaxiAnnouncementVersion(taxiGuide.picId);
            for (int i = 0; i < taxiGuide.pics.size(); i++) {
                ImageUtil.save(taxiGuide.pics.get(i), "taxiguide_" + i + ".jpg", Business.Taxi);
            }
        }

        CarGuide carGuide = list.getCarGuide();
        // Same update, delete and save steps as the taxi block, using the car directory and
        // "carguide_" names.
        if (carGuide != null && carGuide.hasUpdate(carGuide.picId, Business.Car) && carGuide.isAvailable()) {
            FileUtil.deleteFile(new File(Constant.ANNOUNCEMENT_CAR_IMG));
            Preferences.getInstance().saveCarAnnouncementVersion(carGuide.picId);
            for (int i = 0; i < carGuide.pics.size(); i++) {
                ImageUtil.save(carGuide.pics.get(i), "carguide_" + i + ".jpg", Business.Car);
            }
        }

        CarGuide flierGuide = list.getFlierGuide();
        // Same update, delete and save steps as the taxi block, using the flier directory and
        // "flierguide_" names.
        if (flierGuide != null && flierGuide.hasUpdate(flierGuide.picId, Business.Flier) && flierGuide.isAvailable()) {
            FileUtil.deleteFile(new File(Constant.ANNOUNCEMENT_FLIER_IMG));
            Preferences.getInstance().saveFlierAnnouncementVersion(flierGuide.picId);
            for (int i = 0; i < flierGuide.pics.size(); i++) {
                ImageUtil.save(flierGuide.pics.get(i), "flierguide_" + i + ".jpg", Business.Flier);
            }
        }

        CarGuide ddriveGuide = list.getDdriveGuide();
        // Same update, delete and save steps as the taxi block, using the DDrive directory and
        // "ddriveguide_" names.
        if (ddriveGuide != null && ddriveGuide.hasUpdate(ddriveGuide.picId, Business.DDrive) && ddriveGuide.isAvailable()) {
            FileUtil.deleteFile(new File(Constant.ANNOUNCEMENT_DDRIVE_IMG));
            Preferences.getInstance().saveDDriveAnnouncementVersion(ddriveGuide.picId);
            for (int i = 0; i < ddriveGuide.pics.size(); i++) {
                ImageUtil.save(ddriveGuide.pics.get(i), "ddriveguide_" + i + ".jpg", Business.DDrive);
            }
        }
    }

    /**
     * Shows the popup (last argument false) when auto-pop is on and the has-popped flag is false,
     * then sets the flag so the popup is shown only once until saveAnnuncement clears it. The bell
     * is then chosen from that flag. For example, auto-pop on and flag false shows the popup and
     * then the normal bell; auto-pop off and flag false shows no popup and the red-point bell. Any
     * value other than Taxi, Car or DDrive uses the flier preferences.
     */
    public static void setAutoPopState(final View contentView, final Business business) {
        if (business == Business.Taxi) {
            if (Preferences.getInstance().getTaxiAutoPop() && !Preferences.getInstance().getTaxiHasAutoPopAnnouncement()) {
                PopupHelper.getDialogHelper(BaseApplication.getAppContext()).showPopupWindow(BaseApplication.getAppContext(), contentView, business, false);
                Preferences.getInstance().setTaxiHasAutoPopAnnouncement(true);
            }
            setTitleTip(contentView, business, Preferences.getInstance().getTaxiHasAutoPopAnnouncement());

        } else if (business == Business.Car) {
            if (Preferences.getInstance().getCarAutoPop() && !Preferences.getInstance().getCarHasAutoPopAnnouncement()) {
                PopupHelper.getDialogHelper(BaseApplication.getAppContext()).showPopupWindow(BaseApplication.getAppContext(), contentView, business, false);
                Preferences.getInstance().setCarHasAutoPopAnnouncement(true);
            }
            setTitleTip(contentView, business, Preferences.getInstance().getCarHasAutoPopAnnouncement());

        } else if (business == Business.DDrive) {
            if (Preferences.getInstance().getDDriveAutoPop() && !Preferences.getInstance().getDDriveHasAutoPopAnnouncement()) {
                PopupHelper.getDialogHelper(BaseApplication.getAppContext()).showPopupWindow(BaseApplication.getAppContext(), contentView, business, false);
                Preferences.getInstance().setDDriveHasAutoPopAnnouncement(true);
            }
            setTitleTip(contentView, business, Preferences.getInstance().getDDriveHasAutoPopAnnouncement());

        } else {
            if (Preferences.getInstance().getFlierAutoPop() && !Preferences.getInstance().getFlierHasAutoPopAnnouncement()) {
                PopupHelper.getDialogHelper(BaseApplication.getAppContext()).showPopupWindow(BaseApplication.getAppContext(), contentView, business, false);
                Preferences.getInstance().setFlierHasAutoPopAnnouncement(true);
            }
            setTitleTip(contentView, business, Preferences.getInstance().getFlierHasAutoPopAnnouncement());
        }
    }

    /**
     * Loads the business's data into PopupHelper, then installs the bell icon with a click
     * handler. A click opens the popup with last argument true, calls setTitleBar again with the
     * normal bell (which reloads the data and replaces this listener), and marks the business as
     * popped so setAutoPopState neither shows the popup again nor the red point.
     */
    private static void setTitleBar(final View contentView, final Business business, int resId) {
        PopupHelper.getDialogHelper(BaseApplication.getAppContext()).initData(business);
        TitleBarHelper.getTitleBar().setRightDrawable(resId, new OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupHelper.getDialogHelper(BaseApplication.getAppContext()).showPopupWindow(BaseApplication.getAppContext(), contentView, business, true);
                setTitleBar(contentView, business, R.drawable.title_bar_bell_normal);
                if (business == Business.Taxi) {
                    Preferences.getInstance().setTaxiHasAutoPopAnnouncement(true);
                } else if (business == Business.Car) {
                    Preferences.getInstance().setCarHasAutoPopAnnouncement(true);
                } else if (business == Business.DDrive) {
                    Preferences.getInstance().setDDriveHasAutoPopAnnouncement(true);
                } else {
                    Preferences.getInstance().setFlierHasAutoPopAnnouncement(true);
                }
            }
        });
    }

    /**
     * true selects the normal bell and false the red-point bell. The choice is stored in the
     * shared resourceId before it is passed on.
     */
    public static void setTitleTip(final View contentView, final Business business, boolean shouldShown) {
        if (shouldShown) {
            resourceId = R.drawable.title_bar_bell_normal;
        } else {
            resourceId = R.drawable.title_bar_bell_redpoint;
        }
        setTitleBar(contentView, business, resourceId);
    }

    /**
     * 校验本地公告图片数量是否与记录一致，不一致时重置对应公告
     */
    public static boolean validateImages(Business business) {
        int originalCount = 0;
        int loadCount = 0;
        // Any value other than Taxi, Car or DDrive is checked against the flier count and flier
        // directory.
        if (business == Business.Taxi) {
            originalCount = Preferences.getInstance().getTaxiAnnouncementCount();
            ArrayList<Bitmap> localBitmaps = loadImgFromLocal(Business.Taxi);
            // Every picture is decoded only to count it, and loadImgFromLocal never returns null,
            // so size() is always safe here.
            loadCount = localBitmaps.size();
        } else if (business == Business.Car) {
            originalCount = Preferences.getInstance().getCarAnnouncementCount();
            ArrayList<Bitmap> loacalBitmaps = loadImgFromLocal(Business.Car);
            loadCount = loacalBitmaps.size();
        } else if (business == Business.DDrive) {
            originalCount = Preferences.getInstance().getDDriveAnnouncementCount();
            ArrayList<Bitmap> loacalBitmaps = loadImgFromLocal(Business.DDrive);
            loadCount = loacalBitmaps.size();
        } else {
            originalCount = Preferences.getInstance().getFlierAnnouncementCount();
            ArrayList<Bitmap> loacalBitmaps = loadImgFromLocal(Business.Flier);
            loadCount = loacalBitmaps.size();
        }

        // A stored count of 0 returns false with no reset, whatever is on disk. Otherwise, for
        // example, a stored count of 3 with 2 files resets the business and returns false, while 3
        // stored and 3 found returns true.
        if (originalCount == 0) {
            return false;
        } else if (originalCount != loadCount) {
            resetCorrespondingAnnouncement(business);
            return false;
        }

        return true;
    }

    /**
     * 校验本地保存的公告图片是否存在且数量与保存的公告数量一致
     */
    public static boolean validateLocal(Business business) {
        // All four directories are listed on each call, but only the array for the chosen business
        // is examined below.
        File[] tFiles = FileUtil.getFiles4Filter(Constant.ANNOUNCEMENT_TAXI_IMG, ".jpg");
        File[] cFiles = FileUtil.getFiles4Filter(Constant.ANNOUNCEMENT_CAR_IMG, ".jpg");
        File[] fFiles = FileUtil.getFiles4Filter(Constant.ANNOUNCEMENT_FLIER_IMG, ".jpg");
        File[] dFiles = FileUtil.getFiles4Filter(Constant.ANNOUNCEMENT_DDRIVE_IMG, ".jpg");

        // Unlike loadImgFromLocal and validateImages, the fallback branch here is the car
        // directory and car count, so any value other than Taxi, Flier or DDrive is checked as
        // Car.
        if (business == Business.Taxi) {
            // An empty or missing directory fails even when the stored count is 0; only a nonzero
            // matching count passes. For example, 4 stored and 4 files returns true, and 0 stored
            // with 0 files returns false.
            if (tFiles == null || tFiles.length <= 0) {
                return false;
            }

            if (tFiles.length != Preferences.getInstance().getTaxiAnnouncementCount()) {
                return false;
            }
        } else if (business == Business.Flier) {
            if (fFiles == null || fFiles.length <= 0) {
                return false;
            }

            if (fFiles.length != Preferences.getInstance().getFlierAnnouncementCount()) {
                return false;
            }
        } else if (business == Business.DDrive) {
            if (dFiles == null || dFiles.length <= 0) {
                return false;
            }

            if (dFiles.length != Preferences.getInstance().getDDriveAnnouncementCount()) {
                return false;
            }
        } else {
            if (cFiles == null || cFiles.length <= 0) {
                return false;
            }

            if (cFiles.length != Preferences.getInstance().getCarAnnouncementCount()) {
                return false;
            }
        }

        return true;
    }
}
