package com.velteren.callerscreen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.utils.AppPreferences;
import com.velteren.stubserver.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check at Main's start against ping.php: the newer version the server names, forced below its minimum. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateTest {

    @After
    public void closeActivities() {
        new StartTest().closeActivities();
    }

    /** The update dialog on the screen, or null. */
    static AlertDialog updateDialog(MainActivity main) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && main.getString(R.string.update_dialog_ok)
                    .equals(((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void aNewerVersionIsOfferedOnceADayAndForcedWhenTheInstalledOneIsBelowTheMinimum() throws Exception {
        // The device's clock shows today (Robolectric's starts in 1970): the once-a-day rule reads it.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        BackendServer.reset();
        @SuppressWarnings("unchecked")
        Map<String, Object> version = (Map<String, Object>) BackendServer.data().get("version");
        version.put("latest", "1.1");
        MainActivity main = SettingsTest.toMain();
        SettingsTest.until(() -> updateDialog(main) != null);
        AlertDialog offer = updateDialog(main);
        CallScreenTest.screen(offer.getWindow().getDecorView(), "update_offered");
        assertTrue(shadowOf(offer).isCancelable());
        assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(version.get("update_url"), store.getDataString());
        closeActivities();

        long checked = AppPreferences.getLastUpdateTime();
        MainActivity sameDay = AccountTest.laterStart();
        SettingsTest.until(() -> AppPreferences.getLastUpdateTime() > checked);
        assertNull(updateDialog(sameDay));
        closeActivities();

        // The installed version code is 1: at or below the server's minimum, the update is forced.
        version.put("min_version_in_maintenance", "1");
        MainActivity forced = AccountTest.laterStart();
        SettingsTest.until(() -> updateDialog(forced) != null);
        AlertDialog must = updateDialog(forced);
        assertFalse(shadowOf(must).isCancelable());
        assertEquals(View.GONE, must.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        CallScreenTest.screen(must.getWindow().getDecorView(), "update_forced");
        must.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(version.get("update_url"), shadowOf(forced).getNextStartedActivity().getDataString());
        assertTrue(must.isShowing());
    }
}
