package com.didi.beatles.model.event;

/**
 * EventBus 事件：乘客、车主身份切换
 */
public class BtsChangeRoleEvent {
}
