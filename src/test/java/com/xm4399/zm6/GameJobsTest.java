package com.xm4399.zm6;

import static com.xm4399.zm6.GameHarness.js;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;
import com.lanvelor.fnsdk.core.share.FNShare;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Proxy;
import java.util.Base64;
import java.util.List;

/** One test a job, from AppActivity as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameJobsTest {
    @Before
    public void reset() {
        GameHarness.reset();
    }

    /**
     * A complete pay request; other tests derive variants by string replace, which relies on it
     * holding exactly one opening brace and the exact "level":"3" text.
     */
    static final String PRODUCT = "{\"id\":\"p1\",\"uid\":\"10001\",\"productName\":\"gems\",\"desc\":\"60 gems\","
            + "\"price\":\"6\",\"productCount\":\"1\",\"rate\":10,\"coinName\":\"gem\",\"callbackInfo\":\"cb\","
            + "\"serverId\":\"s1\",\"roleName\":\"r\",\"roleId\":\"r1\",\"level\":\"3\"}";

    /**
     * Asks for init and expects the answer at once, which holds only after the SDK's own init
     * succeeded during start; login tests call it first.
     */
    static void initDone() {
        AppActivity.sticInitSDK("{\"init_finish\":\"initDone\"}");
        assertEquals(List.of("channel.callBack(\"initDone\")"), js());
    }

    @Test
    public void startAnswersInitWhenTheSdkSucceededFirst() {
        GameHarness.start();
        // Start must have run init with the game id, resume, the update check and the float bar.
        assertTrue(SsjjFNSDK.getInstance().calls.containsAll(
                List.of("init 1742283263599450", "onResume", "checkUpdate", "showFloatBar")));
        initDone();
    }

    @Test
    public void loginGivesUidEncodedExtAndName() {
        GameHarness.start();
        initDone();
        AppActivity.login("{\"fnBack\":\"onLogin\"}");
        assertEquals(List.of("channel.callBack(\"onLogin\",\"10001\",\"a+b%26c\",\"player \\\"one\\\"\")"), js());
    }

    @Test
    public void payReachesTheSdkWhichAnswersUnpaid() {
        GameHarness.start();
        AppActivity.sticOpenPay(PRODUCT);
        // Nothing goes to JavaScript; the SDK is asked to pay p1 at price 6 for a count of 1, and
        // with paid false by default the unpaid result is logged.
        assertEquals(List.of(), js());
        assertTrue(SsjjFNSDK.getInstance().calls.contains("pay p1 6 x1"));
        assertEquals(List.of("unpaid: p1"), LogUtil.lines);
    }

    @Test
    public void fnCalcTypesReachTheSdkLogs() {
        GameHarness.start();
        AppActivity.sticFnCalc("{\"type\":1,\"uid\":\"u\"}");
        AppActivity.sticFnCalc("{\"type\":2,\"roleLevel\":\"3\",\"roleName\":\"r\",\"serverId\":\"s\"}");
        AppActivity.sticFnCalc("{\"type\":3,\"roleId\":\"i\",\"roleName\":\"r\",\"serverId\":\"s\",\"serverName\":\"n\"}");
        AppActivity.sticFnCalc("{\"type\":4,\"roleId\":\"i\",\"roleName\":\"r\",\"roleLevel\":\"3\",\"serverId\":\"s\",\"serverName\":\"n\"}");
        AppActivity.sticFnCalc("{\"type\":5,\"roleLevel\":\"4\",\"serverId\":\"s\"}");
        // Type 6 is the pay-finish log built from PRODUCT; types 7 to 9 carry no fields and only
        // must not disturb the checks below.
        AppActivity.sticFnCalc(PRODUCT.replace("{", "{\"type\":6,"));
        for (int type = 7; type <= 9; type++) {
            AppActivity.sticFnCalc("{\"type\":" + type + "}");
        }
        js();
        List<String> calls = SsjjFNSDK.getInstance().calls;
        // Types 1 to 5 each reach their SDK log with the fields in order; the message prints all
        // calls if the check fails.
        assertTrue(calls.toString(), calls.containsAll(List.of("logLoginFinish u", "logSelectServer 3 r s",
                "logCreateRole i r s n", "logEnterGame i r 3 s n", "logRoleLevel 4 s")));
        // The pay-finish call carries PRODUCT's price as param_pay_money.
        assertTrue(calls.stream().anyMatch(c -> c.startsWith("func_logPayFinish") && c.contains("param_pay_money=6")));
    }

    @Test
    public void exitDialogExitsThroughTheSdk() {
        AppActivity activity = GameHarness.start().get();
        AppActivity.sticExitDialog();
        js();
        // The platform dialog, which reports no cancel by default, leads to the SDK's exit and the
        // activity finishing.
        assertTrue(SsjjFNSDK.getInstance().calls.containsAll(List.of("showPlatformExitDialog", "exit")));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareTypesAnswerShareSuccess() {
        GameHarness.start();
        String common = "\"uid\":\"u\",\"roleId\":\"r1\",\"roleName\":\"r\",\"serverId\":\"s\",\"shareScene\":\"sc\",\"action\":\"a\"";
        AppActivity.sticGoShare("{\"type\":1,\"title\":\"t\",\"des\":\"d\",\"link\":\"l\",\"thumbPath\":\"p\"," + common + "}");
        AppActivity.sticGoShare("{\"type\":2,\"imagePath\":\"i\"," + common + "}");
        AppActivity.sticGoShare("{\"type\":3,\"text\":\"x\"," + common + "}");
        AppActivity.sticGoShare("{\"type\":4,\"text\":\"x\",\"imagePath\":\"i\"," + common + "}");
        // Types 1 to 4, link, image, text and text with image, each answer share_success.
        assertEquals(4, js().stream().filter("channel.callBack(\"share_success\")"::equals).count());
        // The last share, type 4, goes out as imageWithText to wechat.
        assertEquals("imageWithText", FNShare.getInstance().lastItem.type);
        assertEquals("wechat", FNShare.getInstance().lastItem.shareTo);
    }

    @Test
    public void gameBoxIsCheckedOpenedAndLaunched() {
        AppActivity activity = GameHarness.start().get();
        AppActivity.sticCheckYXH("");
        // Without the game box installed the check answers check_no.
        assertEquals(List.of("channel.callBack(\"check_no\")"), js());
        PackageInfo box = new PackageInfo();
        box.packageName = "com.m4399.gamecenter";
        shadowOf(activity.getPackageManager()).installPackage(box);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(box.packageName);
        // Installing the package and a launcher entry makes it both found and launchable.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(launcher, GameBranchesTest.launcherOf(box.packageName));
        AppActivity.sticCheckYXH("");
        AppActivity.sticJumpYXH("{\"id\":7,\"from\":\"game\",\"url\":\"u\"}");
        assertEquals(List.of("channel.callBack(\"check_yes\")"), js());
        // The jump opens the box with a data URI built from the request's fields; the test expects
        // this exact string.
        assertEquals("m4399://activityDetail?from=game&id=711986&url=u",
                shadowOf(activity).getNextStartedActivity().getDataString());
        AppActivity.sticJumpYXH2("");
        AppActivity.sticOpenAppByName(box.packageName);
        // Opening the box and the app by name starts two activities, with a single check_app_yes
        // answered.
        assertEquals(List.of("channel.callBack(\"check_app_yes\")"), js());
        for (int i = 0; i < 2; i++) {
            // Each launch intent has no package set and carries exactly the reset-task and
            // new-task flags.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNull(started.getPackage());
            assertEquals(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        }
    }

    @Test
    public void skipButtonHeldHalfASecondSkipsTheVideoOnce() throws Exception {
        AppActivity activity = GameHarness.start().get();
        AppActivity.sticShowJumpBtn();
        // A second show must not add another button, so one sprite remains.
        AppActivity.sticShowJumpBtn();
        js();
        List<TTSprite> sprites = GameBranchesTest.sprites(activity);
        assertEquals(1, sprites.size());
        TTSprite sprite = sprites.get(0);
        Bitmap drawn = drawSurface(sprite);
        assertTrue(sprite.getViewWidth() > 0 && sprite.getViewHeight() > 0);
        // Once drawn, the left edge at mid-height shows the button's colour.
        assertEquals(0xFFFFB300, drawn.getPixel(2, sprite.getViewHeight() / 2));
        long now = SystemClock.uptimeMillis();
        sprite.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A press held 800 ms with no release passes the hold time, so skipVideo is sent exactly
        // once.
        Thread.sleep(800);
        assertEquals(List.of("channel.callBack(\"skipVideo\")"), js());
        AppActivity.sticHideJumpBtn();
        js();
        // Hiding removes the sprite from the frame.
        assertEquals(0, GameBranchesTest.sprites(activity).size());
    }

    /** Runs the view's surface callbacks on a holder that draws into a bitmap. */
    static Bitmap drawSurface(android.view.SurfaceView view) {
        // A 400 by 200 bitmap is the drawing target; the proxy holder hands out a canvas over it
        // from lockCanvas and returns null from any other method.
        Bitmap target = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(target) : null);
        ShadowSurfaceView shadow = org.robolectric.shadow.api.Shadow.extract(view);
        // Runs surfaceCreated on each callback the view registered with its shadow holder, which
        // is when these views draw, so the bitmap then holds what they drew.
        for (SurfaceHolder.Callback callback : shadow.getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return target;
    }

    @Test
    public void specialApisGiveTheirCallbacks() {
        GameHarness.start();
        AppActivity.sticCheckBindPhoneState();
        AppActivity.sticBindPhoneGo();
        AppActivity.sticGetBindUserState();
        AppActivity.sticCheckIsFromVivoGame();
        AppActivity.sticDoStartWeibo("{\"weiboUid\":\"w1\"}");
        AppActivity.sticDoStartWechat("{\"groupName\":\"g1\"}");
        AppActivity.sticDoReport("{\"uid\":\"u\",\"serverId\":\"s\",\"roleId\":\"r1\",\"tid\":\"t\",\"txtInfo\":\"x\","
                + "\"roleName\":\"r\",\"leagueName\":\"l\",\"petName\":\"p\",\"contactInfo\":\"c\"}");
        AppActivity.sticGotoVivoGameCenter();
        AppActivity.sticDoLogCustomEvent("{\"n\":1,\"k\":\"v\"}");
        AppActivity.sticDoGetBasicInfo();
        List<String> scripts = js();
        assertEquals(List.of("channel.callBack(\"check_bindPhone\",\"0\")",
                "channel.callBack(\"bindPhone_callback\" ,\"1\",\"bound\",\"{resultCode=1, message=bound, userState=bound}\")",
                "channel.callBack(\"getBindUserState_callback\" ,\"bound\")",
                "channel.callBack(\"getCheckVivoGame_callback\" ,\"0\")",
                "channel.callBack(\"doStartWeibo_callback\" ,\"1\")",
                "channel.callBack(\"doStartWechat_callback\" ,\"1\")"), scripts.subList(0, 6));
        // Keeps the last quoted argument of the seventh script, the greedy .* reaching the final
        // ,"...") pair, then decodes it as Base64 to find the game id.
        String basicInfo = scripts.get(6).replaceAll(".*,\"(.*)\"\\)", "$1");
        assertTrue(new String(Base64.getDecoder().decode(basicInfo)).contains("\"gameId\":\"1742283263599450\""));
        List<String> special = SsjjFNSpecial.getInstance().calls;
        assertTrue(special.contains("4399hz_startWeibo {weiboUid=w1}"));
        assertTrue(special.contains("4399hz_reportViolation {g_uid=u, g_tid=t, g_sid=s, g_rid=r1, g_content=x, g_role=r, g_gname=l, g_cname=p, contact=c}"));
        assertTrue(special.contains("vivo_gotoVivoGameCenter"));
        // The custom event goes to the SDK's stat log with its JSON fields as a map.
        assertTrue(SsjjFNSDK.getInstance().calls.contains("xmStat_logCustomEvent {n=1, k=v}"));
    }

    @Test
    public void gettersReadTheDevice() {
        AppActivity activity = GameHarness.start().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A Wi-Fi network reads as WIFI, and the screen size reads as width*height.
        assertEquals("WIFI", AppActivity.getNetMode());
        assertTrue(AppActivity.getPhoneScreen().matches("\\d+\\*\\d+"));
        // No SIM operator is set, so the operator is empty here rather than the unknown label.
        assertEquals("", AppActivity.getNetOperator());
        assertTrue(AppActivity.getAvailMemReal() >= 0);
        assertEquals("com.xm4399.zm6", AppActivity.getPkgName());
        assertEquals(30001, AppActivity.getChannel());
        assertEquals("176", AppActivity.getFnChannel());
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, AppActivity.getDeviceName());
        assertTrue(AppActivity.getDeviceIdFn().startsWith("176_"));
        assertEquals(1, AppActivity.getVersionCode());
        assertEquals(Build.MODEL, AppActivity.getPhoneModel());
        assertEquals(Build.VERSION.RELEASE, AppActivity.getOSVersion());
        assertTrue(AppActivity.isFocusable());
        // Copying returns 0 and leaves the text as the clipboard's first item.
        assertEquals(0, AppActivity.clipPlaintext("code 42"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // After the init state is reset, an init request gets no answer, since the SDK has not
        // succeeded again.
        AppActivity.restSdkInitState();
        AppActivity.sticInitSDK("{\"init_finish\":\"again\"}");
        assertEquals(List.of(), js());
    }

    @Test
    public void inputAndLifecycleAreForwarded() {
        ActivityController<AppActivity> controller = GameHarness.start();
        AppActivity activity = controller.get();
        // Key A, code 29, goes to JavaScript as button down and then up.
        activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        activity.onKeyUp(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords.setAxisValue(MotionEvent.AXIS_HAT_Y, -1f);
        MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
        // A move with X 0.5 and hat Y -1 is handled and forwarded as six axis values, X first and
        // hat Y last, with zeros for the axes left unset.
        assertTrue(activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[]{props}, new MotionEvent.PointerCoords[]{coords}, 0, 0, 1, 1, 0, 0, 0, 0)));
        assertEquals(List.of("channel.callBack(\"blueToothButtonDown\" ,29)", "channel.callBack(\"blueToothButtonUp\" ,29)",
                "channel.callBack(\"blueToothThumb\" ,\"0.5\",\"0.0\",\"0.0\",\"0.0\",\"0.0\",\"-1.0\")"), js());
        // Clears the calls made during start so only the lifecycle calls below are compared.
        SsjjFNSDK.getInstance().calls.clear();
        controller.pause();
        // Pausing the activity pauses the GL view, and resuming clears the pause.
        assertTrue(Cocos2dxGLSurfaceView.getInstance().paused);
        controller.stop().restart().resume();
        assertFalse(Cocos2dxGLSurfaceView.getInstance().paused);
        controller.newIntent(new Intent("x"));
        controller.pause().stop().destroy();
        // Each lifecycle step, the new intent included, reaches the SDK in order.
        assertEquals(List.of("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent", "onPause", "onStop",
                "onDestroy"), SsjjFNSDK.getInstance().calls);
    }
}
