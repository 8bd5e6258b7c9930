/*
 * Holds the user's profile parsed from a server JSON object and, when isAvailable() reports true,
 * stores that raw JSON through BtsSharedPrefsMgr so UserInfoHelper can rebuild it later. Age and
 * trade arrive as "id|text" strings. generateAge and generateTrade split them into the nested Age
 * and Trade types, which are Serializable and compare by id plus text so they can travel in
 * Intents and be matched against list items. Nicknames are cut to 10 characters both in parse and
 * in setNickname. Gender is kept as an int code with conversions to and from its display strings.
 */
package com.didi.common.ui.userinfo;

import android.text.TextUtils;

import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.beatles.utils.BtsParseUtil;
import com.didi.common.model.BaseObject;
import com.didi.common.util.LogUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo extends BaseObject {

    private String avatar;
    private String nickname;
    private String userNickname;
    private String phone;
    private int gender;
    private String sign;
    private Age age;
    private Trade trade;
    // 公司
    private String crop;
    // 职业
    private String employ;
    // 车型、车牌
    private String carInfo;
    /**
     * -1 marks an instance that was never parsed; parse overwrites it with optInt, which yields 0
     * when "level" is absent.
     */
    private int level = -1;
    private String levelName;
    private String levelUrl;
    private String walletUrl;
    private String levelIcon;
    private String authState;
    private String auth_desc;
    private String pid;

    /**
     * Returns src unchanged when it is null or at most 10 chars long, otherwise its first 10
     * UTF-16 chars; e.g. a 12-char nickname loses its last 2.
     */
    private String invert(String src) {
        String result = src;
        if (src != null && src.length() > 10) {
            result = src.substring(0, 10);
        }
        return result;
    }

    public Age generateAge(String ageStr) {
        Age result = null;
        // Without a "|" the result is null. "2|abc" gives id 2 and content "abc", while "2|"
        // splits to a single element because trailing empty strings are dropped, giving an Age
        // with default id 0 and content "".
        if (!TextUtils.isEmpty(ageStr) && ageStr.contains("|")) {
            String[] ages = ageStr.split("\\|");
            result = new Age();
            if (ages.length > 1) {
                result.id = BtsParseUtil.parseInt(ages[0]);
                result.ageContent = ages[1];
            }
        }
        return result;
    }

    public Trade generateTrade(String tradeStr) {
        Trade result = null;
        // Same rule as generateAge, but an input like "5|" yields a Trade whose tradeName stays
        // null, because Trade has no default name.
        if (!TextUtils.isEmpty(tradeStr) && tradeStr.contains("|")) {
            String[] trades = tradeStr.split("\\|");
            result = new Trade();
            if (trades.length > 1) {
                result.id = BtsParseUtil.parseInt(trades[0]);
                result.tradeName = trades[1];
            }
        }
        return result;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }


    public String getUserNickname() {
        return userNickname;
    }


    public String getPhone() {
        return phone;
    }

    public int getGender() {
        return gender;
    }

    public String getSign() {
        return sign;
    }

    public Age getAge() {
        return age;
    }

    public Trade getTrade() {
        return trade;
    }

    public String getCrop() {
        return crop;
    }

    public String getEmploy() {
        return employ;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelIcon() {
        return levelIcon;
    }

    public String getLevelUrl() {
        return levelUrl;
    }

    public String getWalletUrl() {
        return walletUrl;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getPid() {
        return pid;
    }

    /**
     * 0 means no gender set and gives ""; 1 gives "男"; every other code gives "女".
     */
    public String getGenderStr() {
        switch (gender) {
            case 0:
                return "";
            case 1:
                return "男";
            default:
                return "女";
        }
    }

    /**
     * Only "男" maps to 1; anything else, including null or "", maps to 2, so this never returns 0.
     */
    public int getGenderType(String genderStr) {
        if ("男".equals(genderStr)) {
            return 1;
        }
        return 2;
    }

    public String getAuthState() {
        return authState;
    }

    public String getAuth_desc() {
        return auth_desc;
    }

    public String getCarInfo() {
        return carInfo;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        // Applies the same 10-char cut as parse.
        this.nickname = invert(nickname);
    }

    public void setUserNickname(String userNickname) {
        this.userNickname = userNickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Uses the same mapping as getGenderType, so a null string stores 2.
     */
    public void setGenderStr(String genderStr) {
        if ("男".equals(genderStr)) {
            setGender(1);
        } else {
            setGender(2);
        }
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setAge(Age age) {
        this.age = age;
    }

    public void setTrade(Trade trade) {
        this.trade = trade;
    }

    public void setCrop(String crop) {
        this.crop = crop;
    }

    public void setEmploy(String employ) {
        this.employ = employ;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public void setLevelUrl(String levelUrl) {
        this.levelUrl = levelUrl;
    }

    public void setLevelIcon(String levelIcon) {
        this.levelIcon = levelIcon;
    }

    public void setWalletUrl(String walletUrl) {
        this.walletUrl = walletUrl;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setAuthState(String authState) {
        this.authState = authState;
    }

    public void setAuth_desc(String authDes) {
        auth_desc = authDes;
    }

    public void setCarInfo(String carInfo) {
        this.carInfo = carInfo;
    }

    private void save(JSONObject dataJson) {
        // Nothing is stored for null input or when isAvailable() is false, so an unusable response
        // leaves the earlier stored profile in place; any exception is only logged.
        if (dataJson == null || !isAvailable()) {
            return;
        }

        try {
            String infoStr = dataJson.toString();
            if (TextUtils.isEmpty(infoStr)) {
                return;
            }
            BtsSharedPrefsMgr.getInstance().setUserInfo(infoStr);
        } catch (Exception e) {
            LogUtil.e(e.toString());
        }
    }

    @Override
    public void parse(JSONObject dataJson) {
        super.parse(dataJson);
        // optString returns "" for missing keys, so string fields are "" rather than null after
        // parse.
        avatar = dataJson.optString("avatar");
        // Falls back to "head_url" when "avatar" is missing or empty.
        if (TextUtils.isEmpty(avatar)) {
            avatar = dataJson.optString("head_url");
        }
        // "nick" feeds nickname and "nickname" feeds userNickname, both cut to 10 chars.
        nickname = invert(dataJson.optString("nick"));
        userNickname = invert(dataJson.optString("nickname"));
        level = dataJson.optInt("level");
        levelName = dataJson.optString("levelName");
        levelIcon = dataJson.optString("levelIcon");
        pid = dataJson.optString("pid");
        levelUrl = dataJson.optString("userLevelURL");
        walletUrl = dataJson.optString("userWalletURL");
        phone = dataJson.optString("phone");
        gender = dataJson.optInt("gender");
        sign = dataJson.optString("sign");
        String ageStr = dataJson.optString("age");
        age = generateAge(ageStr);
        String tradeStr = dataJson.optString("trade");
        trade = generateTrade(tradeStr);
        // JSON key "corp" fills the field crop.
        crop = dataJson.optString("corp");
        employ = dataJson.optString("employ");
        authState = dataJson.optString("auth_state");
        auth_desc = dataJson.optString("auth_desc");
        carInfo = dataJson.optString("carinfo");
        // Runs last and stores the whole raw object, so the saved string keeps every key,
        // including ones not read here.
        save(dataJson);
    }

    public static class Age implements Serializable {

        public int id;
        /**
         * Defaults to "" so equals and hashCode can call methods on it for a default-built Age.
         */
        public String ageContent = "";

        public Age() {
        }

        public Age(int ageId, String content) {
            this.id = ageId;
            this.ageContent = content;
        }

        /**
         * Reads the same "list_id" and "name" keys as Trade.parse.
         */
        protected Age parse(JSONObject data) {
            id = data.optInt("list_id");
            ageContent = data.optString("name");
            return this;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o == null || !(o instanceof Age)) {
                return result;
            }
            Age oAge = (Age) o;
            // Equal only when both id and content match.
            if (oAge.id == this.id && this.ageContent.equals(oAge.ageContent)) {
                result = true;
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Consistent with equals, but every Age with id 0 hashes to 0.
            return this.id * this.ageContent.hashCode();
        }

        @Override
        public String toString() {
            return ageContent;
        }
    }

    public static class Trade implements Serializable {

        public int id;
        /**
         * Stays null on a default-built Trade; equals and hashCode handle that case.
         */
        public String tradeName;

        public Trade() {
        }

        public Trade(int tradeId, String content) {
            this.id = tradeId;
            this.tradeName = content;
        }

        protected Trade parse(JSONObject data) {
            id = data.optInt("list_id");
            tradeName = data.optString("name");
            return this;
        }

        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if (o == null || !(o instanceof Trade)) {
                return result;
            }

            Trade oTrade = (Trade) o;
            // TextUtils.equals treats two null names as equal, so default Trades with the same id
            // match.
            if (oTrade.id == this.id && TextUtils.equals(this.tradeName, oTrade.tradeName)) {
                result = true;
            }
            return result;
        }

        @Override
        public int hashCode() {
            // A null name hashes to 0, as does any id of 0.
            return this.id * (this.tradeName == null ? 0 : this.tradeName.hashCode());
        }

        @Override
        public String toString() {
            // This is the text ArrayAdapter shows for each row in SelectTradeFragment.
            return tradeName;
        }
    }
}
