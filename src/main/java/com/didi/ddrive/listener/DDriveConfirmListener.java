/*
 * Callback for the confirm page's send-order button, given the clicked view.
 */
package com.didi.ddrive.listener;

import android.view.View;

/**
 * 确认页的发单按钮
 */
public interface DDriveConfirmListener {
    void onDDriveConfirmClicked(View view);
}
