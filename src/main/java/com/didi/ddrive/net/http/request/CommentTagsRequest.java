package com.didi.ddrive.net.http.request;

/**
 * 查询评价标签
 */
public class CommentTagsRequest {
}
