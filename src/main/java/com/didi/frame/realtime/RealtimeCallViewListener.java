package com.didi.frame.realtime;

/**
 * 首页叫车视图的回调, implemented by the realtime pages
 */
public interface RealtimeCallViewListener {

    /**
     * 按住叫车后松手: RealTimeCallViewHelper tells the destination and the recording.
     */
    void onUp();

    /**
     * 点击文字叫车输入栏
     */
    void onTextEditClick();

    /**
     * 点击右侧预约按钮
     */
    void onRightBtnClick();

    /**
     * 点击话题栏的文字, with the id of the clicked view
     */
    void onTopicClick(int clickId);
}
