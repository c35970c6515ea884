/*
 * Single-method callback a listener implements to hear about layout changes.
 */
package com.fendavel.tools.utils.notch;

public interface IEventListener
{
    void OnLayoutChange();
}
