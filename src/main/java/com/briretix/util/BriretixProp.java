package com.briretix.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings, read once from briretix.properties, which ships with the main code. The
 * cover path is not a setting: the records list stores it here when the server names it.
 */
public class BriretixProp {

    private static final Properties props = load();

    private static String cover_path;

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = BriretixProp.class.getResourceAsStream("/briretix.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("briretix.properties cannot be read", e);
        }
        return properties;
    }

    public static String getThrift_server() {
        return props.getProperty("thrift_server");
    }

    public static String getOem_server() {
        return props.getProperty("oem_server");
    }

    public static String getOem() {
        return props.getProperty("oem");
    }

    /** The root of the remote pages; it ends in '/'. */
    public static String getSinglePagePath() {
        return props.getProperty("single_page_path");
    }

    public static String getApp_ver() {
        return props.getProperty("app_ver");
    }

    public static String getCover_path() {
        return cover_path;
    }

    public static void setCover_path(String path) {
        cover_path = path;
    }
}
