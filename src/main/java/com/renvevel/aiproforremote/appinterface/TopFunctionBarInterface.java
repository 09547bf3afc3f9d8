package com.renvevel.aiproforremote.appinterface;

/** Buttons of the title bar (TopFunctionBar). */
public interface TopFunctionBarInterface {
    void onClickBack();

    void onClickTextBtn();

    void onClickMore(boolean isChecked);

    void onClickFunctionBtn();
}
