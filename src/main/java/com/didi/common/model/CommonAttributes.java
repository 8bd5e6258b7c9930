/*
 * Holds the attributes every business's order shares; it adds no parse step, so callers assign the
 * public fields directly.
 */
package com.didi.common.model;

import com.didi.common.util.TextUtil;
import com.didi.frame.business.Business;
import com.didi.frame.business.InputType;
import com.didi.frame.business.OrderType;

import java.io.File;

/**
 * 各业务订单共有的属性
 */
public class CommonAttributes extends BaseObject {

    private static final long serialVersionUID = 1L;

    public Business business;

    /** 实时单还是预约单 */
    public OrderType orderType = OrderType.Realtime;

    /** 文本还是语音叫车 */
    public InputType inputType = InputType.Text;

    /** 订单状态 */
    public int status;

    /** 城市名和城市 id */
    public String city = "";

    public String area = "";

    /** 预约出发时间（预约时间串） */
    public String departureTime = "";

    /** 出发时间（毫秒） */
    public long transportTime;

    /** 订单来源 */
    public String source = "didi";

    /**
     * An empty voiceFilePath means no recording; getVoiceFile relies on that.
     */
    public String voiceFilePath = "";

    public float voiceTime;

    /** 自动发单：1 是 */
    public int autoSend;

    /** 下单页是否是网页：1 是 */
    public int is_html;

    /** 接送机的航班/车次号和类型 */
    public String traffic_num = "";

    /**
     * traffic_type pairs with traffic_num and stays 0 until assigned.
     */
    public int traffic_type;

    /** 等待应答的倒计时 */
    public int countDown;

    public int countDownTime;

    public String countDownMsg = "";

    public int cancelCountdownReq;

    public int changeTime;

    /** 司机已到达 */
    public boolean isArrived;

    /**
     * 语音文件，没有路径时为 null
     */
    public File getVoiceFile() {
        // Returns null for an empty path and otherwise a File for it, without checking that the
        // file exists.
        if (TextUtil.isEmpty(voiceFilePath)) {
            return null;
        }
        return new File(voiceFilePath);
    }
}
