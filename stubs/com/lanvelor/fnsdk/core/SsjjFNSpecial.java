// Stand-in for the channel SDK (sign-in, billing, sharing and platform services), which cannot be
// had here: called members only. Special APIs answer from
// the stand-in account's state (phone bound or not); code is the result code a test may set.
package com.lanvelor.fnsdk.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SsjjFNSpecial {
    private static final SsjjFNSpecial INSTANCE = new SsjjFNSpecial();

    public final Set<String> unsupported = new HashSet<>();
    public int code = 0;
    public boolean phoneBound = false;
    public boolean fromVivoGame = false;
    public final List<String> calls = new ArrayList<>();

    public static SsjjFNSpecial getInstance() {
        return INSTANCE;
    }

    public boolean isSurportApi(String api) {
        return !unsupported.contains(api);
    }

    public void invoke(Activity activity, String api, SsjjFNParams params, SsjjFNListener listener) {
        calls.add(api + (params == null ? "" : " " + params));
        SsjjFNParams answer = new SsjjFNParams();
        if ("4399hz_bindPhone".equals(api)) {
            phoneBound = code == 0;
        }
        answer.putObj("resultCode", phoneBound ? 1 : 0);
        answer.put("message", phoneBound ? "bound" : "unbound");
        answer.put("userState", phoneBound ? "bound" : "unbound");
        if (listener != null) {
            int result = "vivo_checkIsFormVivoGame".equals(api) ? (fromVivoGame ? 1 : 0) : code;
            listener.onCallback(result, answer.get("message"), answer);
        }
    }
}
