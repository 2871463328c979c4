package com.briretix.student.lib.util;

import android.content.Context;

public class LanguageUtil {

    /** The current locale, such as "zh_CN" or "en_US". */
    public static String getCurrentLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toString();
    }
}
