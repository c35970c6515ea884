package com.fendavel.tools.core;

/**
 * Notch properties handed to OnNotchCallBack; nothing here fills or reads them yet.
 */
public class NotchProperty {
}
