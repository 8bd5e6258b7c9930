/*
 * Stand-in for the WeChat SDK share request (com.tencent.mm.sdk.modelmsg.SendMessageToWX): scene 0
 * is a chat, 1 the moments.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {

        public int scene;

        @Override
        public int getType() {
            return 2;
        }
    }
}
