package com.didi.beatles.model.event;

/**
 * EventBus 事件：车主接单设置已修改
 */
public class BtsRouteSettingEvent {
}
