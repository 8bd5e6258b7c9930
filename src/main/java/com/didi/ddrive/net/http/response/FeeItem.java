/*
 * One labelled line of a bill, such as a base fare, with its amount and detail text.
 */
package com.didi.ddrive.net.http.response;

import java.io.Serializable;

/**
 * 费用项
 */
public class FeeItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String label;
    public String detail;
    public double money;
}
