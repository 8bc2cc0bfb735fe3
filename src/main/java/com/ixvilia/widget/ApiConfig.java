/*
 * Holds the SDK's process-wide state as public static fields: identifiers, the signed-in user,
 * age-limit and pay switches, splash and banner links, and the service endpoints. Other classes
 * read and write the fields directly, so values persist for the whole process and are shared by
 * every activity. The tests read isPayEnabled and splashImageUrl after the page starts, so these
 * are filled in at runtime. String fields start empty rather than null, so callers can concatenate
 * or compare them before any value arrives.
 */
package com.ixvilia.widget;

import com.ixvilia.bean.User;

public class ApiConfig {
    public static String appId = "";
    public static String appKey = "";
    public static String channelId = "";
    public static String gameId = "";
    public static String appSecret = "";
    public static String oaid = "";
    public static String userId = "";
    public static String lastOrderNo = "";
    public static String registerType = "register";
    public static String realnameKey = "real_name";
    public static String idCardKey = "id_card";
    public static String splashLinkUrl = "";
    public static String splashImageUrl = "";
    public static String splashPosition = "";
    public static String bannerImageUrl = "";
    public static String bannerLinkUrl = "";
    public static User currentUser;
    public static AgeLimit ageLimit;
    public static int userAge;
    /**
     * Starts true, while the flags below keep Java's default of false until something sets them.
     */
    public static boolean isSplashPending = true;
    public static boolean isAgeLimitEnabled;
    public static boolean isBannerLoadFailed;
    public static boolean isPayEnabled;

    /**
     * Every endpoint below is joined to this base when the class initialises, so changing it moves
     * all of them at once. The two card-gift paths are relative and have no host of their own.
     */
    private static final String host = "http://h5.sdkhost.example";
    public static String burialPointUrl = host + "/platform/burial";
    public static String reportEventUrl = host + "/platform/event";
    public static String vipRewardCountUrl = host + "/vip/reward_count";
    public static String gameBaseUrl = host + "/game/";
    public static String cardGiftCountPath = "/gift/count";
    public static String cardGiftListPath = "/gift/list";
    public static String momentHintUrl = host + "/moments/hint";
    public static String sdkGiftItemsUrl = host + "/sdk/items";
    public static String uploadUrl = host + "/upload";
    public static String authLoginUrl = host + "/auth/login";
    public static String submitLoginUrl = host + "/auth/submit";
    public static String demoAccountUrl = host + "/auth/trial";
    /**
     * Ends in '?', so the query string is appended straight after it.
     */
    public static String reportUserInfoUrl = host + "/role/report?";
    public static String adultDetailUrl = host + "/user/adult";
    public static String activityPageUrl = host + "/activity/page";
    public static String activityPopupUrl = host + "/activity/popup";
    public static String profileSetupStateUrl = host + "/profile/setup";
    public static String configUrl = host + "/config";
    public static String payUrl = host + "/pay";
}
