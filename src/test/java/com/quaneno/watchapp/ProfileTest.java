/*
 * Covers the profile screen, OnLineActivity, and the otherwise unreachable screens. A profile is
 * seeded on the server, and OnLineActivity is reached from the personal screen's header and must
 * show the seeded fields. Each field is then changed through its dialog or picker and the avatar
 * is uploaded; after submitting, the server's stored profile is compared field by field. The
 * dialog helpers come from PersonalTest.
 */
package com.quaneno.watchapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.quaneno.watchapp.HttpCilent.UrlConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppHarness {

    /**
     * Reads a TextView's current text by its id.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // The profile shows getUserInfo's fields; the dialogs, the birthday picker and the avatar's upload change them; submit stores them.
    @Test
    public void profile() throws Exception {
        final String account = AppHarness.signedIn();
        // Sex 1 is seeded here and must show as 男. The birthday text is stored and shown unpadded,
        // as 1990-5-6.
        AppHarness.call("saveUserInfo", account, new JSONObject().put("user_account", account).put("user_info",
                new JSONObject().put("nickname", "alice").put("sex", 1).put("birthday", "1990-5-6")
                        .put("height", "170").put("weight", "60")));
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // The header of a signed-in personal screen opens the profile screen, which is then built
        // from the Intent it started.
        personal.findViewById(R.id.personal_loginin_relativelayout).performClick();
        final OnLineActivity a = Robolectric.buildActivity(OnLineActivity.class,
                shadowOf(personal).getNextStartedActivity()).setup().get();
        AppHarness.until(() -> "alice".equals(text(a, R.id.me_nickname)));
        assertEquals("男", text(a, R.id.record_s));
        assertEquals("1990-5-6", text(a, R.id.me_user_birthday));
        assertEquals("170", text(a, R.id.record_h));
        assertEquals("60", text(a, R.id.recorde_w));

        a.findViewById(R.id.me_username_linearlayout).performClick();
        PersonalTest.typeInDialog("bob");
        a.findViewById(R.id.record_sex).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sex_female).performClick();
        a.findViewById(R.id.record_height).performClick();
        PersonalTest.typeInDialog("175");
        a.findViewById(R.id.record_weight).performClick();
        PersonalTest.typeInDialog("65");
        a.findViewById(R.id.me_birthday_linearlayout).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are 0-based, so 2 is March and the label becomes 1988-3-3.
        picker.updateDate(1988, 2, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted date callback before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1988-3-3", text(a, R.id.me_user_birthday));
        uploadAvatar(a);
        a.findViewById(R.id.me_userinfo_submit).performClick();
        AppHarness.until(() -> "数据提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject held = PersonalTest.info(account);
        assertEquals("bob", held.optString("nickname"));
        // Picking female is stored as "0".
        assertEquals("0", held.optString("sex"));
        assertEquals("175", held.optString("height"));
        assertEquals("65", held.optString("weight"));
        assertEquals("1988-3-3", held.optString("birthday"));
        String avatar = held.optString("headimgurl");
        // The uploaded avatar's URL must be under getImage with the jcs_userPic_ prefix. Its bytes
        // must equal the cropped image that OnLineActivity wrote to temphead.jpg in the cache
        // directory.
        assertTrue(avatar.startsWith(UrlConfig.getImage + "jcs_userPic_"));
        assertArrayEquals(Files.readAllBytes(new File(a.getCacheDir(), "temphead.jpg").toPath()),
                new URL(avatar).openStream().readAllBytes());

        // The password entry must start PasswordChangingActivity.
        a.findViewById(R.id.me_change_psw_linearlay).performClick();
        assertEquals(PasswordChangingActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** 本地上传: the gallery's picture, then the crop's; waits until the upload dialog closes. */
    private static void uploadAvatar(Activity a) throws Exception {
        // Opens the avatar menu and picks its second item (index 1). Two activity results are then
        // fed back: a gallery content URI first, and then a 300×300 bitmap under the "data" extra,
        // as a crop returns it.
        a.findViewById(R.id.me_user_linearlayout).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // The latest dialog after the crop result is the upload progress dialog; its closing marks
        // the end of the upload, whether it succeeded or failed.
        final Dialog uploading = ShadowDialog.getLatestDialog();
        AppHarness.until(() -> !uploading.isShowing());
    }

    // A refused avatar upload (bad token) is told and not submitted; an unset birthday (未填写) is not submitted either.
    @Test
    public void failedUploadAndUnsetBirthdayNotSubmitted() throws Exception {
        final String account = AppHarness.signedIn();
        final OnLineActivity a = Robolectric.buildActivity(OnLineActivity.class).setup().get();
        // A new account has no birthday, shown as 未填写.
        AppHarness.until(() -> "未填写".equals(text(a, R.id.me_user_birthday)));
        // AK is static and shared by every OnLineActivity. The real value is saved and restored in
        // finally, so a failure here cannot leave a bad key for later tests.
        String accessKey = OnLineActivity.AK;
        OnLineActivity.AK = "no:key";
        try {
            uploadAvatar(a);
        } finally {
            OnLineActivity.AK = accessKey;
        }
        assertEquals("头像上传失败！", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.me_userinfo_submit).performClick();
        AppHarness.until(() -> "数据提交成功！".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject held = PersonalTest.info(account);
        assertEquals("", held.optString("headimgurl"));
        // Neither the failed avatar nor the unset birthday may reach the server: headimgurl stays
        // empty and birthday stays null.
        assertTrue(held.isNull("birthday"));
    }

    // The screens nothing opens show their layouts; UserEditActivity edits its extras, submits and asks before leaving.
    @Test
    public void declaredScreens() throws Exception {
        assertTrue(PersonalTest.shows(Robolectric.buildActivity(Activity_Wechat.class).setup().get(), "我的微信"));
        assertTrue(PersonalTest.shows(Robolectric.buildActivity(RecordMotionActivity.class).setup().get(), "运动记录"));
        assertTrue(PersonalTest.shows(Robolectric.buildActivity(WxShareActivity.class).setup().get(), "分享到微信"));

        final String account = AppHarness.signedIn();
        // UserEditActivity takes its initial values from Intent extras; sex arrives as display
        // text, not as a code.
        Intent extras = new Intent().putExtra("user_account", account).putExtra("nickname", "carol")
                .putExtra("sex", "男").putExtra("height", "170").putExtra("weight", "60");
        UserEditActivity a = Robolectric.buildActivity(UserEditActivity.class, extras).setup().get();
        assertEquals(account, text(a, R.id.edit_userinfo_username));
        assertEquals("carol", text(a, R.id.edit_userinfo_nickname));
        assertEquals("男", text(a, R.id.edit_userinfo_sex_tv));
        a.findViewById(R.id.edit_userinfo_sex_ll).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sex_female).performClick();
        a.findViewById(R.id.edit_userinfo_height_ll).performClick();
        PersonalTest.typeInDialog("181");
        a.findViewById(R.id.edit_userinfo_weight_ll).performClick();
        PersonalTest.typeInDialog("71");
        a.findViewById(R.id.edit_userinfo_submit).performClick();
        // Waits for the last edited field to reach the server before the others are compared.
        AppHarness.until(() -> "71".equals(PersonalTest.info(account).optString("weight")));
        JSONObject held = PersonalTest.info(account);
        assertEquals("carol", held.optString("nickname"));
        assertEquals("0", held.optString("sex"));
        assertEquals("181", held.optString("height"));

        // Back does not leave at once; it opens a confirmation dialog.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ((android.support.v7.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
