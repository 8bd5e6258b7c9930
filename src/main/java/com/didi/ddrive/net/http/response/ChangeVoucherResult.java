package com.didi.ddrive.net.http.response;

/**
 * 更换抵用券的结果
 */
public class ChangeVoucherResult {
}
