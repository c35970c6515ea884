package com.torsatro.qcfx.sdk.action;

/**
 * A step run once the init data has arrived (the agreement dialog).
 */
public interface PrivacyAction {
    /**
     * Takes and returns nothing, so the step must reach SDK state on its own.
     */
    void execute();
}
