/*
 * Upload result that keeps the whole response JSON as text in msg and reads the uploaded image's
 * url.
 */
package com.didi.beatles.model;

import org.json.JSONObject;

/**
 * 图片上传结果，msg 原样交给网页
 */
public class BtsPicUpload extends BtsBaseObject {

    private static final long serialVersionUID = 5204797226599520043L;

    public String msg;

    /** 上传后图片的地址 */
    public String url;

    @Override
    protected void parse(JSONObject json) {
        super.parse(json);
        // Serializes the entire response, including errno and errmsg, not just a single message
        // field.
        msg = json.toString();
        url = json.optString("url");
    }
}
