/*
 * Callback for a changed remark, with its old and new text.
 */
package com.didi.frame.remark;

/**
 * 备注变化监听
 */
public interface RemarkListener {
    void onRemarkChange(String oldRemark, String newRemark);
}
