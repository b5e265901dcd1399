// Stand-in for the channel SDK (sign-in, billing, sharing and platform services), which cannot be
// had here: called members only.
package com.lanvelor.fnsdk.core.listener;

public interface SsjjFNExitListener {
    void onCompleted();
}
