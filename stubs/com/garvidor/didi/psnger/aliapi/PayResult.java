package com.garvidor.didi.psnger.aliapi;

import android.text.TextUtils;

/**
 * Part of the Alipay payment helper stand-in (see ZhifubaoPayHelper).
 * 支付宝支付结果, 由形如 resultStatus={9000};memo={...};result={...} 的结果串解析.
 * resultStatus: 9000 成功, 8000 处理中, 4000 失败, 6001 用户取消.
 */
public class PayResult {

	public String resultStatus;

	public String result;

	public String memo;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result")) {
				result = getValue(resultParam, "result");
			} else if (resultParam.startsWith("memo")) {
				memo = getValue(resultParam, "memo");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		int end = content.lastIndexOf("}");
		if (start < 0 || end < start + prefix.length()) {
			return "";
		}
		return content.substring(start + prefix.length(), end);
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
