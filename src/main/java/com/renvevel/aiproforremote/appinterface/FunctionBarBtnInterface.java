/*
 * Callbacks from FunctionBar: a button tapped by its index, and the bar hiding.
 */
package com.renvevel.aiproforremote.appinterface;

/** Buttons of FunctionBar. */
public interface FunctionBarBtnInterface {
    void onClickBtn(int btnIndex);

    void barHide();
}
