/*
 * Enum of three constants with no fields or methods.
 */
package com.didi.frame.business;

/**
 * 实时叫车时滑动选择的目的地: 无(语音叫车)、家、公司
 */
public enum BreifDestination {
    None,
    Home,
    Company
}
