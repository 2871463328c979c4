package com.briretix.plasoliveclassandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briretix.plasoliveclassandroidsdk.access.Engines;
import com.briretix.plasoliveclassandroidsdk.view.UpimeAnswer;
import com.briretix.plasoliveclassandroidsdk.view.toolButton;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.AgoraTextureView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class UpimeActivityCommandsTest extends LiveClassTestBase {

    private RtcEngine engine;

    private void joinWithARemoteUser(Intent extras) {
        open(extras.putExtra(upimeActivity.EXTRA_LOGIN_NAME, "Ann"));
        userInfo(1234, "Me", 0b101, "listener");
        joinClass(2, 1234);
        engine = Engines.agora(manager.avBase);
        userInfo(500, "Stu", 0b101, "listener");
        Engines.agoraEvents(manager.avBase).onUserJoined(500, 0);
        idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The first view under root whose text is text. */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(text(root))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void scoresThemeCameraMirrorAndMessagesFromThePage() {
        joinWithARemoteUser(new Intent().putExtra(upimeActivity.EXTRA_IS_NATIVE_TOOL, true));
        manager.updateUserScore("[[[500,3],[-1,7]]]");
        idle();
        assertEquals("3", text(tile(500).findViewById(R.id.tv_video_medal)));
        assertEquals("7", text(activity.findViewById(R.id.tv_star)));

        manager.updateThemeMode("[\"#F5F8FA\"]");
        idle();
        assertEquals(Color.WHITE, ((ColorDrawable) activity.findViewById(R.id.ll_upime).getBackground()).getColor());
        manager.updateThemeMode("[\"#2E3038\"]");
        idle();
        assertEquals(Color.parseColor("#40424C"), ((ColorDrawable) activity.findViewById(R.id.ll_upime).getBackground()).getColor());
        assertEquals(Color.rgb(64, 66, 76), ((ColorDrawable) activity.findViewById(R.id.rl_toolbar).getBackground()).getColor());

        manager.switchCamera("[2]");
        idle();
        assertFalse(engine.frontCamera);
        assertTrue(page.last().contains("\"id\":\"2\",\"isUse\":true"));

        manager.toggleMirrorMode("[true]");
        idle();
        assertTrue(((AgoraTextureView) tile(1234).getSurfaceView()).mirror);
        assertEquals("javascript:window.updateMirrorMode(true)", page.last());

        manager.getFaceImage("[]");
        idle();
        assertTrue(page.last().matches("window\\.UPIME\\.uploadFaceImage\\('data:image/png;base64,[A-Za-z0-9+/=]+'\\);"));

        manager.sendLiveClassMessage("say \"hi\"");
        assertEquals("javascript:window.sendLiveClassMessage(\"say \\\"hi\\\"\")", page.last());

        manager.activeAgoreVideo("[false]");
        assertFalse(manager.dispatch);
    }

    @Test
    public void tilesMoveOutAndInAndAMarkedTileTakesTheBoard() {
        joinWithARemoteUser(new Intent());
        ViewGroup board = (ViewGroup) activity.findViewById(R.id.ll_upime);

        tile(500).performClick();
        assertTrue(tile(500).isOut() && tile(500).getParent() == board);
        assertEquals(Integer.valueOf(0), engine.remoteStreamTypes.get(500));
        tile(500).performClick();
        assertTrue(tile(500).getParent() == column());
        assertEquals(Integer.valueOf(1), engine.remoteStreamTypes.get(500));
        tile(500).performClick();
        manager.resetAllVideo();
        assertTrue(tile(500).getParent() == column());

        manager.markVideo("[500,1]");
        idle();
        assertTrue(tile(500).isBiaozhu && tile(500).getParent() == board);
        assertTrue(((AgoraTextureView) tile(500).getSurfaceView()).mirror);
        manager.resetAllVideo();
        tile(500).performClick();
        assertTrue(tile(500).getParent() == board);
        manager.unmarkVideo("[500]");
        idle();
        assertFalse(tile(500).isBiaozhu);
        assertTrue(tile(500).getParent() == column());

        // a mark for a user not yet in class applies when the tile arrives
        manager.markVideo("[600,0]");
        userInfo(600, "Late", 0b101, "listener");
        Engines.agoraEvents(manager.avBase).onUserJoined(600, 0);
        idle();
        assertTrue(tile(600).isBiaozhu && tile(600).getParent() == board);

        activity.findViewById(R.id.hide_video_image).performClick();
        assertFalse(shown(activity.findViewById(R.id.scroll_view)));
        assertTrue(shown(activity.findViewById(R.id.show_video_image)));
        activity.findViewById(R.id.show_video_image).performClick();
        assertTrue(shown(activity.findViewById(R.id.scroll_view)));
    }

    @Test
    public void upimeCommandsDialogsAndPptReachTheTools() {
        joinWithARemoteUser(new Intent().putExtra(upimeActivity.EXTRA_IS_NATIVE_TOOL, true));
        manager.dealUpimeCmd("[\"c[14,0,90]\"]");
        idle();
        TextView timer = (TextView) activity.findViewById(R.id.upime_timer);
        assertTrue(shown(timer));
        assertEquals("01:30", text(timer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("01:28", text(timer));
        manager.dealUpimeCmd("[\"c[14,0,0]\"]");
        idle();
        assertFalse(shown(timer));

        manager.dealUpimeCmd("[\"t[1,7,4]\"]");
        idle();
        UpimeAnswer answer = (UpimeAnswer) activity.findViewById(R.id.upime_answer);
        assertTrue(shown(answer));
        ((CheckBox) withText(answer, "A")).setChecked(true);
        ((CheckBox) withText(answer, "C")).setChecked(true);
        answer.findViewById(R.id.bt_answer_submit).performClick();
        assertEquals("javascript:sendUpimeCmd('t[3,7,[0,2],\\u0022Ann\\u0022]');", page.last());
        assertFalse(shown(answer));
        manager.dealUpimeCmd("[\"t[1,8,2]\"]");
        manager.dealUpimeCmd("[\"t[2,8]\"]");
        idle();
        assertFalse(shown(answer));

        manager.switchUserStatus("[-1,2]");
        idle();
        manager.pptPlaying("[true]");
        idle();
        assertTrue(((toolButton) activity.findViewById(R.id.tb_pen)).isEnabled());
        assertFalse(((toolButton) activity.findViewById(R.id.tb_text)).isEnabled());
        assertFalse(((toolButton) activity.findViewById(R.id.tb_pic)).isEnabled());

        // a dialog on the page hides a shared screen and the column in a video class
        Engines.agoraEvents(manager.avBase).onUserJoined(3, 0);
        idle();
        manager.showingDialog("[true]");
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_screen_share).getVisibility());
        assertFalse(shown(activity.findViewById(R.id.scroll_view)));
        manager.showingDialog("[false]");
        idle();
        assertTrue(shown(activity.findViewById(R.id.rl_screen_share)));
    }

    @Test
    public void nativeToolsSetThePlayerOnlyWhileDrawingIsAllowed() {
        joinWithARemoteUser(new Intent().putExtra(upimeActivity.EXTRA_IS_NATIVE_TOOL, true));
        int before = page.scripts.size();
        activity.findViewById(R.id.tb_choice).performClick();
        assertEquals(before, page.scripts.size());

        manager.switchUserStatus("[-1,2]");
        idle();
        activity.findViewById(R.id.tb_choice).performClick();
        assertEquals("javascript:player.setMode(\"select\")", page.last());
        assertTrue(((toolButton) activity.findViewById(R.id.tb_choice)).getChecked());

        activity.findViewById(R.id.tb_pen).performClick();
        assertEquals("javascript:player.setMode(\"draw\")", page.last());
        activity.findViewById(R.id.tb_pen).performClick();
        assertTrue(activity.pSelectPen.isShowing());
        withText(activity.pSelectPen.getContentView(), "4").performClick();
        assertEquals("javascript:player.setPenSize(4)", page.last());
        withText(activity.pSelectPen.getContentView(), "#1E88E5").performClick();
        assertEquals("javascript:player.setPen(\"#1E88E5\")", page.last());

        activity.findViewById(R.id.tb_text).performClick();
        assertTrue(page.ran("javascript:player.setTextColor(\"#E53935\")"));
        assertEquals("javascript:player.setMode(\"insertText\")", page.last());
        activity.findViewById(R.id.tb_text).performClick();
        withText(activity.pSelectPen.getContentView(), "24").performClick();
        assertEquals("javascript:player.setTextSize(24)", page.last());
        withText(activity.pSelectPen.getContentView(), "#43A047").performClick();
        assertEquals("javascript:player.setTextColor(\"#43A047\")", page.last());
        assertEquals(24, activity.pSelectPen.getTextSize());

        activity.findViewById(R.id.tb_rubber).performClick();
        activity.findViewById(R.id.tb_rubber).performClick();
        withText(activity.pSelectRube.getContentView(), "20").performClick();
        assertEquals("javascript:player.setRube(20) ", page.last());
        assertFalse(activity.pSelectRube.isShowing());

        activity.findViewById(R.id.tb_setting).performClick();
        View settings = activity.pSetting.getContentView();
        settings.findViewById(R.id.cb_setting_mic).performClick();
        assertEquals("javascript:switchUserStatus(-1, 1, true) ", page.last());
        settings.findViewById(R.id.cb_setting_camera).performClick();
        assertEquals("javascript:switchUserStatus(-1, 4, true) ", page.last());
        manager.switchUserStatus("[-1,7]");
        idle();
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_setting_mic)).isChecked());
        settings.findViewById(R.id.bt_setting_switch_camera).performClick();
        assertFalse(engine.frontCamera);
        settings.findViewById(R.id.bt_setting_exit).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
