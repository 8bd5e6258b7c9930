/*
 * Stand-in for the ShareSDK callback (cn.sharesdk.framework.PlatformActionListener): how an action
 * of a platform ended. Actions: 1 sign-in, 2 friend list, 9 share.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable error);

    void onCancel(Platform platform, int action);
}
