package com.xm4399.zm6;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.share.FNShare;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Starts AppActivity as the manifest does, on stand-ins with their default answers. */
public class GameHarness {
    /** Sets the stand-ins to their default answers; a test sets others after it. */
    public static void reset() {
        SsjjFNSDK sdk = SsjjFNSDK.getInstance();
        sdk.calls.clear();
        sdk.unsupported.clear();
        sdk.initError = null;
        sdk.loginError = null;
        sdk.loginCancelled = false;
        sdk.paid = false;
        sdk.exitDialogCancelled = false;
        sdk.checkUpdateCode = 0;
        sdk.user = new SsjjFNUser();
        sdk.user.uid = "10001";
        sdk.user.name = "player \"one\"";
        sdk.user.ext = "a b&c";
        SsjjFNSpecial special = SsjjFNSpecial.getInstance();
        special.calls.clear();
        special.unsupported.clear();
        special.code = 0;
        special.phoneBound = false;
        special.fromVivoGame = false;
        FNShare.getInstance().result = "success";
        LogUtil.lines.clear();
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        AppActivity.restSdkInitState();
    }

    /** Starts the activity and drops what reached JavaScript while it started. */
    public static ActivityController<AppActivity> start() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        js();
        return controller;
    }

    /** Lets the main looper run, then gives the scripts that reached JavaScript since last asked. */
    public static List<String> js() {
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (Cocos2dxJavascriptJavaBridge.scripts) {
            List<String> out = new ArrayList<>(Cocos2dxJavascriptJavaBridge.scripts);
            Cocos2dxJavascriptJavaBridge.scripts.clear();
            return out;
        }
    }
}
