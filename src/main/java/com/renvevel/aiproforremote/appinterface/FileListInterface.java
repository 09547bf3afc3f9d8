package com.renvevel.aiproforremote.appinterface;

import java.util.List;

/** FileListView hands a function-bar button and the selected grid positions to its owner. */
public interface FileListInterface {
    void clickFunctionBarItem(int btnIndex, List<Integer> selectedPositions);
}
