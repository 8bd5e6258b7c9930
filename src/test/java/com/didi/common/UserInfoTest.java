/*
 * Robolectric tests of the user-info page reached from the side menu. Each menu test signs in with
 * its own phone number, opens the menu's user-info row and acts on a row of the page's first
 * block. It then checks both the text the page shows and the profile the back end returns for the
 * session token. Edits travel as activity results: the page starts a CommonContainerActivity for
 * result, the test builds that activity from the captured intent, drives it, and hands its result
 * code and intent back to the main activity. Two tests build the container from a hand-made intent
 * to check its input rules.
 */
package com.didi.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.didi.TestApp;
import com.didi.common.config.Preferences;
import com.didi.common.helper.DialogHelper;
import com.didi.common.ui.component.VerticalViewContainer;
import com.didi.common.ui.userinfo.UserInfoFragment;
import com.didi.common.ui.userinfo.UserInfoHelper;
import com.didi.frame.CommonContainerActivity;
import com.didi.frame.FragmentMgr;
import com.didi.frame.MainActivity;
import com.garvidor.didi.psnger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    /**
     * The nickname goes from the row's edit page back into the row and up to the back end, so the
     * saved profile carries the new nick.
     */
    @Test
    public void nicknameIsEditedFromTheMenuUserInfo() throws Exception {
        TestApp.signIn("13800000031");
        MainActivity activity = TestApp.startMain();
        TestApp.openMenu(activity);
        activity.findViewById(R.id.user_info_view).performClick();
        TestApp.settle(1000);
        // After the click, the current fragment must be the user-info page, and the signed-in
        // phone number must appear somewhere under the activity's root view.
        assertTrue(FragmentMgr.getInstance().getCurrentFragment() instanceof UserInfoFragment);
        assertNotNull(TestApp.text(CommonTests.root(activity), "13800000031"));

        VerticalViewContainer first = (VerticalViewContainer) activity.findViewById(R.id.first_block);
        TestApp.pause();
        first.getChildByTag(R.string.nickname).performClick();
        // The row's click is only seen as the next activity started for result, and asserting its
        // component checks that the nickname page opens in the container activity.
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommonContainerActivity.class.getName(), edit.intent.getComponent().getClassName());
        Activity container = Robolectric.buildActivity(CommonContainerActivity.class, edit.intent).setup().get();
        ((EditText) container.findViewById(R.id.nickname_edit)).setText("小王");
        container.findViewById(R.id.title_bar_btn_right).performClick();
        // A finishing container means the right title-bar button accepted the text; a refused text
        // leaves it open, which the blank-nickname test relies on.
        assertTrue(container.isFinishing());
        // The container and the main activity are separate Robolectric activities, so nothing
        // reaches the user-info page unless the test passes the container's result code and intent
        // back itself.
        shadowOf(activity).receiveResult(edit.intent, shadowOf(container).getResultCode(), shadowOf(container).getResultIntent());
        TestApp.settle(2000);

        assertNotNull(TestApp.text(first, "小王"));
        // The profile is fetched by token straight from the back end, so the check sees what was
        // saved and not only what the page drew.
        String profile = TestApp.post("common/comm/api/getprofile", "token=" + Preferences.getInstance().getToken());
        assertTrue(profile, profile.contains("\"nick\":\"小王\""));
    }

    /**
     * The age comes from a popup list filled from the back end; the picked label shows in the row,
     * and the saved profile must hold the whole "3|90后" value.
     */
    @Test
    public void ageIsPickedFromTheBackEndsList() throws Exception {
        TestApp.signIn("13800000032");
        MainActivity activity = TestApp.startMain();
        TestApp.openMenu(activity);
        activity.findViewById(R.id.user_info_view).performClick();
        TestApp.settle(1000);
        VerticalViewContainer first = (VerticalViewContainer) activity.findViewById(R.id.first_block);
        TestApp.pause();
        first.getChildByTag(R.string.age).performClick();
        TestApp.settle(1000);
        // The list lives in the application's latest popup window, not in the activity's view
        // tree, so it is reached through the application shadow.
        ListView ages = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.list_picker_list);
        android.view.View row = CommonTests.row(ages, "90后");
        // On failure, the message lists every row text the list held.
        assertNotNull(TestApp.texts(ages).toString(), row);
        // performItemClick with the row's own position runs the list's item-click listener as a
        // real tap would.
        ages.performItemClick(row, ages.getPositionForView(row), 0);
        TestApp.settle(2000);
        assertNotNull(TestApp.text(first, "90后"));
        String profile = TestApp.post("common/comm/api/getprofile", "token=" + Preferences.getInstance().getToken());
        assertTrue(profile, profile.contains("\"age\":\"3|90后\""));
    }

    /**
     * Each refused value leaves the container open, and a padded value is trimmed before it is
     * returned: "abcdefghijk" has 11 letters and is refused, while " 小王 " comes back as "小王".
     */
    @Test
    public void nicknameEditRefusesBlankNullAndTooLong() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonContainerActivity.class)
                .putExtra(CommonContainerActivity.KEY_WHICH_FRAGMENT, CommonContainerActivity.FRAGMENT_NICKNAME)
                .putExtra("nickname", "");
        Activity container = Robolectric.buildActivity(CommonContainerActivity.class, intent).setup().get();
        EditText edit = (EditText) container.findViewById(R.id.nickname_edit);
        // One activity serves every case in the loop, which works only because a refused value
        // never finishes it.
        for (String refused : new String[] {"   ", " Null ", "abcdefghijk"}) {
            edit.setText(refused);
            container.findViewById(R.id.title_bar_btn_right).performClick();
            assertTrue(refused, !container.isFinishing());
        }
        edit.setText(" 小王 ");
        container.findViewById(R.id.title_bar_btn_right).performClick();
        assertTrue(container.isFinishing());
        assertEquals("小王", shadowOf(container).getResultIntent().getStringExtra("nickname"));
    }

    /** Before the profile has come, the sign row hands no sign: the sign page opens empty and returns the typed one. */
    @Test
    public void signEditOpensEmptyWhenThereIsNoSignYet() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonContainerActivity.class)
                .putExtra(CommonContainerActivity.KEY_WHICH_FRAGMENT, CommonContainerActivity.FRAGMENT_SIGN)
                .putExtra("usersign", (String) null);
        Activity container = Robolectric.buildActivity(CommonContainerActivity.class, intent).setup().get();
        // A null sign extra opens an empty field, so the counter reads "0/40": zero typed
        // characters against the limit shown.
        assertEquals("0/40", ((TextView) container.findViewById(R.id.word_number)).getText().toString());
        ((EditText) container.findViewById(R.id.description_edit)).setText("你好");
        container.findViewById(R.id.title_bar_btn_right).performClick();
        assertTrue(container.isFinishing());
        assertEquals("你好", shadowOf(container).getResultIntent().getStringExtra("usersign"));
        // Besides the typed sign, the result carries isModify set to true.
        assertTrue(shadowOf(container).getResultIntent().getBooleanExtra("isModify", false));
    }

    /**
     * The avatar row opens a bottom menu whose second item starts a gallery pick, and the picked
     * picture is then sent to a crop request. The cropped file is uploaded, after which the
     * profile holds a "/files/" path and the menu's avatar shows the picture.
     */
    @Test
    public void aNewAvatarIsUploadedAndShowsInTheMenu() throws Exception {
        TestApp.signIn("13800000034");
        MainActivity activity = TestApp.startMain();
        TestApp.openMenu(activity);
        // this user's profile has come (the test before left its own in the process)
        assertTrue(TestApp.until(5000, () -> "13800000034".equals(UserInfoHelper.getUserInfo().getPhone())));
        activity.findViewById(R.id.user_info_view).performClick();
        TestApp.settle(1000);
        VerticalViewContainer first = (VerticalViewContainer) activity.findViewById(R.id.first_block);
        TestApp.pause();
        first.getChildByTag(R.string.avatar).performClick();
        TestApp.settle(500);
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bottom_list_menu_list);
        menu.performItemClick(menu.getChildAt(1), 1, 0); // 选择图片

        // the gallery gives a picture, then the crop writes its square where the page asked for it
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
        try (FileOutputStream file = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery's answer carries only the file's Uri in its data.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The crop request names its output file in MediaStore.EXTRA_OUTPUT. The test writes the
        // picture to that path before answering, because the crop's result intent is empty and the
        // page reads the crop from the file.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(out.getPath())) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(TestApp.until(5000, () -> !DialogHelper.isLoadingDialogShown())); // the upload's answer came
        String profile = TestApp.post("common/comm/api/getprofile", "token=" + Preferences.getInstance().getToken());
        assertTrue(profile, profile.contains("/files/"));

        activity.onBackPressed(); // back to the menu, which shows the new avatar
        ImageView avatar = (ImageView) activity.findViewById(R.id.user_view_avatar);
        // The avatar is checked by pixel colour for up to 5000 ms, since it must first turn into a
        // BitmapDrawable of the uploaded picture.
        assertTrue(TestApp.until(5000, () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0) == Color.RED));
    }
}
