package com.didi.ddrive.eventbus.event;

/**
 * 历史订单已查询完成
 */
public class OrderHistoryEvent {
}
