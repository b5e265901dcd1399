// Stand-in for the channel SDK (sign-in, billing, sharing and platform services), which cannot be
// had here: called members only.
package com.lanvelor.fnsdk.core.share;

public interface FNShareListener {
    void onSucceed(FNShareItem item);

    void onFail(FNShareItem item, String err);

    void onCancel(FNShareItem item);
}
