package com.didi.frame.business;

/**
 * 下单输入方式: 语音(0)或文本(1), the index value is the "input" parameter of the order requests (a
 * history order's input 0 reads back as voice).
 */
public enum InputType {
    Text(1),
    Voice(0);

    private final int indexValue;

    private InputType(int indexValue) {
        this.indexValue = indexValue;
    }

    public int getIndexValue() {
        return indexValue;
    }
}
