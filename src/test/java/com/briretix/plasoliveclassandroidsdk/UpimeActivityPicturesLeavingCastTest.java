/*
 * Follows a picture from the camera, the chooser or a download to the prepareImage script the page
 * receives, and tests how the class is left and how it is cast. Each test starts with
 * joinWithTools. Leaving is driven by the back dialog, by the home-key broadcast and by the
 * process going to the background; each sends a logout script, and the activity is finishing about
 * 150 ms later. With a second display added, a Presentation mirrors the board, and the cast button
 * shows the map.
 */
package com.briretix.plasoliveclassandroidsdk;

import static com.briretix.TestSupport.field;
import static com.briretix.TestSupport.folderWith;
import static com.briretix.TestSupport.startServer;
import static com.briretix.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Presentation;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.briretix.plasoliveclassandroidsdk.access.Engines;
import com.briretix.plasoliveclassandroidsdk.view.MirrorView;
import com.briretix.plasoliveclassandroidsdk.view.UpimeMap;
import com.briretix.server.BackendServer;

import io.agora.rtc.RtcEngine;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;

import net.soulwolf.image.picturelib.PictureProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class UpimeActivityPicturesLeavingCastTest extends LiveClassTestBase {

    /**
     * A relative path, so it is read from the module folder. Its bytes, Base64-encoded, are what
     * the page is expected to receive.
     */
    private static final File PICTURE = new File("src/main/res/drawable/star.png");

    private RtcEngine engine;

    /**
     * Joins as user 1234 on type 2. The final switchUserStatus("[-1,2]") matters, because the tool
     * buttons send nothing to the page before that status arrives.
     */
    private void joinWithTools(Intent extras) {
        open(extras.putExtra(upimeActivity.EXTRA_IS_NATIVE_TOOL, true));
        userInfo(1234, "Me", 0b101, "listener");
        joinClass(2, 1234);
        engine = Engines.agora(manager.avBase);
        manager.switchUserStatus("[-1,2]");
        idle();
    }

    /**
     * Builds the exact script the page should get. The download test expects "gif" for PNG bytes
     * saved as moving.gif, so the type there follows the file name and not the content.
     */
    private String prepareImage(String type, File file) throws Exception {
        return "javascript:player.prepareImage(\"data:image/" + type + ";base64,"
                + Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath())) + "\", {autoResize: true})";
    }

    @Test
    public void aTakenOrChosenPictureGoesOnTheBoard() throws Exception {
        joinWithTools(new Intent());
        // Registers a camera activity only in the shadow package manager, with the DEFAULT
        // category, so the capture intent resolves. aCameraThatCannotOpenSaysSo leaves this out
        // and gets the error toast.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(camera, capturing);

        activity.findViewById(R.id.tb_pic).performClick();
        activity.pSelectPic.getContentView().findViewById(R.id.bt_pic_take).performClick();
        // Video is turned off while the camera is away and is expected to be back on after the
        // result.
        assertFalse(engine.videoEnabled);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PictureProcess.REQUEST_CAMERA, capture.requestCode);
        // The activity names the output file in EXTRA_OUTPUT. No camera runs, so the test writes
        // the picture there itself, creating the folders first.
        File photo = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        Files.copy(PICTURE.toPath(), photo.toPath());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        String expected = prepareImage("png", photo);
        // waitUntil runs the looper until the script shows up, instead of checking at once after
        // the result.
        waitUntil(() -> page.ran(expected));
        assertTrue(engine.videoEnabled);

        activity.findViewById(R.id.tb_pic).performClick();
        activity.pSelectPic.getContentView().findViewById(R.id.bt_pic_choose).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The chooser result carries a file Uri to the picture. The path is made absolute because
        // PICTURE is relative.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PICTURE.getAbsoluteFile())));
        String chosen = prepareImage("png", PICTURE);
        waitUntil(() -> page.ran(chosen));
    }

    @Test
    public void aCameraThatCannotOpenSaysSo() {
        joinWithTools(new Intent());
        activity.findViewById(R.id.tb_pic).performClick();
        activity.pSelectPic.getContentView().findViewById(R.id.bt_pic_take).performClick();
        idle();
        // With no activity able to capture, the toast is shown and video stays on.
        assertEquals(activity.getString(R.string.err_open_camera), ShadowToast.getTextOfLatestToast());
        assertTrue(engine.videoEnabled);
    }

    @Test
    public void aDownloadedPictureGoesOnTheBoardAndAFailedOneSaysSo() throws Exception {
        // The folder holds only moving.gif, served on port 18089 to match the URLs below. The
        // server is stopped in finally, so the port is free again even when a wait times out.
        File folder = folderWith();
        Files.copy(PICTURE.toPath(), new File(folder, "moving.gif").toPath());
        BackendServer server = startServer(folder, false);
        try {
            joinWithTools(new Intent());
            manager.downloadImg("[\"http://127.0.0.1:18089/file/moving.gif\"]");
            String expected = prepareImage("gif", PICTURE);
            waitUntil(() -> page.ran(expected));

            // A name the folder lacks, so the download fails and the network-error toast is
            // awaited.
            manager.downloadImg("[\"http://127.0.0.1:18089/file/missing.png\"]");
            String error = activity.getString(R.string.dialog_content_network_err);
            waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void backAsksThenConfirmLogsOutLeavesTheChannelAndFinishes() {
        joinWithTools(new Intent());
        activity.onBackPressed();
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancel only closes the dialog. The next onBackPressed asks again.
        dialog.findViewById(R.id.button_cancle_liveclass).performClick();
        assertFalse(dialog.isShowing());

        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_confirm_liveclass).performClick();
        // logout(0) is sent at once, but finishing waits, as the two asserts around the 150 ms
        // idle show.
        assertEquals("window.UPIME.logout(0);", page.last());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(activity.isFinishing());
        // Once the finishing activity is paused, the channel has been left and the page destroyed.
        controller.pause();
        assertNull(engine.channel);
        assertTrue(page.destroyed);
    }

    @Test
    public void theHomeKeyAndGoingToTheBackgroundLogOutWithThree() {
        joinWithTools(new Intent());
        // Only the reason "homekey" logs out. "recentapps" is checked first to show that it does
        // not.
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        assertFalse(page.ran("window.UPIME.logout(3);"));
        activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertEquals("window.UPIME.logout(3);", page.last());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(activity.isFinishing());

        // A second open replaces controller, activity, page and manager, so the background case
        // starts fresh.
        joinWithTools(new Intent());
        // The process list must name the app's package. While it reports foreground, stopping does
        // not log out.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pkgList = new String[]{activity.getPackageName()};
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        controller.pause().stop();
        assertFalse(page.ran("window.UPIME.logout(3);"));
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // After importance becomes cached, the next stop sends logout(3).
        controller.restart().resume().pause().stop();
        assertEquals("window.UPIME.logout(3);", page.last());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondDisplayMirrorsTheBoardAndTheCastButtonSwitchesTheMap() {
        // The display is added before the activity opens, so it exists when the cast is set up.
        ShadowDisplayManager.addDisplay("w800dp-h600dp");
        joinWithTools(new Intent().putExtra(upimeActivity.EXTRA_SUPPORT_CAST, true));
        Presentation presentation = null;
        // Keeps the last Presentation among the shown dialogs.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof Presentation) {
                presentation = (Presentation) dialog;
            }
        }
        assertTrue(presentation.isShowing());
        MirrorView mirror = (MirrorView) presentation.findViewById(R.id.mv_upime);
        // MirrorView's private source must be the board view itself.
        assertTrue(field(mirror, MirrorView.class, "source") == activity.findViewById(R.id.ll_upime));
        // The engine's audio scenario is expected to be 3 while casting.
        assertEquals(3, engine.audioScenario);

        assertTrue(shown(activity.findViewById(R.id.bt_cast)));
        assertFalse(shown(activity.findViewById(R.id.view_map)));
        activity.findViewById(R.id.bt_cast).performClick();
        assertTrue(shown(activity.findViewById(R.id.view_map)));
        // After the cast button is pressed, the map shows in mode 0.
        assertEquals(0, ((UpimeMap) activity.findViewById(R.id.view_map)).getMode());

        // Status 0 hides both the cast button and the map.
        manager.switchUserStatus("[-1,0]");
        idle();
        assertFalse(shown(activity.findViewById(R.id.bt_cast)));
        assertFalse(shown(activity.findViewById(R.id.view_map)));
    }
}
