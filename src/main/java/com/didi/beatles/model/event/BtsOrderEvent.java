package com.didi.beatles.model.event;

/**
 * EventBus 事件：订单有变化，订单列表与首页需要刷新
 */
public class BtsOrderEvent {
}
