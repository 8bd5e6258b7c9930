/*
 * Carries a payment outcome: its message, the channel, the resulting order state and a dialog
 * icon, plus an optional callback that runs with a Context once the prompt is confirmed.
 */
package com.didi.ddrive.eventbus.event;

import android.content.Context;

import com.didi.common.ui.component.CommonDialog;
import com.didi.ddrive.model.OrderState;

/**
 * 支付结果
 */
public class KDPayResultEvent {
    public boolean success;
    public String msg;
    /**
     * 支付渠道：1 支付宝，2 微信
     */
    public int type;
    public OrderState state;
    public CommonDialog.IconType icon;
    /**
     * 提示框确认后执行的动作，为 null 时按 state 处理
     */
    public Action action;

    public interface Action {
        void run(Context context);
    }
}
