package com.didi.beatles.model.event;

/**
 * EventBus 事件：车主路线已增删改
 */
public class BtsRouteEvent {
}
