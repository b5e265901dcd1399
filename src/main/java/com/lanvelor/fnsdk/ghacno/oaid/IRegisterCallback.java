/*
 * Callback that gets an id string or an exception; the no-argument overload is deprecated.
 */
package com.lanvelor.fnsdk.ghacno.oaid;

public interface IRegisterCallback {
    @Deprecated
    void onComplete();

    void onComplete(String id, Exception ex);
}
