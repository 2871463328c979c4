/*
 * Builds the address strings that the pad app's web views load, with one static method per page.
 * Each method reads its values at call time, so each URL carries the values current when it is
 * built: the base single-page path, app version, OEM name and server host from BriretixProp, and
 * the encoded token and user id from the AppLike singleton. Most methods produce one of two
 * shapes. The first is a remote page under the base path plus "static/yxt/". The second is the
 * bundled asset page new_zy.html, which receives the remote base as rhost and the server as dhost.
 * Caller arguments go into the query as given, with no URL encoding.
 */
package com.briretix.student.lib.fragment.pad;

import com.briretix.student.lib.AppLike;
import com.briretix.util.BriretixProp;

/**
 * Holds no state and has no instances here; the builders only need AppLike.getAppLike() to return
 * a live object when they run.
 */
public class SingleUrlGetter {

    public static String getHome() {
        return String.format("%sstatic/yxt/?isAndroidPad=true&appType=home&token=%s&oemName=%s", BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken(),BriretixProp.getOem());
    }

    /**
     * Same pattern as getHome, with appType miniLesson and no OEM name.
     */
    public static String getMini() {
        return String.format("%sstatic/yxt/?isAndroidPad=true&appType=miniLesson&token=%s", BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken());
    }

    public static String getLiveclass() {
        // The user id goes in with %d here, where every other builder uses %s, so this call only
        // formats if getBriretixUserId returns an integral type. A String id would throw
        // IllegalFormatConversionException here while the other builders still work. The app
        // version fills two placeholders whose keys differ only in case, which is why getApp_ver
        // appears twice in the arguments.
        return String.format("%sstatic/yxt/?isAndroidPad=true&appType=liveclass&androidversion=%s&token=%s&userType=t&userid=%d&androidVersion=%s", BriretixProp.getSinglePagePath(), BriretixProp.getApp_ver(), AppLike.getAppLike().getEncodeToken(), AppLike.getAppLike().getBriretixUserId(), BriretixProp.getApp_ver());
    }

    public static String getTutor() {
        return String.format("%sstatic/yxt/?isAndroidPad=true&appType=newqa&token=%s", BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken());
    }

    /**
     * Remote homework page; studentZyFragment builds the asset-hosted variant of the same appType.
     */
    public static String getZy() {
        return String.format("%sstatic/yxt/?isAndroidPad=true&appType=nhomework&token=%s", BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken());
    }

    /**
     * Shares appType teachingresearch with getZyj; the only difference is that this one also sends
     * androidVersion.
     */
    public static String getData() {
       return String.format("%sstatic/yxt/?isAndroidPad=true&appType=teachingresearch&token=%s&androidVersion=%s", BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken(), BriretixProp.getApp_ver());
    }
    /**
     * The only builder that adds singlepage=true; otherwise it follows getData's pattern with
     * appType resources.
     */
    public static String getZiliao() {
        return String.format("%sstatic/yxt/?singlepage=true&isAndroidPad=true&appType=resources&token=%s&androidVersion=%s", BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken(), BriretixProp.getApp_ver());
    }

    public static String getZyj() {
        return String.format("%sstatic/yxt/?isAndroidPad=true&appType=teachingresearch&token=%s", BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken());
    }

    public static String getUser() {
        return String.format("file:///android_asset/new_zy.html?isAndroidPad=true&appType=userinfo&token=%s&dhost=%s&rhost=%sstatic/yxt/&androidVersion=%s", AppLike.getAppLike().getEncodeToken(), BriretixProp.getThrift_server(), BriretixProp.getSinglePagePath(), BriretixProp.getApp_ver());
    }

    /**
     * Same parameters as messageFragment, only in a different order.
     */
    public static String getMsg() {
        return String.format("%sstatic/yxt/?isAndroidPad=true&appType=messagecontent&token=%s", BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken());
    }

    /**
     * userType and liveClassInfo are inserted verbatim, so they must already be query-safe; a
     * value containing '&' or '=' would split into extra parameters.
     */
    public static String blackboardWritingUrl(String userType, String liveClassInfo) {
            return String.format("%sstatic/yxt/?appType=blackboardwriting&token=%s&userType=%s&liveClassInfo=%s&userId=%s&androidVersion=%s",
                    BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken(), userType, liveClassInfo, AppLike.getAppLike().getBriretixUserId(), BriretixProp.getApp_ver());
    }

    public static String checkHomeworkUrl(String userType) {
        return String.format("%sstatic/yxt/?appType=ocranalysis&token=%s&userType=%s&userId=%s&androidVersion=%s",
                BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken(), userType, AppLike.getAppLike().getBriretixUserId(), BriretixProp.getApp_ver());
    }

    /**
     * Asset page in player mode; withoutC=1 and header=true are fixed flags, and no userType is
     * sent.
     */
    public static String p403playerUrl() {
        return String.format("file:///android_asset/new_zy.html?userid=%s&dhost=%s&rhost=%sstatic/yxt/&withoutC=1&appType=player&token=%s&header=true&androidVersion=%s",
                AppLike.getAppLike().getBriretixUserId(), BriretixProp.getThrift_server(), BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken(), BriretixProp.getApp_ver());
    }
    public static String p403recorder(String userType) {
        return String.format("file:///android_asset/new_zy.html?appType=nativeRecorder&token=%s&userid=%s&userType=%s&dhost=%s&rhost=%sstatic/yxt/&androidVersion=%s",
                AppLike.getAppLike().getEncodeToken(), AppLike.getAppLike().getBriretixUserId(), userType, BriretixProp.getThrift_server(), BriretixProp.getSinglePagePath(), BriretixProp.getApp_ver());

    }
    /**
     * Along with regFragment, one of the two builders that read nothing from AppLike and so put no
     * token in the URL.
     */
    public static String forgetPassword() {
        return String.format("%sstatic/yxt/?appType=resetpassword&androidVersion=%s", BriretixProp.getSinglePagePath(), BriretixProp.getApp_ver());
    }


    /**
     * courseFragment builds the same asset page, with isAndroidPad=true in place of the caller's
     * userType.
     */
    public static String lessFragmentNew(String userType) {
        return String.format("file:///android_asset/new_zy.html?appType=mycourse&token=%s&userid=%s&userType=%s&dhost=%s&rhost=%sstatic/yxt/&androidVersion=%s",
                AppLike.getAppLike().getEncodeToken(),AppLike.getAppLike().getBriretixUserId(), userType, BriretixProp.getThrift_server(), BriretixProp.getSinglePagePath(), BriretixProp.getApp_ver());
    }

    /**
     * Concatenates instead of formatting, and the fixed parts start with '&'. So params must
     * supply everything after the base path, including the '?' and a first parameter. For params
     * "x?a=1" the result is base + "x?a=1&oemName=...&androidVersion=...".
     */
    public static String regFragment(String params) {
        return  BriretixProp.getSinglePagePath() + params + "&oemName=" + BriretixProp.getOem() + "&androidVersion=" + BriretixProp.getApp_ver();
    }

    public static String shopFragmentNew(String userType) {
        return String.format("file:///android_asset/new_zy.html?appType=market&token=%s&userid=%s&userType=%s&dhost=%s&rhost=%sstatic/yxt/&androidVersion=%s",
                AppLike.getAppLike().getEncodeToken(),AppLike.getAppLike().getBriretixUserId(), userType, BriretixProp.getThrift_server(), BriretixProp.getSinglePagePath(), BriretixProp.getApp_ver());
    }

    /**
     * productId is appended last and unencoded, so the page receives it exactly as passed.
     */
    public static String shopFragmentNewDetail(String userType, String productId) {
        return String.format("file:///android_asset/new_zy.html?appType=market&token=%s&userid=%s&userType=%s&dhost=%s&rhost=%sstatic/yxt/&androidVersion=%s&productId=%s",
                AppLike.getAppLike().getEncodeToken(),AppLike.getAppLike().getBriretixUserId(), userType, BriretixProp.getThrift_server(), BriretixProp.getSinglePagePath(), BriretixProp.getApp_ver(), productId);
    }

    public static String teacherShare() {
        return String.format("%sstatic/yxt/?appType=sharePage&token=%s&userId=%s&androidVersion=%s", BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken(), AppLike.getAppLike().getBriretixUserId(), BriretixProp.getApp_ver());
    }

    /**
     * Sets isPhone=true rather than isAndroidPad; no other builder sends isPhone.
     */
    public static String teachingFragment(String userType) {
        return String.format("%sstatic/yxt/?appType=teachingcenter&isPhone=true&token=%s&userType=%s&userId=%s&androidVersion=%s",
                BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken(), userType, AppLike.getAppLike().getBriretixUserId(), BriretixProp.getApp_ver());
    }

    /**
     * createTime and duration become text through + "" before formatting, giving the same digits
     * %s would. For example, createTime 1500 and duration 30 yield createTime=1500 and
     * duration=30. name and recordId go in unencoded, so spaces or '&' in them reach the URL as
     * they are.
     */
    public static String testReporter(long createTime, String userType, String name, String recordId, int duration){
        return String.format("%sstatic/yxt/?appType=livereport&token=%s&createTime=%s&userType=%s&name=%s&recordId=%s&userId=%s&androidVersion=%s&duration=%s",
                BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken(), createTime + "",userType, name, recordId, AppLike.getAppLike().getBriretixUserId(), BriretixProp.getApp_ver(), duration + "");
    }

    public static String weekPaper(String userType) {
        return String.format("%sstatic/yxt/?appType=weeklyreport&token=%s&userType=%s&userId=%s&androidVersion=%s", BriretixProp.getSinglePagePath(),
                AppLike.getAppLike().getEncodeToken(), userType, AppLike.getAppLike().getBriretixUserId(), BriretixProp.getApp_ver());
    }

    public static String zyFragmentNew(String userType) {
        return String.format("file:///android_asset/new_zy.html?appType=nhomework&token=%s&userid=%s&userType=%s&dhost=%s&rhost=%sstatic/yxt/&androidVersion=%s",
                AppLike.getAppLike().getEncodeToken(),AppLike.getAppLike().getBriretixUserId(), userType,BriretixProp.getThrift_server(), BriretixProp.getSinglePagePath(), BriretixProp.getApp_ver());
    }

    /**
     * Builds the same asset parameter list as personalInfo, shopMarketFragment and
     * studentZyFragment, differing only in appType and ending with isAndroidPad=true.
     */
    public static String courseFragment() {
        return String.format("file:///android_asset/new_zy.html?appType=mycourse&token=%s&userid=%s&dhost=%s&rhost=%sstatic/yxt/&androidVersion=%s&isAndroidPad=true",
                AppLike.getAppLike().getEncodeToken(), AppLike.getAppLike().getBriretixUserId(), BriretixProp.getThrift_server(), BriretixProp.getSinglePagePath(), BriretixProp.getApp_ver());
    }

    /**
     * Returns exactly the same string as getHome.
     */
    public static String homeFragmentS() {
        return String.format("%sstatic/yxt/?isAndroidPad=true&appType=home&token=%s&oemName=%s", BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken(),BriretixProp.getOem());
    }

    /**
     * Unlike getLiveclass, this sends only the token, the pad flag and the version, with no user
     * id.
     */
    public static String liveFragmentS() {
        return String.format("%sstatic/yxt/?appType=liveclass&token=%s&isAndroidPad=true&androidVersion=%s", BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken(),BriretixProp.getApp_ver());
    }

    public static String messageFragment() {
        return String.format("%sstatic/yxt/?appType=messagecontent&token=%s&isAndroidPad=true", BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken());
    }

    public static String personalInfo() {
        return String.format("file:///android_asset/new_zy.html?appType=userinfo&token=%s&userid=%s&dhost=%s&rhost=%sstatic/yxt/&androidVersion=%s&isAndroidPad=true",
                AppLike.getAppLike().getEncodeToken(), AppLike.getAppLike().getBriretixUserId(), BriretixProp.getThrift_server(), BriretixProp.getSinglePagePath(), BriretixProp.getApp_ver());
    }

    public static String shopMarketFragment() {
        return String.format("file:///android_asset/new_zy.html?appType=market&token=%s&userid=%s&dhost=%s&rhost=%sstatic/yxt/&androidVersion=%s&isAndroidPad=true",
                AppLike.getAppLike().getEncodeToken(), AppLike.getAppLike().getBriretixUserId(), BriretixProp.getThrift_server(), BriretixProp.getSinglePagePath(), BriretixProp.getApp_ver());
    }

    /**
     * The address StudentZyFragment loads into its web view.
     */
    public static String studentZyFragment() {
        return String.format("file:///android_asset/new_zy.html?appType=nhomework&token=%s&userid=%s&dhost=%s&rhost=%sstatic/yxt/&androidVersion=%s&isAndroidPad=true",
                AppLike.getAppLike().getEncodeToken(), AppLike.getAppLike().getBriretixUserId(), BriretixProp.getThrift_server(), BriretixProp.getSinglePagePath(), BriretixProp.getApp_ver());
    }

    public static String tutorFragment() {
        return String.format("%sstatic/yxt/?appType=newqa&token=%s&isAndroidPad=true", BriretixProp.getSinglePagePath(), AppLike.getAppLike().getEncodeToken());
    }
}
