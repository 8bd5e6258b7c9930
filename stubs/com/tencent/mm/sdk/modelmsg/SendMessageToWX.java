/*
 * Stand-in for the WeChat SDK share (com.tencent.mm.sdk.modelmsg.SendMessageToWX): the request's
 * scene 0 is a chat, 1 the moments; the answer tells whether the message went out.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendMessageToWX {

    public static class Req extends BaseReq {

        public int scene;

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("wxstub_req_scene", scene);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            scene = bundle.getInt("wxstub_req_scene");
        }
    }

    public static class Resp extends BaseResp {

        @Override
        public int getType() {
            return 2;
        }
    }
}
