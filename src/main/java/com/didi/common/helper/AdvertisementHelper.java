/*
 * Picks one advertisement to show and delivers its image to a listener. The list comes from the
 * server when it reports an update and otherwise from a serialized copy in app storage. The first
 * ad that is valid and available at the list's time is chosen, and a background Job loads its
 * image from a cache file named by its md5, downloading it when absent. A downloaded image
 * replaces the whole cache directory and is written back in a separate Job. The listener receives
 * the bitmap in onPostRun, or null when no ad qualifies or no image could be loaded.
 */
package com.didi.common.helper;

import android.graphics.Bitmap;

import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.model.Advertisement;
import com.didi.common.model.AdvertisementList;
import com.didi.common.net.CommonRequest;
import com.didi.common.net.ResponseListener;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.FileUtil;
import com.didi.common.util.ImageUtil;
import com.didi.common.util.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

import thread.Job;

public class AdvertisementHelper {

    public interface AdvertisementImageListener {
        void onLoad(Bitmap bitmap);
    }

    /**
     * Cache directory under the app's files dir; each image file is named by its md5.
     */
    private static final String IMAGE_FILE_DIR = DidiApp.getAppContext().getFilesDir().getAbsolutePath() + "/advertisement_image/";

    private static final String ADVERTISEMENT_FILE = "advertisement_list.obj";

    private static File getAdvertisementFile() {
        return new File(DidiApp.getAppContext().getFilesDir(), ADVERTISEMENT_FILE);
    }

    private static File getImageFile(String imageMd5) {
        return new File(IMAGE_FILE_DIR + imageMd5);
    }

    public static void showAdvertisement(AdvertisementImageListener listener) {
        getAdvertisementList(listener);
    }

    /**
     * Only onSuccess is handled here, so on any other response the listener is not called.
     */
    private static void getAdvertisementList(final AdvertisementImageListener listener) {
        CommonRequest.getAdvertisementList(new ResponseListener<AdvertisementList>() {
            @Override
            public void onSuccess(AdvertisementList newAdvertisementList) {

                AdvertisementList list;
                // A server list is saved before use; otherwise the stored copy is used, which is
                // null if none was saved or it cannot be read.
                if (newAdvertisementList.isAvailable() && newAdvertisementList.hasUpdate()) {
                    // update saved advertisement list
                    saveAsHistory(newAdvertisementList);
                    IconHelper.saveIcons(newAdvertisementList.getIconList());
                    list = newAdvertisementList;
                } else {
                    // load advertisement list from local
                    list = loadHistoryAdvertisementList();
                }

                loadAdvertisementImage(chooseAvailableAd(list), listener);
            }
        });
    }

    // choose the first available ad.
    private static Advertisement chooseAvailableAd(AdvertisementList advertisementList) {
        if (advertisementList == null) {
            return null;
        }

        List<Advertisement> advertisements = advertisementList.getList();

        if (CollectionUtil.isEmpty(advertisements)) {
            return null;
        }

        // A time of 0 means none was given, so the device clock is used instead.
        long currentTime = advertisementList.getCurrentTime();
        if (currentTime == 0) {
            currentTime = System.currentTimeMillis();
        }

        // List order decides: the first ad passing both time checks wins.
        for (Advertisement advertisement : advertisements) {
            if (advertisement.isValid(currentTime)) {
                if (advertisement.isAvailable(currentTime)) {
                    return advertisement;
                }
            }
        }

        return null;
    }

    private static void loadAdvertisementImage(final Advertisement ad, final AdvertisementImageListener listener) {
        new Job() {

            private Bitmap bitmap = null;

            @Override
            protected void run() {
                // A null ad still reaches onPostRun, so the listener gets null.
                if (ad == null) {
                    return;
                }
                // Only a fresh download is written back; a cache hit is not rewritten.
                if (loadAdvertisementImage(ad)) {
                    save(ad);
                }
                bitmap = ad.getImage();
            }

            @Override
            protected void onPostRun() {
                if (listener == null) {
                    return;
                }
                listener.onLoad(bitmap);
            }
        }.start();
    }

    /**
     * Loads the advertisement image from the local cache, or downloads it if it is missing.
     * 
     * @param advertisement
     * @return whether the image was downloaded
     */
    public static boolean loadAdvertisementImage(Advertisement advertisement) {
        Bitmap bitmap = null;
        boolean isDownloadImage = false;

        String imageMd5 = advertisement.getMd5();
        File imageFile = getImageFile(imageMd5);
        // An empty md5 skips the cache and goes straight to the URL.
        if (!TextUtil.isEmpty(imageMd5) && imageFile.exists()) {
            bitmap = ImageUtil.createBitmap(imageFile);
        }

        // when bitmap is not exist , download it and rewrite it.
        String imageUrl = advertisement.getUrl();
        // Marked as downloaded whenever a fetch was attempted, whatever fetchBitmap returned.
        if (bitmap == null && !TextUtil.isEmpty(imageUrl)) {
            bitmap = ImageFetcher.fetchBitmap(imageUrl);
            // delete the cached images; the new one is saved afterwards
            FileUtil.deleteDir(IMAGE_FILE_DIR);
            isDownloadImage = true;
        }

        advertisement.setImage(bitmap);
        return isDownloadImage;
    }

    private static void save(final Advertisement advertisement) {
        new Job() {
            @Override
            protected void run() {
                saveBitmap(advertisement.getImage(), advertisement.getMd5());
            }
        }.start();
    }

    private static void saveBitmap(Bitmap bitmap, String imageMd5) {
        // Without an md5 there is no file name, so nothing is written.
        if (TextUtil.isEmpty(imageMd5)) {
            return;
        }
        
        // TODO 不支持多图存储
        File imageFile = getImageFile(imageMd5);
        ImageUtil.writeToFile(bitmap, imageFile.getAbsolutePath(), 65, false);
    }

    private static AdvertisementList loadHistoryAdvertisementList() {
        AdvertisementList advertisementList = null;
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        // Any failure, such as a missing file or an incompatible class, is printed and null
        // returned; both streams are closed in finally.
        try {
            fileInputStream = new FileInputStream(getAdvertisementFile());
            objectInputStream = new ObjectInputStream(fileInputStream);
            advertisementList = (AdvertisementList) objectInputStream.readObject();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            FileUtil.closeInputStream(fileInputStream);
            FileUtil.closeInputStream(objectInputStream);
        }

        return advertisementList;
    }

    private static void saveAsHistory(final AdvertisementList advertisementList) {
        // update version in saving file
        Preferences.getInstance().saveAdvertisementVersion(advertisementList.getVersion());
        new Job() {

            @Override
            protected void run() {
                FileUtil.save(getAdvertisementFile(), advertisementList);
            }
        }.start();
    }
}
