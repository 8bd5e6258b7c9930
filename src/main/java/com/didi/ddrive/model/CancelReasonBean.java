/*
 * ArrayList is Serializable, so the bean serializes when each Item does too.
 */
package com.didi.ddrive.model;

import com.didi.ddrive.net.http.response.Item;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 取消行程原因列表，随 Intent 传给取消行程页
 */
public class CancelReasonBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public ArrayList<Item> reasons;
}
