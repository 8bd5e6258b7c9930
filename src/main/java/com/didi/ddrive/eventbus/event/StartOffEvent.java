package com.didi.ddrive.eventbus.event;

/**
 * 司机开始代驾
 */
public class StartOffEvent {
}
