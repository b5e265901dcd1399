/*
 * Connects the Cocos2d-x JavaScript layer of the game to Android services and to the SsjjFN SDK,
 * all within one Activity. Static methods called from script wrap each request in a Message tagged
 * with one of the integer codes below and post it to mHandler. The handleMessage built in onCreate
 * routes that message to an instance method, which parses a JSON string and calls the SDK. Results
 * travel back the other way: staticCallJs posts a CALL_JS message, and callJS queues the script on
 * the GL thread for Cocos2dxJavascriptJavaBridge.evalString, usually as a channel.callBack(...)
 * call. Static helpers read device, network and package facts through the shared self reference,
 * and the lifecycle overrides forward Activity events to SDKWrapper and the SDK. self and mHandler
 * are assigned only in onCreate, so every static entry point assumes onCreate has already run.
 */
package com.xm4399.zm6;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.lanvelor.fnsdk.core.FNInfo;
import com.lanvelor.fnsdk.core.LogUtil;
import com.lanvelor.fnsdk.core.SsjjFNListener;
import com.lanvelor.fnsdk.core.SsjjFNParams;
import com.lanvelor.fnsdk.core.SsjjFNSDK;
import com.lanvelor.fnsdk.core.SsjjFNSpecial;
import com.lanvelor.fnsdk.core.entity.SsjjFNProduct;
import com.lanvelor.fnsdk.core.entity.SsjjFNTag;
import com.lanvelor.fnsdk.core.entity.SsjjFNUser;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNExitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNInitListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNPayListener;
import com.lanvelor.fnsdk.core.listener.SsjjFNUserListener;
import com.lanvelor.fnsdk.core.share.FNShare;
import com.lanvelor.fnsdk.core.share.FNShareFactory;
import com.lanvelor.fnsdk.core.share.FNShareItem;
import com.lanvelor.fnsdk.core.share.FNShareListener;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity{
    /**
     * Log tag used by every log call in this class, including the static helpers.
     */
    private static String TAG = "zl_cocos_JS";
    /**
     * Set to the current instance in onCreate. Static helpers such as clipPlaintext, getNetMode,
     * getPhoneScreen and getPkgName dereference it without a null check, so calling them before
     * onCreate throws NullPointerException.
     */
    public static AppActivity self;
    /**
     * Created in onCreate on the thread running it, so handleMessage runs on that thread. Every
     * stic* method and staticCallJs send to it, and none of them check for null.
     */
    public static Handler mHandler;
    /**
     * Message.what codes. Each stic* sender uses exactly one of them, and the switch in onCreate
     * maps it back to its handler, so the values only need to be distinct from one another.
     */
    private  static  final int INIT_SDK = 1;
    private  static  final int CALL_JS = 2;
    private  static  final int GAME_LOGIN = 3;
    private  static  final int GAME_LOGOUT = 4;
    private  static  final int SET_LISTENER = 6;
    private  static  final int FN_CALC = 7;
    private  static  final int EXIT_DIALOG = 8;
    private  static  final int OPEN_PAY = 9;
    private  static  final int GO_SHARE = 10;
    private  static  final int CHECK_YXHAPP = 11;
    private  static  final int JUMP_YXHAPP = 12;
    private  static  final int JUMP_YXHAPP2 = 13;
    private  static  final int SHOW_JUMP_BTN = 14;
    private  static  final int HIDE_JUMP_BTN = 15;
    private  static  final int OPEN_APP_BYNAME = 16;
    private  static  final int CHECK_BINDPHONE_STATE = 17;
    private  static  final int GO_BINGPHONE = 18;
    private  static  final int GET_BIND_USER_STATE= 19;
    private  static  final int DO_REPORT= 23;
    private  static  final int CHECK_ISFROM_VIVOGAME= 24;
    private  static  final int GOTO_VIVOGAME_CENTER= 25;
    private  static  final int DO_LOGCUSTOMEVENT= 26;
    private  static  final int DO_GETBASICINFO= 27;
    private  static  final int DO_START_WEIBO= 30;
    private  static  final int DO_START_WECHAT= 31;

    /**
     * Becomes true once the SDK init listener reports success, and restSdkInitState clears it.
     * initSDK reads it to decide whether the init callback can fire immediately or has to wait for
     * onSucceed.
     */
    private static boolean SdkInit = false;
    /**
     * Holds the name of the script callback for init completion, set by initSDK. Whichever of
     * initSDK and the SDK's onSucceed runs second finds both conditions met and fires it. Unlike
     * the other callback names, this field is static.
     */
    private static String mFnFinish = null;
    private static long curTouchTime = 0;
    /**
     * Holds the callback name supplied by loginGame. onLoginSucceed skips the success call while
     * it is null.
     */
    private String mFnLoginCb = null;
    /**
     * Hold the callback names for switch-user and logout, set by setSdkListerer. The user listener
     * calls back only for a name that is non-null.
     */
    private String mFnSwithch = null;
    private String mFnLogout = null;
    /**
     * Non-null exactly while a SkipBtn exists. showJumpBtn and hideJumpBtn use it as their guard,
     * so repeated calls to either do nothing.
     */
    private SkipBtn mSkipVideoBtn = null;

    /**
     * Turns a value into a quoted JSON string literal, which is also a valid JavaScript string
     * literal, so quotes or backslashes in user data cannot break the generated script.
     * String.valueOf turns null into the text null, so jsString(null) yields the quoted string
     * "null" rather than a JS null. jsString of the text a"b yields "a\"b".
     */
    private static String jsString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Runs on the handler thread through the CALL_JS case. Evaluation is not done here but queued
     * on the GL surface so that it happens on the thread where the Cocos2d-x engine renders. Any
     * exception thrown during evaluation is printed and dropped, so a bad script never reaches the
     * caller.
     */
    private void callJS(String js){
        Log.e(TAG, "调用2"+js);
        // Captures js from the enclosing call. Each call queues its own Runnable, so scripts are
        // evaluated in the order they were posted.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG, "调用3"+js);
                    Cocos2dxJavascriptJavaBridge.evalString(js);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    //判断单个app是否存在
    public static boolean checkAppIsInstalledByPackageName(Context context, String pkgName) {
        // Returns true only when PackageManager finds a package with exactly this name. A missing
        // package raises NameNotFoundException, which is turned into false. openAppByPackageName
        // relies on this check before it tries to launch anything.
        Log.e(TAG, "检查app");
        final PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo pkgInfo = packageManager.getPackageInfo(pkgName, 0);
            if (pkgInfo != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Ignores params and answers check_yes or check_no depending on isGameBoxInstalled. The answer
     * goes through staticCallJs, so it reaches script after one more trip through the handler and
     * the GL queue.
     */
    private void checkYXHAPP(String params){
        try {
            if(isGameBoxInstalled(this)) {
                Log.e(TAG, "有游戏盒");
                staticCallJs("channel.callBack(\"check_yes\")");
            }
            else {
                Log.e(TAG, "无游戏盒");
                staticCallJs("channel.callBack(\"check_no\")");
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Puts the text on the system clipboard with an empty label. Returns 0 on success. Returns 2
     * when the clip is null or anything throws, which includes self still being null before
     * onCreate.
     */
    public static int clipPlaintext(String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) self.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = ClipData.newPlainText("", text);
            if(data != null) {
                clipboard.setPrimaryClip(data);
                return 0;
            }
            else {
                return 2;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
            return 2;
        }
    }


    /**
     * Sends one SDK statistics call chosen by the integer field type. Each branch reads its fields
     * with getString or getInt, which throw JSONException on a missing key, so a payload that
     * lacks any one field is dropped entirely by the catch. Type values outside 1 to 9 match no
     * branch and send nothing.
     */
    private void dealFnCalc(String params)
    {
            try {
                JSONObject param = new JSONObject(params);
                int cmd = param.getInt("type");
                if(1 == cmd) {
                    String uid = param.getString("uid");
                    SsjjFNSDK.getInstance().logLoginFinish(uid);
                }
                else if(2 == cmd) {
                    // Reads roleLevel, roleName and serverId and passes them to logSelectServer in
                    // that order.
                    String uid = param.getString("roleLevel");
                    String name = param.getString("roleName");
                    String serverId = param.getString("serverId");
                    SsjjFNSDK.getInstance().logSelectServer(uid, name, serverId);
                }
                else if(3 == cmd) {
                    String roleId = param.getString("roleId");
                    String roleName = param.getString("roleName");
                    String serverId = param.getString("serverId");
                    String serverName = param.getString("serverName");
                    SsjjFNSDK.getInstance().logCreateRole(roleId, roleName, serverId, serverName);
                }
                else if(4 == cmd) {
                    String roleId = param.getString("roleId");
                    String roleName = param.getString("roleName");
                    String roleLevel = param.getString("roleLevel");
                    String serverId = param.getString("serverId");
                    String serverName = param.getString("serverName");
                    SsjjFNSDK.getInstance().logEnterGame(roleId, roleName, roleLevel, serverId, serverName);
                }
                else if(5 == cmd) {
                    String roleLevel = param.getString("roleLevel");
                    String serverId = param.getString("serverId");
                    SsjjFNSDK.getInstance().logRoleLevel(roleLevel, serverId);
                }
                else if(6 == cmd) {
                    // Reports only when the SDK advertises func_logPayFinish. The product is built
                    // from the same thirteen fields recharge reads, and price is sent a second
                    // time as param_pay_money.
                    if(SsjjFNSDK.getInstance().isSurportFunc("func_logPayFinish"))
                    {
                        SsjjFNParams params1 = new SsjjFNParams();
                        SsjjFNProduct product = new SsjjFNProduct();
                        product.productId = param.getString("id");
                        product.uid = param.getString("uid");
                        product.productName = param.getString("productName");
                        product.productDesc = param.getString("desc");
                        product.price = param.getString("price");
                        product.productCount = param.getString("productCount");
                        product.rate = param.getInt("rate");
                        product.coinName = param.getString("coinName");
                        product.callbackInfo = param.getString("callbackInfo");
                        product.serverId = param.getString("serverId");
                        product.roleName = param.getString("roleName");
                        product.roleId = param.getString("roleId");
                        product.level = param.getString("level");
                        params1.putObj("param_pay_productinfo", product);

                        params1.putObj("param_pay_money", param.getString("price"));
                        SsjjFNSDK.getInstance().invoke(this, "func_logPayFinish", params1, null);
                    }
                }
                else if(7 == cmd)
                {
                    // Types 7, 8 and 9 only write a log line and make no SDK call.
                    Log.e(TAG, "登录之前加载开始记录");
                }
                else if(8 == cmd)
                {
                    Log.e(TAG, "登录之前加载结束记录");
                }
                else if(9 == cmd)
                {
                    Log.e(TAG, "自定义发送AF、FB、Firebase日志(台服)");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
    }

    /**
     * Parses the JSON first, so malformed input is printed even when the report API is
     * unsupported, in which case nothing else happens. All nine keys are required. Most are
     * renamed to g_ keys, for example txtInfo to g_content and leagueName to g_gname, while
     * contactInfo is sent as contact.
     */
    private void doReport(String params)
    {
        try {
            JSONObject paramo = new JSONObject(params);
            Log.e(TAG, "要去举报----------------");
            if(SsjjFNSpecial.getInstance().isSurportApi("4399hz_reportViolation")) {
                SsjjFNParams params1 = new SsjjFNParams();
                String g_uid = paramo.getString("uid");
                String g_sid = paramo.getString("serverId");//服号
                String g_rid = paramo.getString("roleId");//角色ID
                String g_tid = paramo.getString("tid");
                String g_content = paramo.getString("txtInfo");
                String g_role = paramo.getString("roleName");//角色名
                String g_gname = paramo.getString("leagueName");//所属联盟名称
                String g_cname = paramo.getString("petName");//宠物名称
                String g_contact = paramo.getString("contactInfo");//侵权联系信息
                Log.e(TAG, "举报成功----------------"+g_uid+" "+g_tid+" "+g_content);
                params1.put("g_uid", g_uid);
                params1.put("g_tid", g_tid);
                params1.put("g_sid", g_sid);
                params1.put("g_rid", g_rid);
                params1.put("g_content", g_content);
                params1.put("g_role", g_role);
                params1.put("g_gname", g_gname);
                params1.put("g_cname", g_cname);
                params1.put("contact", g_contact);

                SsjjFNSpecial.getInstance().invoke(this, "4399hz_reportViolation", params1, null);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

        /**
         * Creates the SkipBtn on the frame layout inherited from Cocos2dxActivity, at most once. A
         * second call while the button exists returns early.
         */
        private void showJumpBtn() {
        if(null != mSkipVideoBtn)
        {
            return;
        }
        mSkipVideoBtn = new SkipBtn(this, this, mFrameLayout);
    }

    /**
     * Removes the button from that same frame layout and clears the field so a later showJumpBtn
     * can create a new one. Does nothing when no button exists.
     */
    private void hideJumpBtn() {
        if(null != mSkipVideoBtn)
        {
            mSkipVideoBtn.destroyNode(mFrameLayout);
            mSkipVideoBtn = null;
        }
    }

    /**
     * Starts SDK initialisation; onCreate calls it, and so does the retry button. On failure a
     * dialog lets the user retry, which calls this method again, or leave through exitGame. On
     * success it sets SdkInit, then fires the pending init callback and registers the user
     * listener if initSDK already stored a name. After that it checks for updates, shows the float
     * bar when supported, and initialises sharing.
     */
    private void initSDKEx()
    {
        SsjjFNSDK.getInstance().init(this, new SsjjFNInitListener() {
            @Override
            public void onFailed(String s) {
                Log.e(TAG, "初始化失败");
                AlertDialog.Builder builder = new AlertDialog.Builder(AppActivity.this);
                builder.setMessage("初始化失败,是否重试？");
                builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        initSDKEx();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        exitGame();
                    }
                });
                builder.show();
            }

            @Override
            public void onSucceed() {
                Log.e(TAG, "初始化成功");
                SdkInit = true;
                SsjjFNSDK.getInstance().onResume();
                if(null != mFnFinish)
                {
                    // The callback name is inserted between quotes without escaping, so it has to
                    // be a plain identifier-like string.
                    staticCallJs("channel.callBack(\"" + mFnFinish + "\")");

                    setUserListener();
                }
                setUpdate();
                if(SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_showFloatBar)) {
                    SsjjFNSDK.getInstance().showFloatBar(AppActivity.this);
                }
                FNShare.getInstance().init(AppActivity.this);
            }
        });
    }

    /**
     * Asks the SDK to check for updates. A callback code of 8 exits the whole game through
     * exitGame; any other code is ignored.
     */
    private void setUpdate()
    {
        SsjjFNSDK.getInstance().invoke(this, "checkUpdate", null, new SsjjFNListener() {
            @Override
            public void onCallback(int i, String s, SsjjFNParams ssjjFNParams) {
                if(8 == i)
                {
                    exitGame();
                }
            }
        });
    }

    /**
     * Stores the switch-user and logout callback names. swithch_user is read first, so a payload
     * that lacks only logout_user still updates mFnSwithch and leaves mFnLogout unchanged.
     */
    private void setSdkListerer(String params)
    {
        try {
            JSONObject param = new JSONObject(params);
            mFnSwithch = param.getString("swithch_user");
            mFnLogout = param.getString("logout_user");

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Records the success callback name before starting the SDK login. The result arrives later
     * through the listener registered in setUserListener, not through this method. If fnBack is
     * missing, the JSON exception skips the login entirely.
     */
    private void loginGame(String params){
        try {
            Log.d(TAG, "开始登录");
            JSONObject param = new JSONObject(params);
            mFnLoginCb = param.getString("fnBack");
            SsjjFNSDK.getInstance().login(this);
            Log.d(TAG, "开始登录1");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Prefers the SDK's switch-user flow and falls back to a plain logout; if neither is
     * supported, nothing happens. The resulting events reach script through onSwitchUser or
     * onLogout in setUserListener.
     */
    private void logoutGameSwitchUser()
    {
        try {
            Log.d(TAG, "判断支持哪种切换切换账号");
            if (SsjjFNSDK.getInstance() != null) {
                if (SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_switchUser)) {
                    SsjjFNSDK.getInstance().switchUser(self);
                } else if (SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_logout)) {
                    SsjjFNSDK.getInstance().logout(self);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the product from thirteen required fields, rate as an integer and the rest as
     * strings, and starts payment. Nothing is sent back to script from the pay listener: success
     * is only logged, and failure and cancel are ignored.
     */
    private void recharge(String params){
        try {
            JSONObject param = new JSONObject(params);
            SsjjFNProduct product = new SsjjFNProduct();
            product.productId = param.getString("id");
            product.uid = param.getString("uid");
            product.productName = param.getString("productName");
            product.productDesc = param.getString("desc");
            product.price = param.getString("price");
            product.productCount = param.getString("productCount");
            product.rate = param.getInt("rate");
            product.coinName = param.getString("coinName");
            product.callbackInfo = param.getString("callbackInfo");
            product.serverId = param.getString("serverId");
            product.roleName = param.getString("roleName");
            product.roleId = param.getString("roleId");
            product.level = param.getString("level");
            Log.e(TAG, "recharge start");
            SsjjFNSDK.getInstance().pay(this, product, new SsjjFNPayListener() {
                @Override
                public void onFailed(String s) {

                }

                @Override
                public void onSucceed() {
                    LogUtil.log("订单成功");
                }

                @Override
                public void onCancel() {

                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Tells script check_app_yes or check_app_no first, and only then launches the app's launcher
     * intent as a new task. If the package is installed but has no launcher intent, script still
     * receives check_app_yes and nothing opens.
     */
    private void openAppByPackageName(String appPackageName) {
        try {
            if(checkAppIsInstalledByPackageName(this, appPackageName)) {
                Log.e(TAG, "有app"+appPackageName);
                staticCallJs("channel.callBack(\"check_app_yes\")");
                PackageManager packageManager = getPackageManager();
                Intent appStartIntent = packageManager.getLaunchIntentForPackage(appPackageName);
                if (null != appStartIntent) {
                    Log.e(TAG, "直接打开app"+appPackageName);
                    // Removes only the package restriction. The component that
                    // getLaunchIntentForPackage sets still targets that app.
                    appStartIntent.setPackage(null);
                    appStartIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(appStartIntent);
                }
            } else {
                Log.e(TAG, "无app"+appPackageName);
                staticCallJs("channel.callBack(\"check_app_no\")");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //跳转游戏盒页面Id和url
    private void jumpYXHAPP(String params){
        try {
            // Builds a custom-scheme link from the from, id and url fields and opens it with
            // ACTION_VIEW, but only when isGameBoxInstalled returns true. Otherwise it does
            // nothing and sends no callback. id must parse as an integer or the whole call is
            // skipped.
            JSONObject param = new JSONObject(params);
            int id = param.getInt("id");
            String from = param.getString("from");
            String url = param.getString("url");
            String urlLink = "m4399://activityDetail?from="+from+"&id="+id+"11986&url="+url;
            if(isGameBoxInstalled(this)) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlLink));
                startActivity(intent);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    //打开游戏盒
    private void jumpYXHAPP2(String params){
        // Ignores params and starts the fixed game-box package as a new task when that package has
        // a launcher intent. No callback is sent either way.
        try {
            PackageManager packageManager = getPackageManager();
            Intent appStartIntent = packageManager.getLaunchIntentForPackage("com.m4399.gamecenter");
            if (null != appStartIntent) {
                appStartIntent.setPackage(null);
                appStartIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(appStartIntent);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Performs the same lookup as checkAppIsInstalledByPackageName, with the game-box package name
     * fixed.
     */
    public static boolean isGameBoxInstalled(Context context) {
        Log.e(TAG, "检查游戏盒");
        final PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo pkgInfo = packageManager.getPackageInfo("com.m4399.gamecenter", 0);
            if (pkgInfo != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    /**
     * Builds a share item by type: 1 is a link with title, description and thumbnail, 2 an image,
     * 3 text, and 4 an image with text. Any other type leaves item null, so the first field
     * assignment after the branches throws, and the catch ends the call without a callback. The
     * item is offered to every target the share module lists.
     */
    private void goShare(String params){
        try {
            JSONObject param = new JSONObject(params);
            FNShareItem item = null;
            int shareType = param.getInt("type");
            if(shareType == 1) {
                String title = param.getString("title");
                String  des= param.getString("des");
                String link = param.getString("link");
                String thumbPath = param.getString("thumbPath");
                item = FNShareFactory.createLink(title, des, link, thumbPath);
            }
            else if(shareType == 2) {
                String imagePath = param.getString("imagePath");
                item = FNShareFactory.createImage(imagePath);
            }
            else if(shareType == 3) {
                String text = param.getString("text");
                item = FNShareFactory.createText(text);
            }
            else if(shareType == 4) {
                String text = param.getString("text");
                String imagePath = param.getString("imagePath");
                item = FNShareFactory.createImageWithText(imagePath, text);
            }
            // These six fields are required for every type, so a missing one aborts the share
            // before any target is shown.
            item.uid = param.getString("uid");
            item.roleId = param.getString("roleId");
            item.roleName = param.getString("roleName");
            item.serverId = param.getString("serverId");
            item.shareScene = param.getString("shareScene");
            item.action = param.getString("action");
            List<String> supportList = FNShare.getInstance().getSurportList();
            // The listener answers script with share_success, share_fail or share_cancel. The
            // chosen target in shareTo is read but not passed on.
            FNShare.getInstance().share(this, supportList, item, new FNShareListener() {
                @Override
                public void onSucceed(FNShareItem fnShareItem) {
                    Log.e(TAG, "分享成功");
                    String name = fnShareItem.shareTo;
                    staticCallJs("channel.callBack(\"share_success\")");
                }

                @Override
                public void onFail(FNShareItem fnShareItem, String err) {
                    Log.e(TAG, "分享失败");
                    String name = fnShareItem.shareTo;
                    staticCallJs("channel.callBack(\"share_fail\")");
                }

                @Override
                public void onCancel(FNShareItem fnShareItem) {
                    Log.e(TAG, "分享取消");
                    String name = fnShareItem.shareTo;
                    staticCallJs("channel.callBack(\"share_cancel\")");
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Lets the SDK run its exit step first. Only when it reports completion does this finish the
     * Activity and then kill its own process.
     */
    private void exitGame() {
        SsjjFNSDK.getInstance().exit(new SsjjFNExitListener() {
            @Override
            public void onCompleted() {
                AppActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });
    }

    /**
     * Uses the SDK's own exit dialog when it is supported, and a local confirmation dialog
     * otherwise. Both paths exit only through exitGame, and cancelling does nothing. Script
     * reaches this through sticExitDialog, and the Back key reaches it from onKeyUp.
     */
    private void showExitDialog(){
        Log.e(TAG, "打开退出对话框");
        if(SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_showPlatformExitDialog)) {
            SsjjFNSDK.getInstance().showPlatformExitDialog(new SsjjFNExitDialogListener() {
                @Override
                public void onExit() {
                    exitGame();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("确定退出吗？");
            builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    exitGame();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    //获取网络状态
    public static String getNetMode() {
        // Returns 未知 when there is no connected active network, or when its type is neither Wi-Fi
        // nor mobile. Listed mobile subtypes map to 2G, 3G or 4G, so LTE gives 4G. Any other
        // subtype returns its own subtype name, except that TD-SCDMA, WCDMA and CDMA2000 are
        // normalised to 3G.
        final ConnectivityManager manager = (ConnectivityManager) AppActivity.self.getSystemService(CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        String name = "未知";
        if(null != networkInfo && networkInfo.isConnected()) {
            switch (networkInfo.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    name = "WIFI";
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            name = "2G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case  TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            name = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            name = "4G";
                            break;
                        default:
                            name = networkInfo.getSubtypeName();
                            if (name.equalsIgnoreCase("TD-SCDMA") || name.equalsIgnoreCase("WCDMA")
                                    || name.equalsIgnoreCase("CDMA2000")) {
                                name = "3G";
                            }

                            break;
                    }
                    break;
                default:
                    name = "未知";
                    break;
            }
        }
        Log.w(TAG, "联网方式:"+name);
        return name;
    }

    //获取屏幕分辨率
    public static String getPhoneScreen() {
        // Returns the default display size in pixels as width*height, for example 1080*2340. The
        // size follows the current orientation, so rotating the device swaps the two numbers.
        WindowManager wm = self.getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point outPoint = new Point();
        display.getSize(outPoint);
        int width = outPoint.x;
        int height = outPoint.y;
        String screen = width+"*"+height;
        Log.w(TAG, "分辨率："+screen);
        return screen;
    }

    //获取运营商信息
    public static String getNetOperator() {
        // Maps the SIM operator code to a fixed label. Two codes share the first label, one code
        // maps to each of the next two labels, and any other non-empty code gives 未知. An empty
        // operator string, as when no SIM is present, leaves the result empty rather than 未知.
        TelephonyManager telephonyManager =(TelephonyManager)self.getSystemService(Context.TELEPHONY_SERVICE);
        String operator =telephonyManager.getSimOperator();
        String simOperator="";
        if(operator.length()>0){
            if(operator.equals("46000")||operator.equals("46002")){
                simOperator = "中国移动";
            }else if(operator.equals("46003")){
                simOperator = "中国电信";
            }else if(operator.equals("46001")){
                simOperator = "中国联通";
            }else{
                simOperator = "未知";
            }
        }

        Log.w(TAG, "运营商："+simOperator);
        return simOperator;
    }

    /**
     * Reads available system memory in bytes and shifts it right by 10, which divides by 1024 to
     * give KiB: 2,147,483,648 bytes becomes 2,097,152. The result is also stored in the static
     * availMem. Any exception returns 1024 and leaves availMem unchanged.
     */
    public static int getAvailMemReal() {
        try {
            ActivityManager am = (ActivityManager)Cocos2dxActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memInfo);
            availMem = memInfo.availMem>>10;
            return (int)availMem;
        }
        catch(Exception e) {
            return 1024;
        }
    }

    /**
     * Last value computed by getAvailMemReal, in KiB.
     */
    public static long availMem;
    public static long totalMem;

    /**
     * Looks up this app's own package info and returns its package name, or an empty string if the
     * lookup fails.
     */
    public static String getPkgName() {
        Log.e(TAG, "======String======getPkgName ");
        try {
            PackageManager pm = self.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(self.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            String pkgName = pi.packageName;
            return pkgName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
    /**
     * Returns a fixed constant and logs the call. It does not consult the SDK, unlike
     * getFnChannel.
     */
    public static int getChannel() {
        Log.e(TAG, "获取channel ID");
        return 30001;
    }

    public static String getFnChannel() {
        return FNInfo.getFNChannel();
    }

    public static String getDeviceName() {
        return FNInfo.getDeviceName();
    }

    public static String getDeviceIdFn() {
        // Passes self, so this also depends on onCreate having run.
        String id = FNInfo.getDeviceId(AppActivity.self);
        FNInfo.getValue("deviceIdRaw");
        FNInfo.getValue("oaid");
        return id;
    }

    /**
     * Returns this package's versionCode, or 0 when the lookup fails.
     */
    public static int getVersionCode() {
        int version = 0;
        try {
            PackageManager pm = self.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(self.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            version = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = 0;
        }

        return version;
    }

    public static String getPhoneModel() {
        String model = Build.MODEL;
        return model;
    }

    public static String getOSVersion() {
        String ver = Build.VERSION.RELEASE;
        return ver;
    }

    public static boolean isFocusable() {
        // Reports whether the Cocos2d-x GL surface view can take focus. Requires self to be set.
        return self.getGLSurfaceView().isFocusable();
    }

    /**
     * Only posts a CALL_JS message, so it can be called from any thread once mHandler exists. The
     * script runs after the handler dequeues it and callJS queues it again on the GL thread, which
     * means it never runs before this method returns.
     */
    public static void staticCallJs(final String js){
        Log.e(TAG, "调用"+js);
        Message callJSMsg = new Message();
        callJSMsg.what = CALL_JS;
        callJSMsg.obj = js;
        AppActivity.mHandler.sendMessage(callJSMsg);
    }

    /**
     * Posts GAME_LOGIN. Like every stic* sender it returns before any work is done, and loginGame
     * parses the JSON later.
     */
    public static void login(String params){
        Message callJSMsg = new Message();
        callJSMsg.what = GAME_LOGIN;
        callJSMsg.obj = params;
        AppActivity.mHandler.sendMessage(callJSMsg);
    }

    /**
     * Clears SdkInit so the next initSDK call waits until onSucceed sets it again before firing
     * the init callback.
     */
    public static void restSdkInitState(){
        SdkInit = false;
    }

    /**
     * Posts CHECK_ISFROM_VIVOGAME without a payload. The answer comes back as
     * getCheckVivoGame_callback, and only when the special API is supported.
     */
    public static void sticCheckIsFromVivoGame()
    {
        Message callJSMsg = new Message();
        callJSMsg.what = CHECK_ISFROM_VIVOGAME;
        AppActivity.mHandler.sendMessage(callJSMsg);
    }



    /**
     * Posts CHECK_BINDPHONE_STATE. The answer comes back as check_bindPhone, and only for a
     * success code.
     */
    public static void sticCheckBindPhoneState()
    {
        Message callJSMsg = new Message();
        callJSMsg.what = CHECK_BINDPHONE_STATE;
        AppActivity.mHandler.sendMessage(callJSMsg);
    }

    /**
     * Posts GO_BINGPHONE. The result comes back as bindPhone_callback on a success code.
     */
    public static void sticBindPhoneGo()
    {
        Message callJSMsg = new Message();
        callJSMsg.what = GO_BINGPHONE;
        AppActivity.mHandler.sendMessage(callJSMsg);
    }

    /**
     * Posts GET_BIND_USER_STATE. The answer comes back as getBindUserState_callback.
     */
    public static void sticGetBindUserState()
    {
        Message callJSMsg = new Message();
        callJSMsg.what = GET_BIND_USER_STATE;
        AppActivity.mHandler.sendMessage(callJSMsg);
    }

    /**
     * Posts INIT_SDK. The JSON must contain init_finish, the name of the callback that initSDK
     * stores.
     */
    public static void sticInitSDK(String params){
        Message callJSMsg = new Message();
        callJSMsg.what = INIT_SDK;
        callJSMsg.obj = params;
        AppActivity.mHandler.sendMessage(callJSMsg);
    }

    /**
     * Posts FN_CALC. The JSON's integer type field selects the statistics call in dealFnCalc.
     */
    public static void sticFnCalc(String params) {
        Message callJSmsg = new Message();
        callJSmsg.what = FN_CALC;
        callJSmsg.obj = params;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts GO_SHARE. The JSON needs type, the fields for that type, and the six user and role
     * fields.
     */
    public static void sticGoShare(String params) {
        Message callJSmsg = new Message();
        callJSmsg.what = GO_SHARE;
        callJSmsg.obj = params;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts OPEN_PAY. recharge reads the thirteen product fields from the JSON.
     */
    public static void sticOpenPay(String params) {
        Message callJSmsg = new Message();
        callJSmsg.what = OPEN_PAY;
        callJSmsg.obj = params;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts SET_LISTENER. The JSON should contain swithch_user and logout_user callback names.
     */
    public static void sticSetListener(String params) {
        Message callJSmsg = new Message();
        callJSmsg.what = SET_LISTENER;
        callJSmsg.obj = params;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts GAME_LOGOUT. The outcome comes back through the switch-user or logout callback.
     */
    public static void sticLogout() {
        Message callJSmsg = new Message();
        callJSmsg.what = GAME_LOGOUT;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts EXIT_DIALOG so the dialog is built on the handler thread rather than the caller's.
     */
    public static void sticExitDialog() {
        Message callJSmsg = new Message();
        callJSmsg.what = EXIT_DIALOG;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts CHECK_YXHAPP. The payload is carried but ignored by checkYXHAPP.
     */
    public static void sticCheckYXH(String params) {
        Message callJSmsg = new Message();
        callJSmsg.what = CHECK_YXHAPP;
        callJSmsg.obj = params;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts JUMP_YXHAPP. The JSON needs id, from and url.
     */
    public static void sticJumpYXH(String params)
    {
        Message callJSmsg = new Message();
        callJSmsg.what = JUMP_YXHAPP;
        callJSmsg.obj = params;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts JUMP_YXHAPP2. The payload is ignored by jumpYXHAPP2.
     */
    public static void sticJumpYXH2(String params)
    {
        Message callJSmsg = new Message();
        callJSmsg.what = JUMP_YXHAPP2;
        callJSmsg.obj = params;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts SHOW_JUMP_BTN so the button is added to the layout on the handler thread.
     */
    public static void sticShowJumpBtn() {
        Message callJSmsg = new Message();
        callJSmsg.what = SHOW_JUMP_BTN;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts HIDE_JUMP_BTN. This is harmless when no button is shown.
     */
    public static void sticHideJumpBtn() {
        Message callJSmsg = new Message();
        callJSmsg.what = HIDE_JUMP_BTN;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts OPEN_APP_BYNAME. The payload is the bare package name, not JSON.
     */
    public static void sticOpenAppByName(String params) {
        Message callJSmsg = new Message();
        callJSmsg.what = OPEN_APP_BYNAME;
        callJSmsg.obj = params;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts DO_REPORT. The JSON needs all nine keys doReport reads.
     */
    public static void sticDoReport(String params) {
        Message callJSmsg = new Message();
        callJSmsg.what = DO_REPORT;
        callJSmsg.obj = params;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts DO_LOGCUSTOMEVENT. Every top-level key of the JSON becomes an event parameter.
     */
    public static void sticDoLogCustomEvent(String params) {
        Message callJSmsg = new Message();
        callJSmsg.what = DO_LOGCUSTOMEVENT;
        callJSmsg.obj = params;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts GOTO_VIVOGAME_CENTER. No result is reported back.
     */
    public static void sticGotoVivoGameCenter() {
        Message callJSmsg = new Message();
        callJSmsg.what = GOTO_VIVOGAME_CENTER;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts DO_GETBASICINFO. The answer comes back as getBasicInfo_callback.
     */
    public static void sticDoGetBasicInfo() {
        Message callJSmsg = new Message();
        callJSmsg.what = DO_GETBASICINFO;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts DO_START_WEIBO. The JSON needs weiboUid.
     */
    public static void sticDoStartWeibo(String params) {
        Message callJSmsg = new Message();
        callJSmsg.what = DO_START_WEIBO;
        callJSmsg.obj = params;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }

    /**
     * Posts DO_START_WECHAT. The JSON needs groupName.
     */
    public static void sticDoStartWechat(String params) {
        Message callJSmsg = new Message();
        callJSmsg.what = DO_START_WECHAT;
        callJSmsg.obj = params;
        AppActivity.mHandler.sendMessage(callJSmsg);
    }
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // RGB565 color, 16-bit depth, 8-bit stencil buffer
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        // The same view is handed to SDKWrapper, together with this Activity, before
        // Cocos2dxActivity receives it.
        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);

        return glSurfaceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // self and mHandler are set before initSDKEx runs, so even an init result delivered
        // immediately can post through staticCallJs.
        super.onCreate(savedInstanceState);
        SDKWrapper.getInstance().init(this);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        self = this;
        // A Handler created with the no-argument constructor binds to the looper of the thread
        // running onCreate. Every case below therefore runs there and can show dialogs and start
        // activities. Codes with no case fall through to super.handleMessage.
        AppActivity.mHandler = new Handler() {
            public void handleMessage(final Message msg) {
                switch (msg.what) {
                    case INIT_SDK:
                        initSDK((String)msg.obj);
                        break;
                    case CALL_JS:
                        callJS((String)msg.obj);
                        break;
                    case GAME_LOGIN:
                        loginGame((String)msg.obj);
                        break;
                    case GAME_LOGOUT:
                        logoutGameSwitchUser();
                        break;
                    case SET_LISTENER:
                        setSdkListerer((String)msg.obj);
                        break;
                    case OPEN_PAY:
                        recharge((String)msg.obj);
                        break;
                    case FN_CALC:
                        dealFnCalc((String)msg.obj);
                        break;
                    case EXIT_DIALOG:
                        showExitDialog();
                        break;
                    case GO_SHARE:
                        goShare((String)msg.obj);
                        break;
                    case CHECK_YXHAPP:
                        checkYXHAPP((String)msg.obj);
                        break;
                    case JUMP_YXHAPP:
                        jumpYXHAPP((String)msg.obj);
                        break;
                    case JUMP_YXHAPP2:
                        jumpYXHAPP2((String)msg.obj);
                        break;
                    case SHOW_JUMP_BTN:
                        showJumpBtn();
                        break;
                    case HIDE_JUMP_BTN:
                        hideJumpBtn();
                        break;
                    case OPEN_APP_BYNAME:
                        openAppByPackageName((String)msg.obj);
                        break;
                    case CHECK_BINDPHONE_STATE:
                        checkBindPhoneState();
                        break;
                    case GO_BINGPHONE:
                        bindPhoneGo();
                        break;
                    case GET_BIND_USER_STATE:
                        getBindUserState();
                        break;
                    case DO_REPORT:
                        doReport((String)msg.obj);
                        break;
                    case CHECK_ISFROM_VIVOGAME:
                        checkIsFormVivoGame();
                        break;
                    case GOTO_VIVOGAME_CENTER:
                        gotoVivoGameCenter();
                        break;
                    case DO_LOGCUSTOMEVENT:
                        doLogCustomEvent((String)msg.obj);
                        break;
                    case DO_GETBASICINFO:
                        doGetBasicInfo();
                        break;

                    case DO_START_WEIBO:
                        doStartWeibo((String)msg.obj);
                        break;
                    case DO_START_WECHAT:
                        doStartWechat((String)msg.obj);
                        break;
                }
                super.handleMessage(msg);
            }
        };
        initSDKEx();

        // On API 28 and later, CutoutHelper applies the short-edges cutout mode to the window
        // attributes, which lets content extend into a display cutout along the short edges.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            CutoutHelper.apply(attr, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
            getWindow().setAttributes(attr);
        }

        // Keeps the screen on while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Stores the init callback name and, if the SDK has already succeeded, fires it and registers
     * the user listener at once; otherwise onSucceed in initSDKEx does both later. If script asks
     * first, the name waits in mFnFinish; if the SDK finishes first, SdkInit is already true here.
     * Each call made after init registers the listener again.
     */
    private void initSDK(String params) {
        try {
            JSONObject param = new JSONObject(params);
            mFnFinish = param.getString("init_finish");
            if(SdkInit)
            {
                staticCallJs("channel.callBack(\"" + mFnFinish + "\")");
                setUserListener();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers the listener through which login, logout and switch-user events reach script. A
     * cancelled login and a failed login both send login_fail. Success and switch send uid, the
     * URL-encoded ext, and name. ext can sit inside quotes unescaped because URLEncoder output
     * uses only letters, digits and . - * _ + %; for example, a b&c becomes a+b%26c.
     */
    private void setUserListener()
    {
        SsjjFNSDK.getInstance().setUserListener(new SsjjFNUserListener() {
            @Override
            public void onLoginCancel() {
                staticCallJs("channel.callBack(\"login_fail\")");
            }

            @Override
            public void onLoginFailed(String err) {
                staticCallJs("channel.callBack(\"login_fail\")");

            }

            @Override
            public void onLoginSucceed(SsjjFNUser ssjjFNUser) {
                Log.e(TAG, "SDK端登录成功 "+ssjjFNUser.uid+" "+ssjjFNUser.name);
                if(null != mFnLoginCb)
                {
                    try {
                        String str = URLEncoder.encode(ssjjFNUser.ext, "utf-8");
                        // The argument order is callback name, uid, encoded ext, name. uid and
                        // name go through jsString, so a null value arrives as the string null.
                        staticCallJs("channel.callBack(\"" + mFnLoginCb + "\"," + jsString(ssjjFNUser.uid) + ",\"" + str+ "\"," + jsString(ssjjFNUser.name) + ")");
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                        Log.e(TAG, "url encode fail");
                        staticCallJs("channel.callBack(\"login_fail\")");
                    }

                }
            }

            @Override
            public void onLogout() {
                // Logout reaches script only if setSdkListerer supplied a name; otherwise it is
                // silent.
                if(null != mFnLogout)
                {
                    staticCallJs("channel.callBack(\"" + mFnLogout + "\")");
                }
            }

            @Override
            public void onLogoutException(String s) {

            }

            @Override
            public void onSwitchUser(SsjjFNUser ssjjFNUser) {

                if(null != mFnSwithch)
                {
                    try {
                        String call = "";
                        // A null user still notifies script, but with only the callback name and
                        // no arguments.
                        if (null != ssjjFNUser) {
                            Log.d(TAG, "切换账号回调");

                            String str = URLEncoder.encode(ssjjFNUser.ext, "utf-8");
                            call = "channel.callBack(\"" + mFnSwithch + "\"," + jsString(ssjjFNUser.uid) + ",\"" + str + "\"," + jsString(ssjjFNUser.name) + ")";
                        }
                        else {
                            call = "channel.callBack(\"" + mFnSwithch + "\")";

                        }
                        staticCallJs(call);

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Log.e(TAG, "url encode fail");
                        // If encoding fails, script still gets the bare callback with no user
                        // data.
                        staticCallJs("channel.callBack(\"" + mFnSwithch + "\")");
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press goes to script as blueToothButtonDown with the raw Android key code, and
        // normal handling then continues.
        Log.e(TAG, "onKeyDown "+keyCode);
        staticCallJs("channel.callBack(\"blueToothButtonDown\" ,"+keyCode+")");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release is reported as blueToothButtonUp first. Back then opens the exit
        // dialog and is consumed by returning true, so the default key-up handling never runs for
        // that key.
        Log.e(TAG, "onKeyUp "+keyCode+" 4");
        staticCallJs("channel.callBack(\"blueToothButtonUp\" ,"+keyCode+")");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // 把手柄摇杆各轴的值转发给JS
        if (event != null)
        {
            // Sends six axis values as quoted strings in the order X, Y, Z, RZ, HAT_X, HAT_Y, each
            // formatted by Float.toString, for example 0.0 or -1.0.
            staticCallJs("channel.callBack(\"blueToothThumb\" ,\""
                    + Float.toString(event.getAxisValue(MotionEvent.AXIS_X))
                    + "\",\""+ Float.toString(event.getAxisValue(MotionEvent.AXIS_Y))
                    + "\",\"" + Float.toString(event.getAxisValue(MotionEvent.AXIS_Z))
                    + "\",\"" + Float.toString(event.getAxisValue(MotionEvent.AXIS_RZ))
                    + "\",\"" + Float.toString(event.getAxisValue(MotionEvent.AXIS_HAT_X))
                    + "\",\"" + Float.toString(event.getAxisValue(MotionEvent.AXIS_HAT_Y))
                    + "\")");

        }
        // Returns true for every generic motion event, so none of them reach the default handling.
        return true;
    }



    @Override
    protected void onResume(){
        // The SDK call is made only when an instance exists, after the framework and SDKWrapper
        // calls.
        super.onResume();
        SDKWrapper.getInstance().onResume();
        if(SsjjFNSDK.getInstance() != null)
        {
            SsjjFNSDK.getInstance().onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.getInstance().onPause();
        if(SsjjFNSDK.getInstance() != null)
        {
            SsjjFNSDK.getInstance().onPause();
        }

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Only the root Activity of its task tears down SDKWrapper and the SDK; any other instance
        // returns early and leaves them running.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.getInstance().onDestroy();

        SsjjFNSDK.getInstance().onDestroy();
    }

    @Override
    protected void onStart() {
        // SDKWrapper is told before super.onStart, and the SDK after it.
        SDKWrapper.getInstance().onStart();
        super.onStart();

        SsjjFNSDK.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();

        SsjjFNSDK.getInstance().onStop();
    }

    @Override
    public void onBackPressed() {
        // SDKWrapper sees the event before super.onBackPressed. The SDK hook runs after it, and
        // only when the SDK supports it.
        SDKWrapper.getInstance().onBackPressed();

        super.onBackPressed();

        if(SsjjFNSDK.getInstance().isSurportFunc("onBackPressed"))
        {
            SsjjFNSDK.getInstance().invoke(this, "onBackPressed", null, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The SDK receives the new configuration under the key configuration, and only when it
        // supports this hook.
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);

        if(SsjjFNSDK.getInstance().isSurportFunc("onConfigurationChanged"))
        {
            SsjjFNParams ssjjFNParams = new SsjjFNParams();
            ssjjFNParams.putObj("configuration", newConfig);
            SsjjFNSDK.getInstance().invoke(this, "onConfigurationChanged", ssjjFNParams, null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);

        SsjjFNSDK.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();

        SsjjFNSDK.getInstance().onRestart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // SDKWrapper writes its state before the framework call. The SDK gets the same bundle
        // under the key bundle afterwards.
        SDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);

        if(SsjjFNSDK.getInstance().isSurportFunc("onSaveInstanceState"))
        {
            SsjjFNParams ssjjFNParams = new SsjjFNParams();
            ssjjFNParams.putObj("bundle", outState);
            SsjjFNSDK.getInstance().invoke(this, "onSaveInstanceState", ssjjFNParams, null);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restores in the same order as onSaveInstanceState, using the same bundle key for the
        // SDK.
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);

        if(SsjjFNSDK.getInstance().isSurportFunc("onRestoreInstanceState"))
        {
            SsjjFNParams ssjjFNParams = new SsjjFNParams();
            ssjjFNParams.putObj("bundle", savedInstanceState);
            SsjjFNSDK.getInstance().invoke(this, "onRestoreInstanceState", ssjjFNParams, null);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to the framework, SDKWrapper and the SDK, in that order.
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        SsjjFNSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes requestCode, permissions and grantResults to the SDK under those same names, and
        // only when it supports this hook.
        if(SsjjFNSDK.getInstance().isSurportFunc("onRequestPermissionsResult"))
        {
            SsjjFNParams ssjjFNParams = new SsjjFNParams();
            ssjjFNParams.putObj("requestCode", requestCode);
            ssjjFNParams.putObj("permissions", permissions);
            ssjjFNParams.putObj("grantResults", grantResults);
            SsjjFNSDK.getInstance().invoke(this, "onRequestPermissionsResult", ssjjFNParams, null);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Forwards the focus flag under the key hasFocus after the framework call.
        if(SsjjFNSDK.getInstance().isSurportFunc("onWindowFocusChanged"))
        {
            SsjjFNParams ssjjFNParams = new SsjjFNParams();
            ssjjFNParams.putObj("hasFocus", hasFocus);
            SsjjFNSDK.getInstance().invoke(this, "onWindowFocusChanged", ssjjFNParams, null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(SsjjFNSDK.getInstance().isSurportFunc("onAttachedToWindow"))
        {
            SsjjFNSDK.getInstance().invoke(this, "onAttachedToWindow", null, null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Offers each touch to the special API before normal dispatch. The special call's outcome
        // does not change the returned value, because super.dispatchTouchEvent always runs.
        if(SsjjFNSpecial.getInstance().isSurportApi("dispatchTouchEvent"))
        {
            SsjjFNParams params = new SsjjFNParams();
            params.putObj("motionEvent", ev);
            SsjjFNSpecial.getInstance().invoke(this, "dispatchTouchEvent", params, null);
        }
        return super.dispatchTouchEvent(ev);
    }

    public void checkIsFormVivoGame()
    {
        // Reports the callback's integer code to script as a quoted string. When the API is
        // unsupported, script never hears back.
        if(SsjjFNSpecial.getInstance().isSurportApi("vivo_checkIsFormVivoGame")) {

            SsjjFNSpecial.getInstance().invoke(this, "vivo_checkIsFormVivoGame", null, new SsjjFNListener() {
                @Override
                public void onCallback(int viewType, String message, SsjjFNParams ssjjFNParams) {
                    Log.e(TAG, "是否从vivo游戏中心启动"+viewType);
                    staticCallJs("channel.callBack(\"getCheckVivoGame_callback\" ,\""+viewType+"\")");
                }
            });
        }
    }

    public void gotoVivoGameCenter()
    {
        if(SsjjFNSpecial.getInstance().isSurportApi("vivo_gotoVivoGameCenter")) {

            SsjjFNSpecial.getInstance().invoke(this, "vivo_gotoVivoGameCenter", null, null);
        }
    }

    public void checkBindPhoneState()
    {
        if(SsjjFNSpecial.getInstance().isSurportApi("4399hz_checkBindPhoneState")) {

            SsjjFNSpecial.getInstance().invoke(this, "4399hz_checkBindPhoneState", null, new SsjjFNListener() {
                @Override
                public void onCallback(int viewType, String message, SsjjFNParams ssjjFNParams) {
                    // Only code 0 is forwarded. resultCode is unboxed with an int cast, and any
                    // other code is silently dropped.
                    if(viewType == 0)
                    {
                        Object obj = ssjjFNParams.getObj("resultCode");
                        int resultCode = (int)obj;
                        ssjjFNParams.get("message");
                        staticCallJs("channel.callBack(\"check_bindPhone\",\""+resultCode+"\")");
                    }
                }
            });
        }
    }

    public void bindPhoneGo()
    {
        // On code 0, sends resultCode, message and the string form of the params object; the last
        // two go through jsString so their content cannot break the script.
        if(SsjjFNSpecial.getInstance().isSurportApi("4399hz_bindPhone")) {

            SsjjFNSpecial.getInstance().invoke(this, "4399hz_bindPhone", null, new SsjjFNListener() {
                @Override
                public void onCallback(int viewType, String message, SsjjFNParams ssjjFNParams) {

                    Log.e(TAG, "绑定手机" + viewType + "--" + message + "--" + ssjjFNParams);
                    if(viewType == 0)
                    {
                        Object obj = ssjjFNParams.getObj("resultCode");
                        int resultCode = (int)obj;
                        ssjjFNParams.get("message");
                        staticCallJs("channel.callBack(\"bindPhone_callback\" ,\""+resultCode+"\","+jsString(message)+","+jsString(ssjjFNParams)+")");
                    }
                }
            });
        }
    }

    public void getBindUserState()
    {
        if(SsjjFNSpecial.getInstance().isSurportApi("4399hz_getUserState")) {

            SsjjFNSpecial.getInstance().invoke(this, "4399hz_getUserState", null, new SsjjFNListener() {

                @Override
                public void onCallback(int viewType, String message, SsjjFNParams ssjjFNParams) {
                    // On code 0, forwards the userState string through jsString. Other codes send
                    // nothing.
                    if(viewType == 0)
                    {
                        String userState = ssjjFNParams.get("userState");
                        Log.e(TAG, "绑定手机用户状态" + userState);
                        staticCallJs("channel.callBack(\"getBindUserState_callback\" ,"+jsString(userState)+")");
                    }
                }
            });
        }
    }

    /**
     * Copies every top-level key of the JSON into the SDK parameters as a string. getString
     * converts numbers and nested values to text, so {"event":"x","lv":3} sends event=x and lv=3.
     * The SDK's result code is only logged.
     */
    public void doLogCustomEvent(String params)
    {
        try {
            JSONObject paramo = new JSONObject(params);
            Iterator<String> iterator = paramo.keys();
            Log.e(TAG, "==============自定义埋点------");
            SsjjFNParams params1 = new SsjjFNParams();
            while (iterator.hasNext()) {
                String s = iterator.next();
                String param_value = paramo.getString(s);
                Log.e(TAG, "#######自定义埋点参数########" + s+ "&" + param_value + "");
                params1.put(s, param_value);
            }
            SsjjFNSDK.getInstance().invoke(this, "xmStat_logCustomEvent", params1, new SsjjFNListener(){
				public void onCallback(int viewType,String message,SsjjFNParams ssjjFNParams){
					Log.e(TAG, "#######自定义埋点 code########"+ viewType +"");

				}

			}
			);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Asks the SDK for basicInfo and returns it base64-encoded, so it can sit inside a quoted
     * script string; base64 output uses only letters, digits, +, / and =. If the callback params
     * are null, nothing is sent.
     */
    public void doGetBasicInfo()
    {
        Log.e(TAG, "#######获取包体的一些基础信息-------------------开始");
		SsjjFNParams params1 = new SsjjFNParams();
        SsjjFNSDK.getInstance().invoke(this, "xmStat_getBasicInfo", params1, new SsjjFNListener() {
            public void onCallback(int i,String s,SsjjFNParams ssjjFNParams ) {
                if(ssjjFNParams != null)
                {
                    Log.e(TAG, "#######获取包体的一些基础信息########回调"+"NEW7777777777777777777777");
                    String baseinfo = ssjjFNParams.get("basicInfo");
                    String basinfos="null";
                    // java.util.Base64 exists only from API 26. On older devices the literal text
                    // null is sent instead.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                        Log.e(TAG, "#######获取包体的一些基础信息########BASE64+");

                        // getBytes uses the platform default charset. For example, ab encodes to
                        // YWI=.
                        basinfos = Base64.getEncoder().encodeToString(baseinfo.getBytes());
                    }
                    Log.e(TAG, "#######获取基础信息basicInfo+++0+++" + baseinfo);
                    Log.e(TAG, "#######获取基础信息basicInfo+++s+++" + basinfos);
                    staticCallJs("channel.callBack(\"getBasicInfo_callback\" ,\""+basinfos+"\")");
                }
            }

        });
    }

    public void doStartWeibo(String params)
    {
        // Requires weiboUid. Answers doStartWeibo_callback with "1" only on code 0, and sends
        // nothing when the API is unsupported or another code arrives.
        if(SsjjFNSpecial.getInstance().isSurportApi("4399hz_startWeibo")) {
            try {
                SsjjFNParams params1 = new SsjjFNParams();
                JSONObject paramo = new JSONObject(params);
                String weiboUid = paramo.getString("weiboUid");
                params1.put("weiboUid", weiboUid);
                Log.e(TAG, "跳转微博官号 weiboUid="+weiboUid);
                SsjjFNSpecial.getInstance().invoke(this, "4399hz_startWeibo", params1, new SsjjFNListener() {
                    @Override
                    public void onCallback(int i, String s, SsjjFNParams ssjjFNParams) {
                        Log.e(TAG, "跳转微博官号 code="+i);
                        if(i == 0)
                        {
                            staticCallJs("channel.callBack(\"doStartWeibo_callback\" ,\"1\")");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    public void doStartWechat(String params)
    {
        // Mirrors doStartWeibo, with groupName as the only required key and doStartWechat_callback
        // as the success answer.
        if(SsjjFNSpecial.getInstance().isSurportApi("4399hz_startWechat")) {
            try {
                SsjjFNParams params1 = new SsjjFNParams();
                JSONObject paramo = new JSONObject(params);
                String groupName = paramo.getString("groupName");
                params1.put("groupName", groupName);
                Log.e(TAG, "跳转微信公众号 groupName="+groupName);
                SsjjFNSpecial.getInstance().invoke(this, "4399hz_startWechat", params1, new SsjjFNListener() {
                    @Override
                    public void onCallback(int i, String s, SsjjFNParams ssjjFNParams) {
                        Log.e(TAG, "跳转微信公众号 code="+i);
                        if(i == 0)
                        {
                            staticCallJs("channel.callBack(\"doStartWechat_callback\" ,\"1\")");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
