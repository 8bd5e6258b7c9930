/*
 * Holds no fields; only the reply's inherited success state is used.
 */
package com.didi.common.model;

/**
 * 扩展业务（插件）配置的应答（只用到应答本身的成功与否）
 */
public class CommonBizPlugConfig extends BaseObject {

    private static final long serialVersionUID = 1L;
}
