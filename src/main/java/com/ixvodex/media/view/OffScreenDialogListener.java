/*
 * OffScreenDialog calls onClickOk for its OK button and onClose for Close.
 */
package com.ixvodex.media.view;

public interface OffScreenDialogListener {
    void onClose();

    void onClickOk();
}
