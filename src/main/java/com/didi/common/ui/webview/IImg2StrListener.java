/*
 * Callback that receives the Base64 text of the image chosen through ImageHelper.
 */
package com.didi.common.ui.webview;

/**
 * 图片转成字符串（Base64）后的回调
 */
public interface IImg2StrListener {
    void onResult(String result);
}
