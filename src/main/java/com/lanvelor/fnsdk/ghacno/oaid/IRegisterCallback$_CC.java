/*
 * Default bodies for IRegisterCallback: the no-argument form forwards an empty id and null
 * exception.
 */
package com.lanvelor.fnsdk.ghacno.oaid;

public final class IRegisterCallback$_CC {
    @Deprecated
    public static void $default$onComplete(IRegisterCallback self) {
        self.onComplete("", null);
    }

    /**
     * This two-argument body does nothing, so the forwarded call has no effect.
     */
    public static void $default$onComplete(IRegisterCallback self, String id, Exception ex) {
    }
}
