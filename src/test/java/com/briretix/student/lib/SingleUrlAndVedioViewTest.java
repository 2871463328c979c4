/*
 * Checks the URLs built from the session in AppLike and the VedioView setters. The token contains
 * a space and an ampersand, which every URL is expected to carry form-encoded as "a+b%26c", and
 * user id 42 appears where each URL takes it. The view test checks which child views each setter
 * shows, hides or fills.
 */
package com.briretix.student.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.view.VedioView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SingleUrlAndVedioViewTest {

    @Test
    public void urlsAreBuiltFromTheSettingsAndTheSession() {
        AppLike app = AppLike.getAppLike();
        app.token = "a b&c";
        app.briretixUserId = 42;
        assertEquals("http://127.0.0.1:18089/static/yxt/?isAndroidPad=true&appType=liveclass&androidversion=1.0.0"
                + "&token=a+b%26c&userType=t&userid=42&androidVersion=1.0.0", SingleUrlGetter.getLiveclass());
        assertEquals("file:///android_asset/new_zy.html?appType=nhomework&token=a+b%26c&userid=42"
                + "&dhost=http://127.0.0.1:18089/&rhost=http://127.0.0.1:18089/static/yxt/&androidVersion=1.0.0&isAndroidPad=true",
                SingleUrlGetter.studentZyFragment());
        assertEquals("http://127.0.0.1:18089/static/yxt/?isAndroidPad=true&appType=home&token=a+b%26c&oemName=briretix",
                SingleUrlGetter.getHome());
    }

    @Test
    public void vedioViewShowsNameVoiceTeacherAndSurface() {
        // setVedioImage(false) hides the voice-enabled icon with GONE and shows the disabled one,
        // setTeachIcon shows the teacher icon, and setSurfaceView places the surface inside the
        // surfaceContainer.
        VedioView view = new VedioView(RuntimeEnvironment.getApplication());
        view.setStuName("Ann");
        view.setVedioImage(false);
        view.setTeachIcon();
        SurfaceView surface = new SurfaceView(RuntimeEnvironment.getApplication());
        view.setSurfaceView(surface, new RelativeLayout.LayoutParams(10, 10));

        assertEquals("Ann", ((TextView) view.findViewById(R.id.stu_name_text)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.vedio_voice_enable).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.vedio_voice_disable).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.teacher_icon).getVisibility());
        assertTrue(surface.getParent() == view.findViewById(R.id.surfaceContainer));
    }
}
