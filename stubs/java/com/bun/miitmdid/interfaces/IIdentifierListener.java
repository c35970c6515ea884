package com.bun.miitmdid.interfaces;

/** Stand-in for the MSA OAID SDK's listener, in its 1.0.x (OnSupport) and 2.x (onSupport) shapes. */
public interface IIdentifierListener {
    /**
     * Empty default bodies here; in the SDK these methods are abstract.
     */
    default void OnSupport(boolean isSupport, IdSupplier supplier) {
    }

    default void onSupport(IdSupplier supplier) {
    }
}
