package com.didi.beatles.model.event;

/**
 * EventBus 事件：车主抢单成功
 */
public class BtsStriveOrderEvent {
}
