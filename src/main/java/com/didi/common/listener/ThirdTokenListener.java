/*
 * Callback pair that reports either a fetched third-party token or a failure.
 */
package com.didi.common.listener;

/**
 * 取第三方 token 的结果
 */
public interface ThirdTokenListener {

    void getNewThirdTokenSuccess(String newThirdToken);

    void getNewThirdTokenFail();
}
