/*
 * Carries whether the tag query succeeded and, on success, the tags returned.
 */
package com.didi.ddrive.eventbus.event;

import com.didi.ddrive.net.http.response.CommentTags;

/**
 * 评价标签查询结果
 */
public class CommentTagEvent {
    public boolean responseSuccess;
    public CommentTags commentTags;
}
