/*
 * Holds ride data handed over by an outside app, plus the callbacks that route it; no parse step
 * is added, so fields are assigned directly.
 */
package com.didi.common.model;

/**
 * 外部应用（如语音助手）带来的叫车数据
 */
public class ExternalData extends BaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * 数据来源
     */
    public enum Source {
        HUAWEI
    }

    /**
     * 外部叫车的分派结果
     */
    public interface ExternalListener {
        /** 语音叫车，直接确认 */
        void confirm();

        /** 回首页 */
        void goMainPage();

        /** 先登录 */
        void goLogin();

        /** 回家 */
        void goHome();

        /** 去公司 */
        void goCommpany();

        void error();

        void log();
    }

    /** 0 语音叫车，1 文本叫车，2 回家，3 去公司 */
    public int orderType;

    /** 来源，Source 的名字 */
    public String source;

    /** 语音文件路径和时长（秒） */
    public String voicePath;

    /**
     * voiceTime is an int, so fractions of a second are not kept.
     */
    public int voiceTime;

    /**
     * localLat and localLng are kept as strings, not numbers.
     */
    public String localLat;

    public String localLng;

    /** 当前城市支持语音叫车 */
    public boolean isSupprotVoice;

    @Override
    public String toString() {
        // isSupprotVoice is left out of the text.
        return "ExternalData [orderType=" + orderType + ", source=" + source + ", voicePath=" + voicePath
                + ", voiceTime=" + voiceTime + ", localLat=" + localLat + ", localLng=" + localLng + "]";
    }
}
