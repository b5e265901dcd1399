// Stand-in for the channel SDK (sign-in, billing, sharing and platform services), which cannot be
// had here: called members only. Sharing goes to the first
// supported platform; result is the outcome a test may set (success, fail or cancel).
package com.lanvelor.fnsdk.core.share;

import android.app.Activity;

import java.util.Arrays;
import java.util.List;

public class FNShare {
    private static final FNShare INSTANCE = new FNShare();

    public String result = "success";
    public FNShareItem lastItem;
    private boolean inited;

    public static FNShare getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        inited = true;
    }

    public List<String> getSurportList() {
        return Arrays.asList("wechat", "qq", "weibo");
    }

    public void share(Activity activity, List<String> platforms, FNShareItem item, FNShareListener listener) {
        lastItem = item;
        item.shareTo = platforms.isEmpty() ? null : platforms.get(0);
        if (!inited || item.shareTo == null) {
            listener.onFail(item, "share not ready");
        } else if ("cancel".equals(result)) {
            listener.onCancel(item);
        } else if ("fail".equals(result)) {
            listener.onFail(item, "share failed");
        } else {
            listener.onSucceed(item);
        }
    }
}
