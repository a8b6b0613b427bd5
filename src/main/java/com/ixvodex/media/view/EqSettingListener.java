/*
 * Lets EqTabSetting report a tap on its preset name to its owner.
 */
package com.ixvodex.media.view;

public interface EqSettingListener {
    void onClickSelectEq();
}
