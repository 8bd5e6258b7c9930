/*
 * One cancel reason, with an id and its display text, that can be passed in serialized form.
 */
package com.didi.ddrive.net.http.response;

import java.io.Serializable;

/**
 * 取消行程原因
 */
public class Item implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    /**
     * 原因文字，可为 "标题|说明"
     */
    public String text;
}
