package com.briretix.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class Permission {

    /** The request code that the activity's onRequestPermissionsResult expects. */
    public static final int REQUEST_CAMERA_AUDIO = 666;

    /**
     * Returns true when the camera and the microphone may be used; otherwise asks for those not
     * granted yet and returns false.
     */
    public static boolean permissionCA(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CAMERA_AUDIO);
        return false;
    }
}
