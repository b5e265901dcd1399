/*
 * Holds static configuration values for one channel build: identifiers, display settings and
 * feature switches. None of the fields are final, so any code can reassign them at runtime.
 */
package com.lanvelor.fnsdk.platform;

public class FNConfig4399Hezi {
    /**
     * The version string joins a dotted number and a date-like suffix with a hyphen.
     */
    public static String VERSION = "3.18.0.682-20251230";

    /**
     * These identifiers are kept as strings even where they are numeric.
     */
    public static String fn_gameId = "1742283263599450";
    public static String fn_platformId = "176";//渠道号
    public static String fn_platformTag = "4399hezi";
    public static String gameKey = "141154";

    //游戏参数
    public static int orientation = 6;
    /**
     * Style and position codes are plain ints with no range check here.
     */
    public static int popLogoStyle = 1;
    public static int popWinPosition = 1;
    public static boolean supportExcess = false;
    public static boolean debugEnabled = false;
    public static boolean smEnable = true;
    public static boolean compatNotch = false;
    public static boolean isPaidGame = false;
    public static boolean isUseCustomExitDialog = true;//是否使用自定义的退出对话框。
    public static boolean isUseNativeSplash = false;
    public static String kefuGid = "";
    public static String kefuFeedbackSecretKey = "";
    public static String wxAppId = "";// 微信appid

    public static String publicKey = "";
}
