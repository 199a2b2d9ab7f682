package com.velteren.callerscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.velteren.callerscreen.activity.MainActivity;
import com.velteren.callerscreen.activity.ResultsActivity;
import com.velteren.callerscreen.activity.SelectContactActivity;
import com.velteren.callerscreen.bean.HomeInfo;
import com.velteren.callerscreen.bean.PersonaliseContact;
import com.velteren.callerscreen.db.DownloadDb;
import com.velteren.callerscreen.db.ResourceDb;
import com.velteren.callerscreen.db.ShowAnimationDb;
import com.velteren.callerscreen.fragment.TrendingFragment;
import com.velteren.callerscreen.utils.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A theme's own screen: preview, download, set for all calls or for contacts, and the feed's check mark. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeTest {

    @Before
    public void newProcess() throws Exception {
        FeedsTest.freshProcess(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() throws Exception {
        new StartTest().closeActivities();
        FeedsTest.freshProcess(null);
    }

    @Test
    public void previewDownloadAndSetForAllCalls() throws Exception {
        MainActivity main = FeedsTest.main();
        ResultsActivity theme = open(main, "101");
        theme.findViewById(R.id.iv_perview).performClick();
        FeedsTest.await(() -> theme.findViewById(R.id.fl_call).getVisibility() == View.VISIBLE);
        theme.findViewById(R.id.iv_exchange).performClick();
        assertTrue(AppPreferences.getIsLeftAnswer());
        FeedsTest.shot(theme, "theme_preview");

        download(theme);
        File file = new File(theme.getExternalFilesDir(""), "Aurora_101.mp4");
        assertEquals(file.getPath(), DownloadDb.get().getDownloaded("101").getPath());
        assertEquals(new File("target/media/t1.mp4").length(), file.length());
        StyledPlayerView player = theme.findViewById(R.id.player_view);
        assertEquals(Uri.parse(file.getPath()), player.getPlayer().getCurrentMediaItem().localConfiguration.uri);
        theme.findViewById(R.id.iv_has_audio).performClick();
        assertEquals(0f, player.getPlayer().getVolume(), 0f);

        theme.findViewById(R.id.fl_set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_set_all).performClick();
        FeedsTest.await(() -> ShowAnimationDb.get().getDefalutAnimatonInfo() != null);
        assertEquals(file.getPath(), ShowAnimationDb.get().getDefalutAnimatonInfo().getPath());
        FeedsTest.shot(theme, "theme_set");
    }

    @Test
    public void setForChosenContacts() throws Exception {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity main = FeedsTest.main();
        ResultsActivity theme = open(main, "112");
        download(theme);
        theme.findViewById(R.id.fl_set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_set_contact).performClick();
        SelectContactActivity picker = StartTest.follow(theme, SelectContactActivity.class);
        androidx.recyclerview.widget.RecyclerView list = picker.findViewById(R.id.recyclerView);
        FeedsTest.await(() -> list.getAdapter().getItemCount() == 2);
        FeedsTest.item(list, 1).findViewById(R.id.fl_item).performClick();
        FeedsTest.shot(picker, "theme_contacts");
        picker.findViewById(R.id.fl_setting).performClick();
        FeedsTest.await(picker::isFinishing);
        PersonaliseContact bob = ResourceDb.get().getContactById("5550102");
        assertEquals("Deep Zoom", bob.getThemtname());
        assertEquals(DownloadDb.get().getDownloaded("112").getPath(), bob.getPath());

        shadowOf(theme).receiveResult(shadowOf(theme).getNextStartedActivityForResult().intent, 888, null);
        assertEquals(theme.getString(R.string.Set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCheckMarkOfADownloadedThemeMakesItTheCallScreen() throws Exception {
        MainActivity main = FeedsTest.main();
        TrendingFragment trending = FeedsTest.page(main, TrendingFragment.class);
        ResultsActivity theme = open(main, "101");
        download(theme);
        theme.finish();
        FeedsTest.await(() -> trending.homeRecycleAdapter.getAdapterData().get(FeedsTest.position(trending.homeRecycleAdapter, "101")).isDownloaded());
        LRecyclerView list = trending.getView().findViewById(R.id.main_rlv);
        int at = FeedsTest.position(trending.homeRecycleAdapter, "101");
        FeedsTest.item(list, at).findViewById(R.id.item_home_check).performClick();
        FeedsTest.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(theme.getString(R.string.Set_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("101", ShowAnimationDb.get().getDefalutAnimatonInfo().getDataId());
    }

    /** Taps the theme with this id in the Explore (trending) list. */
    static ResultsActivity open(MainActivity main, String id) throws Exception {
        TrendingFragment trending = FeedsTest.page(main, TrendingFragment.class);
        FeedsTest.await(() -> FeedsTest.ids(trending.homeRecycleAdapter).contains(id));
        LRecyclerView list = trending.getView().findViewById(R.id.main_rlv);
        FeedsTest.item(list, FeedsTest.position(trending.homeRecycleAdapter, id)).findViewById(R.id.item_home_click).performClick();
        return StartTest.follow(main, ResultsActivity.class);
    }

    /** Download, allowed on mobile data, until the download is recorded. */
    static void download(ResultsActivity theme) throws Exception {
        theme.findViewById(R.id.results_download_click).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_allow).performClick();
        String id = ((HomeInfo) theme.getIntent().getSerializableExtra("homeinfo")).getDataId();
        FeedsTest.await(() -> DownloadDb.get().getDownloaded(id) != null);
        assertEquals(View.VISIBLE, theme.findViewById(R.id.fl_set).getVisibility());
    }

    /** The phone's contacts, as the contacts provider answers the phone-number query. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] contact : new Object[][]{{"Ann", "555 0101", 1}, {"Bob", "555 0102", 2}}) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    row[i] = column.equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                            || column.equals(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY) ? contact[0]
                            : column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? contact[1]
                            : column.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) ? contact[2] : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
