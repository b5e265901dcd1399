// Stand-in for the channel SDK (sign-in, billing, sharing and platform services), which cannot be
// had here: called members only.
package com.lanvelor.fnsdk.core.listener;

import com.lanvelor.fnsdk.core.entity.SsjjFNUser;

public interface SsjjFNUserListener {
    void onLoginCancel();

    void onLoginFailed(String err);

    void onLoginSucceed(SsjjFNUser user);

    void onLogout();

    void onLogoutException(String err);

    void onSwitchUser(SsjjFNUser user);
}
