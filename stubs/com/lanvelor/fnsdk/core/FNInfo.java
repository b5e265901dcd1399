// Stand-in for the channel SDK (sign-in, billing, sharing and platform services), which cannot be
// had here: called members only. Device values come from the
// platform; the channel from the project's FNConfig4399Hezi.
package com.lanvelor.fnsdk.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.lanvelor.fnsdk.platform.FNConfig4399Hezi;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FNInfo {
    private static final Map<String, String> values = new HashMap<>();

    public static String getFNChannel() {
        return FNConfig4399Hezi.fn_platformId;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getDeviceId(Context context) {
        String raw = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (raw == null) {
            raw = context.getSharedPreferences("fnsdk", Context.MODE_PRIVATE).getString("deviceId", null);
            if (raw == null) {
                raw = UUID.randomUUID().toString();
                context.getSharedPreferences("fnsdk", Context.MODE_PRIVATE).edit().putString("deviceId", raw).commit();
            }
        }
        values.put("deviceIdRaw", raw);
        return FNConfig4399Hezi.fn_platformId + "_" + raw;
    }

    public static String getValue(String key) {
        return values.get(key);
    }
}
