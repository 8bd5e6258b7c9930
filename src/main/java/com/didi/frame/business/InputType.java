package com.didi.frame.business;

/**
 * 下单输入方式: 文本(0)或语音(1), the index value is the "input" parameter of the order requests.
 */
public enum InputType {
    Text(0),
    Voice(1);

    private final int indexValue;

    private InputType(int indexValue) {
        this.indexValue = indexValue;
    }

    public int getIndexValue() {
        return indexValue;
    }
}
