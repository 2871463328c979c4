/*
 * Tests the recorded-lesson list against a local BackendServer that serves a folder of files, with
 * the session token in AppLike. Each test starts the server, opens RecordActivity and waits on the
 * RecyclerView, since loading finishes off the test thread. They cover the first page with its
 * cover image and tap, the empty tip, paging in steps of 10 with refresh and an end-of-data toast,
 * and the network error toast. BriretixProp's cover path is static, so setUp clears it before
 * every test.
 */
package com.briretix.student.lib.activity;

import static com.briretix.TestSupport.field;
import static com.briretix.TestSupport.folderWith;
import static com.briretix.TestSupport.startServer;
import static com.briretix.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briretix.server.BackendServer;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.util.BriretixProp;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /**
     * Stopped in tearDown; a test that stops it early sets it to null so it is not stopped twice.
     */
    private BackendServer server;
    private RecordActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        AppLike.getAppLike().token = "token-1";
        BriretixProp.setCover_path(null);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The server starts before the activity because the activity requests its first page while
     * being set up.
     */
    private void open(File folder) throws Exception {
        server = startServer(folder, false);
        activity = Robolectric.setupActivity(RecordActivity.class);
        list = (RecyclerView) activity.findViewById(R.id.recycleView_history);
    }

    /**
     * Names are zero-padded to two digits, so 12 lessons give lesson00.mp4 to lesson11.mp4.
     */
    private File lessons(int count) throws Exception {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = String.format("lesson%02d.mp4", i);
        }
        return folderWith(names);
    }

    /**
     * No real scroll happens in the test, so this scrolls to the last item, measures and lays out
     * at 480×800 so rows exist, then calls the private dispatchOnScrollStateChanged with
     * SCROLL_STATE_IDLE by reflection to fire the list's scroll listeners as a finished scroll
     * would.
     */
    private void scrollToEnd() throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        Method dispatch = RecyclerView.class.getDeclaredMethod("dispatchOnScrollStateChanged", int.class);
        dispatch.setAccessible(true);
        dispatch.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void firstPageShowsWithItsCoverAndATapOpensThePlayer() throws Exception {
        File folder = lessons(3);
        // A PNG beside lesson00.mp4 with the same base name serves as that lesson's cover, and its
        // path is expected under /file/.
        java.nio.file.Files.copy(new File("src/main/res/drawable/star.png").toPath(), new File(folder, "lesson00.png").toPath());
        open(folder);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        waitUntil(() -> BriretixProp.getCover_path() != null);
        assertTrue(BriretixProp.getCover_path().endsWith("/file/lesson00.png"));
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Each poll lays the list out again, so a cover image bound after loading becomes visible
        // to the check.
        waitUntil(() -> {
            list.layout(0, 0, 480, 800);
            return ((ImageView) list.getChildAt(0).findViewById(R.id.image_record_cover)).getDrawable() != null;
        });
        assertEquals("lesson01", ((TextView) list.getChildAt(1).findViewById(R.id.text_record_desc)).getText().toString());

        // Tapping the second row opens WebWrapper with the file id, the title without .mp4, type
        // "1", and a player URL carrying the token and the same values.
        list.getChildAt(1).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebWrapper.class.getName(), player.getComponent().getClassName());
        assertEquals("lesson01.mp4", player.getStringExtra("P403_COMMON_FILE_ID"));
        assertEquals("lesson01", player.getStringExtra("p403title"));
        assertEquals("1", player.getStringExtra("p403type"));
        assertTrue(player.getStringExtra(WebWrapper.EXTRA_URL).contains("appType=player&token=token-1")
                && player.getStringExtra(WebWrapper.EXTRA_URL).endsWith("&fileId=lesson01.mp4&title=lesson01&type=1"));
    }

    @Test
    public void anEmptyListShowsTheTip() throws Exception {
        // An empty folder makes the tip visible.
        open(folderWith());
        waitUntil(() -> activity.findViewById(R.id.rl_record_tip).getVisibility() == View.VISIBLE);
    }

    @Test
    public void refreshReloadsScrollingLoadsTheNextPageAndAnEmptyPageSaysSo() throws Exception {
        // Twelve files make a first page of 10, and the scroll then brings in the last 2.
        open(lessons(12));
        waitUntil(() -> list.getAdapter().getItemCount() == 10);

        scrollToEnd();
        waitUntil(() -> list.getAdapter().getItemCount() == 12);

        // Cleared here so the final null check covers only the refresh and the later pages.
        BriretixProp.setCover_path(null);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.refresh_history_layout);
        // SwipeRefreshLayout has no getter for its listener, so it is read from the private
        // mListener field and called directly, as a pull-to-refresh would.
        SwipeRefreshLayout.OnRefreshListener listener = field(refresh, SwipeRefreshLayout.class, "mListener");
        refresh.setRefreshing(true);
        listener.onRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && !refresh.isRefreshing());

        scrollToEnd();
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // A third page is empty, which shows the load_data_over toast and leaves the count at 12.
        scrollToEnd();
        waitUntil(() -> activity.getString(R.string.load_data_over).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(12, list.getAdapter().getItemCount());
        // the cover was asked for once, with the first page
        assertNull(BriretixProp.getCover_path());
    }

    @Test
    public void anErrorCodeOrAFailedRequestShowsTheNetworkError() throws Exception {
        // With an empty token the first load ends in the net_error toast.
        AppLike.getAppLike().token = "";
        open(lessons(1));
        String netError = activity.getString(R.string.net_error);
        waitUntil(() -> netError.equals(ShadowToast.getTextOfLatestToast()));

        // With the server stopped the request itself fails; the toast is reset first so the wait
        // cannot pass on the earlier one.
        server.stop();
        server = null;
        ShadowToast.reset();
        AppLike.getAppLike().token = "token-1";
        RecordActivity second = Robolectric.setupActivity(RecordActivity.class);
        waitUntil(() -> netError.equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(second);
    }
}
