/*
 * Stand-in for the WeChat SDK request that opens an official account's web page
 * (com.tencent.mm.sdk.modelbiz.JumpToBizWebview).
 */
package com.tencent.mm.sdk.modelbiz;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class JumpToBizWebview {

    public static class Req extends BaseReq {

        public String toUserName;

        public int webType;

        public String extMsg;

        @Override
        public int getType() {
            return 8;
        }
    }
}
