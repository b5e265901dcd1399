// Stand-in for one device vendor's advertising-id service, which is part of a device and not had
// here. It gives this machine one id for the run; a test may take the service away (present).
package com.heytap.openid.sdk;

import android.content.Context;

import java.util.UUID;

public class OpenIDSDK {
    public static boolean present = true;
    private static final String OAID = UUID.randomUUID().toString();

    public OpenIDSDK() {
        if (!present) {
            throw new IllegalStateException("no id service on this device");
        }
    }

    public boolean isSupported(Context context) {
        return true;
    }

    public String getOAID(Context context) {
        return OAID;
    }
}
