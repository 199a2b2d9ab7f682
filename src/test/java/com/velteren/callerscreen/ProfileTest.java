package com.velteren.callerscreen;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;

import com.velteren.callerscreen.activity.PersonalActivity;
import com.velteren.callerscreen.activity.RenameActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen's own rules: the picked image becomes the avatar, an empty name is refused. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @After
    public void closeActivities() {
        new StartTest().closeActivities();
    }

    @Test
    public void pickedImageBecomesTheAvatarAndAnEmptyNameIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        StartTest.launch();
        PersonalActivity personal = StartTest.track(Robolectric.buildActivity(PersonalActivity.class)).setup().get();
        personal.findViewById(R.id.fl_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_take_gallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(personal).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File picked = new File(app.getCacheDir(), "beach.png");
        Bitmap blue = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        blue.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            blue.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(personal).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ImageView photo = personal.findViewById(R.id.iv_photo);
        SettingsTest.until(() -> {
            Bitmap avatar = ((BitmapDrawable) photo.getDrawable()).getBitmap();
            int middle = avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
            return Math.abs(Color.red(middle) - 0x33) < 5 && Math.abs(Color.blue(middle) - 0xcc) < 5;
        });

        personal.findViewById(R.id.fl_name).performClick();
        RenameActivity rename = SettingsTest.open(personal, RenameActivity.class);
        EditText name = rename.findViewById(R.id.edit_name);
        name.setText("");
        rename.findViewById(R.id.fl_finish).performClick();
        assertFalse(rename.isFinishing());
        name.setText("Bea");
        rename.findViewById(R.id.fl_finish).performClick();
        assertTrue(rename.isFinishing());
        shadowOf(personal).receiveResult(new Intent(personal, RenameActivity.class), shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("Bea", SettingsTest.text(personal, R.id.tv_user_name));
        StartTest.screen(personal, "profile_edited");
    }
}
