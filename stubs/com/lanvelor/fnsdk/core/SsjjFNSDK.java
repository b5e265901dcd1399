// Stand-in for the channel SDK (sign-in, billing, sharing and platform services), which cannot be
// had here: called members only. Its answers let each call reach its callback; the public
// fields are the other answers a test may set, and calls lists what reached it. Billing answers
// unpaid unless a test sets paid.
package com.lanvelor.fnsdk.core;

import android.app.Activity;
import android.content.Intent;

import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.platform.FNConfig4399Hezi;
import com.lanvelor.fnsdk.tool.xm_game_data_center.FNToolConfig;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SsjjFNSDK {
    private static final SsjjFNSDK INSTANCE = new SsjjFNSDK();

    public String initError = null;
    public final Set<String> unsupported = new HashSet<>();
    public String loginError = null;
    public boolean loginCancelled = false;
    /** The account the sign-in stand-in signs in. */
    public SsjjFNUser user = new SsjjFNUser();
    public boolean paid = false;
    public boolean exitDialogCancelled = false;
    public int checkUpdateCode = 0;
    public final List<String> calls = new ArrayList<>();
    private SsjjFNUserListener userListener;

    private SsjjFNSDK() {
        user.uid = "10001";
        user.name = "guest";
        user.ext = "{\"platform\":\"" + FNConfig4399Hezi.fn_platformTag + "\"}";
    }

    public static SsjjFNSDK getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, SsjjFNInitListener listener) {
        calls.add("init " + FNConfig4399Hezi.fn_gameId);
        if (initError != null) {
            listener.onFailed(initError);
        } else {
            listener.onSucceed();
        }
    }

    public boolean isSurportFunc(String func) {
        return !unsupported.contains(func);
    }

    public void invoke(Activity activity, String func, SsjjFNParams params, SsjjFNListener listener) {
        calls.add(func + (params == null ? "" : " " + params));
        if (listener == null) {
            return;
        }
        if (!isSurportFunc(func)) {
            listener.onCallback(-1, "unsupported: " + func, null);
        } else if ("checkUpdate".equals(func)) {
            listener.onCallback(checkUpdateCode, "", null);
        } else if ("xmStat_getBasicInfo".equals(func)) {
            SsjjFNParams info = new SsjjFNParams();
            info.put("basicInfo", new JSONObject(java.util.Map.of("gameId", FNConfig4399Hezi.fn_gameId,
                    "platformId", FNConfig4399Hezi.fn_platformId, "version", FNConfig4399Hezi.VERSION,
                    "gameChannelId", FNToolConfig.gameChannelId)).toString());
            listener.onCallback(0, "", info);
        } else {
            listener.onCallback(0, "", params);
        }
    }

    public void showFloatBar(Activity activity) {
        calls.add("showFloatBar");
    }

    public void setUserListener(SsjjFNUserListener listener) {
        userListener = listener;
    }

    public void login(Activity activity) {
        calls.add("login");
        if (userListener == null) {
            return;
        }
        if (loginCancelled) {
            userListener.onLoginCancel();
        } else if (loginError != null) {
            userListener.onLoginFailed(loginError);
        } else {
            userListener.onLoginSucceed(user);
        }
    }

    public void switchUser(Activity activity) {
        calls.add("switchUser");
        if (userListener != null) {
            userListener.onSwitchUser(user);
        }
    }

    public void logout(Activity activity) {
        calls.add("logout");
        if (userListener != null) {
            userListener.onLogout();
        }
    }

    public void pay(Activity activity, SsjjFNProduct product, SsjjFNPayListener listener) {
        calls.add("pay " + product.productId + " " + product.price + " x" + product.productCount);
        if (paid) {
            listener.onSucceed();
        } else {
            LogUtil.log("unpaid: " + product.productId);
            listener.onFailed("unpaid");
        }
    }

    public void exit(SsjjFNExitListener listener) {
        calls.add("exit");
        listener.onCompleted();
    }

    public void showPlatformExitDialog(SsjjFNExitDialogListener listener) {
        calls.add("showPlatformExitDialog");
        if (exitDialogCancelled) {
            listener.onCancel();
        } else {
            listener.onExit();
        }
    }

    private void report(String enabled, String line) {
        if ("true".equals(enabled)) {
            calls.add(line);
        }
    }

    public void logLoginFinish(String uid) {
        report(FNToolConfig.isReportLoginFinish, "logLoginFinish " + uid);
    }

    public void logSelectServer(String roleLevel, String roleName, String serverId) {
        calls.add("logSelectServer " + roleLevel + " " + roleName + " " + serverId);
    }

    public void logCreateRole(String roleId, String roleName, String serverId, String serverName) {
        report(FNToolConfig.isReportCreateRole, "logCreateRole " + roleId + " " + roleName + " " + serverId + " " + serverName);
    }

    public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        report(FNToolConfig.isReportEnterGame, "logEnterGame " + roleId + " " + roleName + " " + roleLevel + " " + serverId + " " + serverName);
    }

    public void logRoleLevel(String roleLevel, String serverId) {
        calls.add("logRoleLevel " + roleLevel + " " + serverId);
    }

    public void onResume() {
        calls.add("onResume");
    }

    public void onPause() {
        calls.add("onPause");
    }

    public void onStart() {
        calls.add("onStart");
    }

    public void onStop() {
        calls.add("onStop");
    }

    public void onRestart() {
        calls.add("onRestart");
    }

    public void onDestroy() {
        calls.add("onDestroy");
    }

    public void onNewIntent(Intent intent) {
        calls.add("onNewIntent");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        calls.add("onActivityResult " + requestCode + " " + resultCode);
    }
}
