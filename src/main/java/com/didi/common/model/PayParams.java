/*
 * Holds the server reply for starting a payment. It has top-level signing fields (partner id,
 * nonce, prepay id, timestamp, app key, package, sign), optional share, red packet, love and
 * enterprise blocks, and one channel-specific SDK payload. parse always builds mInfo from the
 * whole reply. The nested models are created only when their JSON block is present and otherwise
 * stay null. The pay_param block picks a channel by channel_id and fills wxParams, zfbParams or
 * qqParams.
 */
package com.didi.common.model;

import com.didi.taxi.model.TaxiLove;
import com.didi.taxi.model.TaxiPayInfo;
import com.didi.taxi.model.TaxiPayShare;
import com.didi.taxi.model.TaxiRedRecordInfo;

import org.json.JSONObject;

/**
 * 支付参数 返回实体类
 */
public class PayParams extends BaseObject {

    public String partnerId;
    public String nonceStr;
    public String prepayId;
    public String appkey;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public TaxiPayInfo mInfo;
    public TaxiPayShare share;
    public TaxiRedRecordInfo mRedInfo;
    public TaxiLove mLove;
    /**
     * 企业支付相关信息
     */
    public int enterpriseStatus;
    public String enterpriseDesc;
    public int reimburseStatus;

    public WXParams wxParams;
    public QQParams qqParams;
    public String zfbParams;

    /**
     * Set from pay_param.channel_id only when pay_param holds an sdk_param key; otherwise it keeps
     * its old value, 0 on a fresh object.
     */
    public int channelId;


    @Override
    public void parse(JSONObject jsonObject) {

        this.partnerId = jsonObject.optString("partnerid");
        this.nonceStr = jsonObject.optString("noncestr");
        this.prepayId = jsonObject.optString("prepayid");

        this.timeStamp = jsonObject.optString("timestamp");
        this.appkey = jsonObject.optString("appkey");
        // The package is stored with a Sign= prefix: "abc" becomes "Sign=abc", and a missing
        // package leaves just "Sign=".
        this.packageValue = "Sign=" + jsonObject.optString("package");
        this.sign = jsonObject.optString("sign");

        // share, hongbaoinfo and share_love are optional. Each model is created only when its key
        // holds a JSON object, so an absent block leaves the field null.
        if (jsonObject.optJSONObject("share") != null) {
            this.share = new TaxiPayShare();
            share.parse(jsonObject.optJSONObject("share"));
        }

        JSONObject hon = jsonObject.optJSONObject("hongbaoinfo");
        if (hon != null) {
            this.mRedInfo = new TaxiRedRecordInfo();
            mRedInfo.parse(hon);
        }

        JSONObject love = jsonObject.optJSONObject("share_love");
        if (love != null) {
            this.mLove = new TaxiLove();
            mLove.parse(love);
        }

        // Without enterprise_info the three enterprise fields keep their previous values: 0, null
        // and 0 on a fresh object.
        JSONObject job = jsonObject.optJSONObject("enterprise_info");
        if (job != null) {
            this.enterpriseStatus = job.optInt("status");
            this.enterpriseDesc = job.optString("description");
            this.reimburseStatus = job.optInt("reimburse_status");
        }
        // TaxiPayInfo reads from the whole reply, not from a sub-object. It is built before the
        // early return below, so mInfo is set even when the channel payload is unusable.
        mInfo = new TaxiPayInfo();
        mInfo.parse(jsonObject);


        JSONObject payParam = jsonObject.optJSONObject("pay_param");
        if (payParam != null) {
            // channelId is set before sdk_param is checked. An sdk_param that is not a JSON object
            // ends parsing with channelId filled but no channel field built.
            if (payParam.has("sdk_param")) {
                channelId = payParam.optInt("channel_id");
                JSONObject obj = payParam.optJSONObject("sdk_param");
                if (obj == null) {
                    return;
                }
                // Channel ids are commented as WeChat 127, Alipay 128 and QQ wallet 132. Any other
                // id leaves wxParams, zfbParams and qqParams untouched.
                switch (channelId) {
                    case 127://微信
                        wxParams = new WXParams();
                        wxParams.parse(obj);
                        break;
                    case 128://支付宝
                        // For this channel the payload is kept as the single pay_string text
                        // rather than as a parsed object.
                        zfbParams = obj.optString("pay_string");
                        break;
                    case 132://qq钱包
                        qqParams = new QQParams();
                        qqParams.parse(obj);
                        break;
                }
            }
        }
    }

    @Override
    public String toString() {
        // Lists only the top-level and nested model fields; the enterprise and channel fields are
        // not included.
        return "PayParams [partnerId=" + partnerId + ", nonceStr=" + nonceStr
                + ", prepayId=" + prepayId + ", appkey=" + appkey
                + ", timeStamp=" + timeStamp + ", packageValue=" + packageValue
                + ", sign=" + sign + ", mInfo=" + mInfo + ", share=" + share
                + ", mRedInfo=" + mRedInfo + ", mLove=" + mLove + "]";
    }

    /**
     * Channel payload for id 127. Unlike the outer packageValue, this one keeps the raw package
     * text with no Sign= prefix, and it also reads appid.
     */
    public static class WXParams extends BaseObject {
        public String timeStamp;
        public String sign;
        public String partnerId;
        public String nonceStr;
        public String prepayId;
        public String packageValue;
        public String appkey;
        public String appId;
        @Override
        protected void parse(JSONObject jsonObject) {
            super.parse(jsonObject);
            timeStamp = jsonObject.optString("timestamp");
            sign = jsonObject.optString("sign");
            partnerId = jsonObject.optString("partnerid");
            nonceStr = jsonObject.optString("noncestr");
            prepayId = jsonObject.optString("prepayid");
            packageValue =  jsonObject.optString("package");
            appkey = jsonObject.optString("appkey");
            appId = jsonObject.optString("appid");
        }
    }

    /**
     * Channel payload for id 132. sign is read from the key sig, and appid from appId with a
     * capital I.
     */
    public static class QQParams extends BaseObject {

        public String sign;
        public String bargainorId;
        public String tokenId;
        public String nonce;
        public String appid;

        @Override
        protected void parse(JSONObject jsonObject) {
            super.parse(jsonObject);
            sign = jsonObject.optString("sig");
            bargainorId = jsonObject.optString("bargainorId");
            tokenId = jsonObject.optString("tokenId");
            nonce = jsonObject.optString("nonce");
            appid = jsonObject.optString("appId");
        }

        @Override
        public String toString() {
            return "QQParams{" +
                    "sign='" + sign + '\'' +
                    ", bargainorId='" + bargainorId + '\'' +
                    ", tokenId='" + tokenId + '\'' +
                    ", nonce='" + nonce + '\'' +
                    ", appid='" + appid + '\'' +
                    '}';
        }
    }


}
