// Stand-in for the channel SDK (sign-in, billing, sharing and platform services), which cannot be
// had here: called members only.
package com.lanvelor.fnsdk.core.entity;

public class SsjjFNTag {
    public static final String FUNC_showFloatBar = "showFloatBar";
    public static final String FUNC_switchUser = "switchUser";
    public static final String FUNC_logout = "logout";
    public static final String FUNC_showPlatformExitDialog = "showPlatformExitDialog";
}
