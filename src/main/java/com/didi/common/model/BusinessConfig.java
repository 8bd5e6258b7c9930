/*
 * Holds no fields; only the reply's inherited success state is used.
 */
package com.didi.common.model;

/**
 * 业务配置的应答（只用到应答本身的成功与否）
 */
public class BusinessConfig extends BaseObject {

    private static final long serialVersionUID = 1L;
}
