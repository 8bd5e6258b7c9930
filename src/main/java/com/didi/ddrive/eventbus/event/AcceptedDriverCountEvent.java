/*
 * Carries the number of drivers who accepted, plus a toast text.
 */
package com.didi.ddrive.eventbus.event;

/**
 * 抢单式派单中已接单的司机数
 */
public class AcceptedDriverCountEvent {
    public int num;
    public String toast;
}
