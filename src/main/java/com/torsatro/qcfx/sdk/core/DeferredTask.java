/*
 * Reports the role info saved on SdkLogic, then clears it so it is not resent.
 */
package com.torsatro.qcfx.sdk.core;

public class DeferredTask implements Runnable {
    public final SdkLogic logic;

    @Override
    public void run() {
        logic.reportRoleInfo(logic.roleInfo);
        logic.roleInfo = null;
    }

    public DeferredTask(SdkLogic logic) {
        this.logic = logic;
    }
}
