package com.briretix.student.lib;

import android.app.Application;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import io.flutter.embedding.android.FlutterHelper;

/**
 * The Application. Signing in belongs to the larger program: it hands in the session by setting
 * token, briretixUserId and user. writetoken and sign are the video upload's credentials, set
 * when the server hands them out.
 */
public class AppLike extends Application {

    private static AppLike appLike;

    public static String writetoken;
    public static String sign;

    public String token = "";
    public int briretixUserId;
    public User user = new User();

    /** The signed-in user: a student or a teacher, whose public fields describe them. */
    public static class User {
        public Object student;
        public Object teacher;

        public Object getStudent() {
            return student;
        }

        public Object getTeacher() {
            return teacher;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appLike = this;
        FlutterHelper.getInstance().init(this);
    }

    public static AppLike getAppLike() {
        return appLike;
    }

    public String getToken() {
        return token;
    }

    public String getEncodeToken() {
        try {
            return URLEncoder.encode(token, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getBriretixUserId() {
        return briretixUserId;
    }
}
