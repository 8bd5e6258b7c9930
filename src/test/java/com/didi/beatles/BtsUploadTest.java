package com.didi.beatles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.ListView;

import com.didi.TestApp;
import com.didi.beatles.ui.activity.h5.BtsProfileWebActivity;
import com.didi.beatles.upload.BtsCropActivity;
import com.didi.beatles.upload.BtsHandlePicTransparentActivity;
import com.didi.beatles.upload.BtsPicUploadActivity;
import com.didi.beatles.upload.BtsPicUploadWebActivity;
import com.didi.common.ui.component.VerticalViewContainer;
import com.didi.common.ui.webview.WebActivity;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/** A carpool page asks for a picture: the gallery's pick, the crop page, the upload, the page told. */
@RunWith(RobolectricTestRunner.class)
public class BtsUploadTest {

    /** The carpool user's info page (the menu's user row, the carpool tab chosen). */
    private static MainActivity userInfo(String phone) throws Exception {
        MainActivity main = Carpool.startSignedIn(phone);
        Carpool.openCarpool();
        TestApp.openMenu(main);
        Carpool.click(main.findViewById(R.id.user_info_view));
        return main;
    }

    /** The gallery (the host's) answers upload's pick with a picture of 800 x 600. */
    private static void pick(Activity upload) throws Exception {
        Intent pick = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(Environment.getExternalStorageDirectory(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(upload).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** The phone's gallery and crop apps, each found by its intent filter (action, image/*). */
    private static void installGalleryAndCrop() throws Exception {
        ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        String[][] filters = {{"com.android.gallery3d/.app.Gallery", Intent.ACTION_PICK},
                {"com.android.gallery3d/.filtershow.crop.CropActivity", "com.android.camera.action.CROP"}};
        for (String[] app : filters) {
            ComponentName name = ComponentName.unflattenFromString(app[0]);
            apps.addActivityIfNotPresent(name);
            IntentFilter filter = IntentFilter.create(app[1], "image/*");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            apps.addIntentFilterForActivity(name, filter);
        }
    }

    /** The crop app: the middle square of the picked picture, scaled to the asked size, written to EXTRA_OUTPUT. */
    private static void crop(Intent asked) throws Exception {
        Bitmap source = BitmapFactory.decodeFile(asked.getData().getPath());
        int side = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createScaledBitmap(Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side), asked.getIntExtra("outputX", side), asked.getIntExtra("outputY", side), true);
        try (FileOutputStream out = new FileOutputStream(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The gallery's pick; the crop page (the app's) crops it and is used; upload sends the crop and ends. */
    private static void pickAndCrop(Activity upload) throws Exception {
        pick(upload);
        BtsCropActivity crop = Carpool.next(upload, BtsCropActivity.class);
        TestApp.click(crop.getWindow().getDecorView(), "使用");
        assertTrue(TestApp.until(10000, crop::isFinishing));
        Carpool.back(upload, crop);
        assertTrue(TestApp.until(30000, upload::isFinishing));
    }

    /** The page was handed the address of the picture, where the back end serves the crop: a square. */
    private static void uploadedCrop(WebActivity page) throws Exception {
        String js = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // the string as the page's script reads it: its unicode escapes decoded, then the JSON's escaped slashes
        Matcher escape = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(js);
        StringBuffer read = new StringBuffer();
        while (escape.find()) {
            escape.appendReplacement(read, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(escape.group(1), 16))));
        }
        js = escape.appendTail(read).toString().replace("\\/", "/");
        Matcher url = Pattern.compile(Pattern.quote(TestApp.backend().baseUrl()) + "files/\\d+").matcher(js);
        assertTrue(js, url.find());
        BufferedImage image = ImageIO.read(new URL(url.group()));
        assertTrue(image.getWidth() > 0);
        assertEquals(image.getWidth(), image.getHeight());
    }

    @Test
    public void profilePictureIsCroppedAndUploaded() throws Exception {
        installGalleryAndCrop();
        MainActivity main = userInfo("13800003021");
        Carpool.click(TestApp.text(main.getWindow().getDecorView(), "个人主页"));
        BtsProfileWebActivity profile = Carpool.next(main, BtsProfileWebActivity.class);
        WebActivity.callHandler("uploadPic", "{\"upload_url\":\"" + TestApp.backend().baseUrl()
                + "beatles/api/user/pic/upload\",\"open_gallery_camera\":100}");
        TestApp.settle(500);
        BtsHandlePicTransparentActivity upload = Carpool.next(profile, BtsHandlePicTransparentActivity.class);
        pick(upload);
        Intent crop = shadowOf(upload).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        crop(crop);
        shadowOf(upload).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(TestApp.until(30000, upload::isFinishing));
        Carpool.back(profile, upload);
        uploadedCrop(profile);
    }

    /** The car info page asks for a picture from the album (从相册选择): the picture page. */
    private static BtsPicUploadActivity albumPicture(BtsPicUploadWebActivity carInfo) {
        WebActivity.callHandler("callbackImageLiteratureReview", "{\"callback\":\"onPicture\",\"url\":\""
                + TestApp.backend().baseUrl() + "beatles/api/user/pic/upload\"}");
        TestApp.settle(500);
        BtsPicUploadActivity upload = Carpool.next(carInfo, BtsPicUploadActivity.class);
        ListView choices = (ListView) upload.findViewById(R.id.pic_menu_list);
        choices.performItemClick(choices.getChildAt(1), 1, 1); // 从相册选择
        return upload;
    }

    private static BtsPicUploadWebActivity carInfo(String phone) throws Exception {
        MainActivity main = userInfo(phone);
        TestApp.pause();
        ((VerticalViewContainer) main.findViewById(R.id.third_block)).getChildByTag(R.string.car_info).performClick();
        return Carpool.next(main, BtsPicUploadWebActivity.class);
    }

    @Test
    public void carInfoPictureIsCroppedAndUploaded() throws Exception {
        BtsPicUploadWebActivity carInfo = carInfo("13800003022");
        BtsPicUploadActivity upload = albumPicture(carInfo);
        pickAndCrop(upload);
        Carpool.back(carInfo, upload);
        uploadedCrop(carInfo);
    }

    /** The photo folder is gone (the card cleared) when the crop is used: the crop page tells it was not done. */
    @Test
    public void aCropThatCannotBeWrittenIsNotReportedDone() throws Exception {
        BtsPicUploadActivity upload = albumPicture(carInfo("13800003024"));
        pick(upload);
        BtsCropActivity crop = Carpool.next(upload, BtsCropActivity.class);
        File photos = new File(crop.getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT)).getParentFile();
        for (File photo : photos.listFiles()) {
            photo.delete();
        }
        assertTrue(photos.delete());
        TestApp.click(crop.getWindow().getDecorView(), "使用");
        assertTrue(TestApp.until(10000, crop::isFinishing));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }

    /** Asked for the camera on a phone without one, the picture page closes. */
    @Test
    public void aPhoneWithoutACameraClosesThePicturePage() throws Exception {
        BtsPicUploadWebActivity carInfo = carInfo("13800003023");
        WebActivity.callHandler("callbackImageLiteratureReviewTakeCamera", "{\"callback\":\"onPicture\",\"url\":\""
                + TestApp.backend().baseUrl() + "beatles/api/user/pic/upload\"}");
        TestApp.settle(500);
        BtsPicUploadActivity upload = Carpool.next(carInfo, BtsPicUploadActivity.class);
        assertTrue(upload.isFinishing());
    }
}
