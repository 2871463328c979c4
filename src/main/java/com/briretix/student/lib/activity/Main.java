/*
 * Launcher activity that puts the homework fragment into fl_main and lets a registered listener
 * take back presses before the default handling, which finishes the activity.
 */
package com.briretix.student.lib.activity;

import android.os.Bundle;

import com.briretix.student.lib.R;
import com.briretix.student.lib.fragment.pad.StudentZyFragment;

/** The launcher: the homework page. The page that is showing gets the back press first. */
public class Main extends BaseActivity {

    public interface MyListener {
        boolean onBackPressed();
    }

    /**
     * Static and shared across instances; while it is null, every back press goes straight to the
     * default.
     */
    public static MyListener myListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after a restore the fragment manager brings the fragment back
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.fl_main, new StudentZyFragment()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (myListener != null && myListener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
