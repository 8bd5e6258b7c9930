/*
 * Plain holder for one comment waiting to be resent: order id, rating level and text. TaskQueue
 * reads these three values when it submits the comment to the server.
 */
package com.didi.common.queue;

/**
 * 一条待补发的评价：订单 id、星级和评价内容
 */
public class Task {

    private String oid;

    private int levle;

    private String content;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public int getLevle() {
        return levle;
    }

    public void setLevle(int levle) {
        this.levle = levle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
