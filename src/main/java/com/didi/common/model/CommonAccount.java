/*
 * Holds no fields; only the inherited success state of the reply is used.
 */
package com.didi.common.model;

/**
 * 我的账户的应答（只用到应答本身的成功与否）
 */
public class CommonAccount extends BaseObject {

    private static final long serialVersionUID = 1L;
}
