/*
 * Stand-in for WeChat's open-platform server (api.weixin.qq.com, BtsUrls.WEIXIN_HOST: weixin/): the
 * sign-in code that the WeChat app hands the app for its user is issued here (Backend.weixinCode;
 * WeChat isn't installed, a test plays it), traded once for an access token and the user's open id,
 * and the token gives the user's nickname and sex. Answers in WeChat's fields (errcode on a refusal).
 */
package backend;

import java.util.HashMap;
import java.util.Map;

import backend.Backend.Params;

final class WeixinApi implements Backend.Api {

    /** A WeChat user: open id, nickname, sex (1 male, 2 female). */
    private static final class WxUser {
        final String openId, nickname;
        final int sex;

        WxUser(String openId, String nickname, int sex) {
            this.openId = openId;
            this.nickname = nickname;
            this.sex = sex;
        }
    }

    private final Store store;
    private final Map<String, WxUser> codes = new HashMap<String, WxUser>();
    private final Map<String, WxUser> tokens = new HashMap<String, WxUser>();

    WeixinApi(Store store) {
        this.store = store;
    }

    /** A new code for the WeChat user of the nickname, good for one trade. */
    synchronized String issueCode(String nickname, int sex) {
        String code = "code" + store.nextId();
        codes.put(code, new WxUser("openid" + store.nextId(), nickname, sex));
        return code;
    }

    @Override
    public synchronized String handle(String action, Params p) {
        switch (action) {
            case "sns/oauth2/access_token": {
                WxUser user = codes.remove(p.s("code"));
                if (user == null) {
                    return Json.write(Json.obj("errcode", 40029, "errmsg", "invalid code"));
                }
                String token = "token" + store.nextId();
                tokens.put(token, user);
                return Json.write(Json.obj("access_token", token, "expires_in", 7200, "openid", user.openId));
            }
            case "sns/userinfo": {
                WxUser user = tokens.get(p.s("access_token"));
                if (user == null || !user.openId.equals(p.s("openid"))) {
                    return Json.write(Json.obj("errcode", 40001, "errmsg", "invalid credential"));
                }
                return Json.write(Json.obj("openid", user.openId, "nickname", user.nickname, "sex", user.sex));
            }
            default:
                return null;
        }
    }
}
