package com.didi.frame.carpool;

/**
 * 拼车类型变化监听: 0 不拼车, 1 愿意拼车, 2 只拼车
 */
public interface CarPoolListener {
    void onCarPoolChanged(int curTripType);
}
