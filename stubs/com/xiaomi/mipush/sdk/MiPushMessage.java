/*
 * Stand-in for the Xiaomi push message (com.xiaomi.mipush.sdk.MiPushMessage): a push that the
 * launch intent carries as an extra; its content is the payload. The push service is not rebuilt.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;

    public String getContent() {
        return content;
    }
}
