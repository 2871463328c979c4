/*
 * Base of the app's activities: on creation it stores the Application instance in appLike for
 * subclasses to use.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.os.Bundle;

import com.briretix.student.lib.AppLike;

public class BaseActivity extends Activity {

    protected AppLike appLike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLike = AppLike.getAppLike();
    }
}
