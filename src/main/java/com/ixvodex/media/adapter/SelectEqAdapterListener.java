/*
 * Receives the equalizer preset whose row was tapped.
 */
package com.ixvodex.media.adapter;

import com.ixvodex.media.setting.model.EqSetting;

public interface SelectEqAdapterListener {
    void onClick(EqSetting eqSetting);
}
