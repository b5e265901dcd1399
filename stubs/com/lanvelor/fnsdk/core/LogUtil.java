// Stand-in for the channel SDK (sign-in, billing, sharing and platform services), which cannot be
// had here: called members only.
package com.lanvelor.fnsdk.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LogUtil {
    public static final List<String> lines = new ArrayList<>();

    public static void log(String msg) {
        lines.add(msg);
        Log.i("fnsdk", msg);
    }
}
