/*
 * Posted to comment; its pid field replaces the account pid in the form.
 */
package com.didi.ddrive.net.http.request;

/**
 * 提交评价
 */
public class CommentRequest {
    public long oid;
    public long pid;
    public int star;
    /**
     * 下划线分隔的评价标签
     */
    public String tagIds;
    public String content;
}
