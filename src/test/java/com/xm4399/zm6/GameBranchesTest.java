package com.xm4399.zm6;

import static com.xm4399.zm6.GameHarness.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;
import com.lanvelor.fnsdk.core.entity.SsjjFNTag;
import com.lanvelor.fnsdk.core.share.FNShare;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** The branches the game's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameBranchesTest {
    @Before
    public void reset() {
        GameHarness.reset();
    }

    /**
     * Builds the resolve entry a launcher lookup returns for pkg, naming its activity pkg plus
     * ".Main"; GameJobsTest registers it with the shadow package manager so the package becomes
     * launchable.
     */
    static ResolveInfo launcherOf(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }

    /**
     * Collects the TTSprite views among the children of the frame holding the GL surface view; an
     * empty list means no skip button is shown.
     */
    static List<TTSprite> sprites(AppActivity activity) {
        FrameLayout frame = (FrameLayout) activity.getGLSurfaceView().getParent();
        List<TTSprite> out = new ArrayList<>();
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            if (child instanceof TTSprite) {
                out.add((TTSprite) child);
            }
        }
        return out;
    }

    private static AlertDialog dialog() {
        // Fails the test at once if the latest dialog was dismissed, so a click never lands on a
        // closed dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Clicks a button of the dialog shown and lets its handler run. */
    private static void click(int which) {
        dialog().getButton(which).performClick();
        js();
    }

    @Test
    public void failedInitShowsRetryAndAnswersInitOnceItSucceeds() {
        // Init fails during start; clearing the error before the game asks for init lets the retry
        // succeed.
        SsjjFNSDK.getInstance().initError = "no network";
        GameHarness.start();
        SsjjFNSDK.getInstance().initError = null;
        AppActivity.sticInitSDK("{\"init_finish\":\"initDone\"}");
        // No answer yet: after a failed init the request waits on the retry dialog.
        assertEquals(List.of(), js());
        assertEquals("初始化失败,是否重试？", shadowOf(dialog()).getMessage());
        // Clicking retry runs init again; the next js() idles the looper and yields the initDone
        // answer.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("channel.callBack(\"initDone\")"), js());
    }

    @Test
    public void cancelledRetryExitsTheGame() {
        SsjjFNSDK.getInstance().initError = "no network";
        AppActivity activity = GameHarness.start().get();
        // The negative button on the retry dialog finishes the activity.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateCodeEightExitsTheGame() {
        // An update check answering 8 makes start finish the activity.
        SsjjFNSDK.getInstance().checkUpdateCode = 8;
        assertTrue(GameHarness.start().get().isFinishing());
    }

    @Test
    public void initWithoutItsKeyIsNeverAnswered() {
        GameHarness.start();
        // The request lacks init_finish, so there is no callback name and nothing is sent.
        AppActivity.sticInitSDK("{\"other\":1}");
        assertEquals(List.of(), js());
    }

    @Test
    public void failedOrCancelledLoginAnswersLoginFail() {
        GameHarness.start();
        GameJobsTest.initDone();
        SsjjFNSDK.getInstance().loginError = "bad password";
        AppActivity.login("{\"fnBack\":\"onLogin\"}");
        assertEquals(List.of("channel.callBack(\"login_fail\")"), js());
        // loginError is still set here; a cancelled login also answers login_fail.
        SsjjFNSDK.getInstance().loginCancelled = true;
        AppActivity.login("{\"fnBack\":\"onLogin\"}");
        assertEquals(List.of("channel.callBack(\"login_fail\")"), js());
        // With no fnBack key the call must stop before the SDK, so the SDK's login count stays at
        // the two earlier calls.
        AppActivity.login("{}");
        js();
        assertEquals(2, SsjjFNSDK.getInstance().calls.stream().filter("login"::equals).count());
    }

    @Test
    public void logoutSwitchesUserWhereSupportedElseLogsOut() {
        GameHarness.start();
        GameJobsTest.initDone();
        // Registers the callbacks by key, swithch_user for switching and logout_user for logout,
        // spelled as the bridge reads them.
        AppActivity.sticSetListener("{\"swithch_user\":\"a\",\"logout_user\":\"b\"}");
        AppActivity.sticLogout();
        // Switching user answers with the uid, the ext URL-encoded ("a b&c" becomes "a+b%26c") and
        // the name with its quotes escaped.
        assertEquals(List.of("channel.callBack(\"a\",\"10001\",\"a+b%26c\",\"player \\\"one\\\"\")"), js());
        SsjjFNSDK.getInstance().unsupported.add(SsjjFNTag.FUNC_switchUser);
        AppActivity.sticLogout();
        // With switchUser unsupported, logout falls back to the logout callback with no arguments;
        // with both unsupported nothing is sent.
        assertEquals(List.of("channel.callBack(\"b\")"), js());
        SsjjFNSDK.getInstance().unsupported.add(SsjjFNTag.FUNC_logout);
        AppActivity.sticLogout();
        assertEquals(List.of(), js());
    }

    @Test
    public void payWithAMissingKeyNeverReachesTheSdk() {
        GameHarness.start();
        // Renaming the level key to lvl leaves a required key missing, so no pay call reaches the
        // SDK.
        AppActivity.sticOpenPay(GameJobsTest.PRODUCT.replace("\"level\":\"3\"", "\"lvl\":\"3\""));
        js();
        assertFalse(SsjjFNSDK.getInstance().calls.stream().anyMatch(c -> c.startsWith("pay")));
    }

    @Test
    public void payFinishIsLoggedOnlyWhereSupported() {
        GameHarness.start();
        SsjjFNSDK.getInstance().unsupported.add("func_logPayFinish");
        // Type 6 is the pay-finish log; with func_logPayFinish unsupported the SDK is never asked
        // to log it.
        AppActivity.sticFnCalc(GameJobsTest.PRODUCT.replace("{", "{\"type\":6,"));
        js();
        assertFalse(SsjjFNSDK.getInstance().calls.stream().anyMatch(c -> c.startsWith("func_logPayFinish")));
    }

    @Test
    public void withoutPlatformDialogTheBackKeyAsksLocally() {
        AppActivity activity = GameHarness.start().get();
        SsjjFNSDK.getInstance().unsupported.add(SsjjFNTag.FUNC_showPlatformExitDialog);
        // The back key is forwarded to JavaScript as button up with code 4, and with no platform
        // exit dialog a local confirmation is shown.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of("channel.callBack(\"blueToothButtonUp\" ,4)"), js());
        assertEquals("确定退出吗？", shadowOf(dialog()).getMessage());
        // Cancelling the local dialog keeps the game running.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        // Asking for the exit dialog also falls back to the local one, whose positive button
        // finishes the activity.
        AppActivity.sticExitDialog();
        js();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelledPlatformDialogKeepsTheGame() {
        AppActivity activity = GameHarness.start().get();
        // The platform exit dialog reports a cancel, so the activity must not finish.
        SsjjFNSDK.getInstance().exitDialogCancelled = true;
        AppActivity.sticExitDialog();
        js();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shareFailureCancelAndMissingKey() {
        GameHarness.start();
        String text = "{\"type\":3,\"text\":\"x\",\"uid\":\"u\",\"roleId\":\"r1\",\"roleName\":\"r\",\"serverId\":\"s\",\"shareScene\":\"sc\",\"action\":\"a\"}";
        // Fail and cancel results map to share_fail and share_cancel; a renamed action key stops
        // the share before any answer.
        FNShare.getInstance().result = "fail";
        AppActivity.sticGoShare(text);
        assertEquals(List.of("channel.callBack(\"share_fail\")"), js());
        FNShare.getInstance().result = "cancel";
        AppActivity.sticGoShare(text);
        assertEquals(List.of("channel.callBack(\"share_cancel\")"), js());
        AppActivity.sticGoShare(text.replace("\"action\"", "\"act\""));
        assertEquals(List.of(), js());
    }

    @Test
    public void missingAppsAreReportedAndNotOpened() {
        AppActivity activity = GameHarness.start().get();
        // With no such package and no game box installed, the three calls together yield just
        // check_app_no and start no activity.
        AppActivity.sticOpenAppByName("com.example.absent");
        AppActivity.sticJumpYXH("{\"id\":7,\"from\":\"game\",\"url\":\"u\"}");
        AppActivity.sticJumpYXH2("");
        assertEquals(List.of("channel.callBack(\"check_app_no\")"), js());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shortTouchSkipsNothing() throws Exception {
        AppActivity activity = GameHarness.start().get();
        AppActivity.sticShowJumpBtn();
        js();
        TTSprite sprite = sprites(activity).get(0);
        long now = SystemClock.uptimeMillis();
        sprite.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Released after 100 ms, short of the hold that skips; the 700 ms wait gives any timer
        // from the touch time to run, and still nothing is sent.
        sprite.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 5, 5, 0));
        Thread.sleep(700);
        assertEquals(List.of(), js());
    }

    @Test
    public void jumpButtonViewDrawsTheImageOfItsPackage() {
        AppActivity activity = GameHarness.start().get();
        // Each draw sets the static bitmapWidth, so it is read right after the view it belongs to:
        // 160 for this game's own package, 64 for another.
        Bitmap skip = GameJobsTest.drawSurface(new JumpBtnView(activity, "com.xm4399.zm6"));
        assertEquals(160, JumpBtnView.bitmapWidth);
        assertEquals(0xFFFFB300, skip.getPixel(52, 80));
        Bitmap other = GameJobsTest.drawSurface(new JumpBtnView(activity, "COM.XXCS.STD"));
        assertEquals(64, JumpBtnView.bitmapWidth);
        // Sample pixels check which image was drawn, one colour for each package.
        assertEquals(0xFF1E88E5, other.getPixel(82, 82));
    }

    @Test
    public void specialApisAnswerNothingOnOtherCodesOrWhenUnsupported() {
        GameHarness.start();
        SsjjFNSpecial special = SsjjFNSpecial.getInstance();
        special.code = 1;
        AppActivity.sticCheckBindPhoneState();
        AppActivity.sticBindPhoneGo();
        AppActivity.sticGetBindUserState();
        AppActivity.sticDoStartWeibo("{\"weiboUid\":\"w1\"}");
        AppActivity.sticDoStartWechat("{\"groupName\":\"g1\"}");
        // Unsupported functions are skipped before the call, so special.calls counts only the five
        // calls made above.
        special.unsupported.add("vivo_checkIsFormVivoGame");
        special.unsupported.add("4399hz_reportViolation");
        AppActivity.sticCheckIsFromVivoGame();
        AppActivity.sticDoReport("{}");
        assertEquals(List.of(), js());
        assertEquals(5, special.calls.size());
    }

    @Test
    public void netModeNamesMobileGenerationsAndNoNetwork() {
        AppActivity activity = GameHarness.start().get();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // An LTE mobile network reads as 4G; no active network reads as the unknown label.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true, android.net.NetworkInfo.State.CONNECTED));
        assertEquals("4G", AppActivity.getNetMode());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("未知", AppActivity.getNetMode());
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) activity.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // A listed operator code gives its name; an unlisted code gives the unknown label.
        shadowOf(tm).setSimOperator("46001");
        assertEquals("中国联通", AppActivity.getNetOperator());
        shadowOf(tm).setSimOperator("31026");
        assertEquals("未知", AppActivity.getNetOperator());
    }
}
