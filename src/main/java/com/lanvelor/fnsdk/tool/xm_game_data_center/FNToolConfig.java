/*
 * Holds static settings for one tool plugin: its id and tag, a channel name and report switches.
 */
package com.lanvelor.fnsdk.tool.xm_game_data_center;

public class FNToolConfig {
    public static String VERSION = "20251120";

    public static String fn_pluginId = "362";// 插件id。
    public static String fn_pluginTag = "xm_game_data_center";

    public static String fnChannelName = "【官-1】4399游戏盒";

    //游戏自身的渠道号
    public static String gameChannelId = "1";

    //上报功能
    public static String isReportOpenApp = "true";// true/false
    /**
     * Each report switch holds the text "true" or "false" rather than a boolean, so readers must
     * compare or parse the string.
     */
    public static String isReportLoginFinish = "true";// true/false
    public static String isReportCreateRole = "true";// true/false
    public static String isReportEnterGame = "true";// true/false
    public static String isReportOnline = "true";// true/false
    public static String isReportPayOrder = "true";// true/false
    /**
     * Unlike the report switches above, this one defaults to "false".
     */
    public static String isTesterServer = "false";// true/false
}
