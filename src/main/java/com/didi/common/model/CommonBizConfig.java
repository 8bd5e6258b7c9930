/*
 * Parses the menu and trip-page footbar settings for the extra features from nested JSON objects.
 * parse reads a top-level version, then the menu object with its food and game children, then the
 * footbar object with its taxi, food and game children. Each show-style flag is true only when its
 * value is exactly 1, and a missing object leaves its fields at their initial false, 0 or empty
 * values.
 */
package com.didi.common.model;

import org.json.JSONObject;

/**
 * 发现、美食、游戏等扩展业务在菜单和行程页底栏的配置
 */
public class CommonBizConfig extends BaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * version is read as given; nothing in this class compares it.
     */
    public String version = "";

    // 菜单中的“发现”
    public boolean isShowMenuBiz;
    public String menuBizTitle = "";
    public String menuBizUrl = "";

    public boolean isShowMenuBizFood;
    public String menuBizFoodIcon = "";
    public String menuBizFoodTitle = "";
    public String menuBizFoodUrl = "";

    public boolean isShowMenuBizGame;
    public String menuBizGameIcon = "";
    public String menuBizGameTitle = "";
    public String menuBizGameUrl = "";

    // 出租车行程页底栏
    public boolean isShowFootBarTaxi;
    public boolean isNewTaxiFind;
    public int footbarTaxiType;
    public String footbarTaxiUrl = "";
    public String footbarTaxiTip = "";
    public String footbarTaxiTipIcon = "";
    public int footbarTaxiTipType;

    // 专车行程页底栏
    public boolean isShowFootBarFood;
    public String footbarFoodIcon = "";
    public String footbarFoodTip = "";
    public String footbarFoodTitle = "";
    public String footbarFoodUrl = "";

    public boolean isShowFootBarGame;
    public String footbarGameIcon = "";
    public String footbarGameTip = "";
    public String footbarGameTitle = "";
    public String footbarGameUrl = "";

    @Override
    protected void parse(JSONObject json) {
        // parse never resets fields, so calling it again on the same object with a section missing
        // keeps the earlier values for that section.
        super.parse(json);
        version = json.optString("version");
        JSONObject menu = json.optJSONObject("menu");
        // The food and game menu entries are read only inside menu, so without menu they stay
        // hidden whatever other keys exist.
        if (menu != null) {
            isShowMenuBiz = menu.optInt("show") == 1;
            menuBizTitle = menu.optString("title");
            menuBizUrl = menu.optString("url");
            JSONObject food = menu.optJSONObject("food");
            if (food != null) {
                // Any show value other than 1, including a missing key, hides the food entry.
                isShowMenuBizFood = food.optInt("show") == 1;
                menuBizFoodIcon = food.optString("icon");
                menuBizFoodTitle = food.optString("title");
                menuBizFoodUrl = food.optString("url");
            }
            JSONObject game = menu.optJSONObject("game");
            if (game != null) {
                isShowMenuBizGame = game.optInt("show") == 1;
                menuBizGameIcon = game.optString("icon");
                menuBizGameTitle = game.optString("title");
                menuBizGameUrl = game.optString("url");
            }
        }
        JSONObject footbar = json.optJSONObject("footbar");
        // Footbar sections are independent: an absent taxi object leaves the taxi fields as they
        // were, while food and game still parse.
        if (footbar != null) {
            JSONObject taxi = footbar.optJSONObject("taxi");
            if (taxi != null) {
                isShowFootBarTaxi = taxi.optInt("show") == 1;
                // new_find and show are separate switches true only for 1; type and tip_type are
                // kept as raw ints.
                isNewTaxiFind = taxi.optInt("new_find") == 1;
                footbarTaxiType = taxi.optInt("type");
                footbarTaxiUrl = taxi.optString("url");
                footbarTaxiTip = taxi.optString("tip");
                footbarTaxiTipIcon = taxi.optString("tip_icon");
                footbarTaxiTipType = taxi.optInt("tip_type");
            }
            JSONObject food = footbar.optJSONObject("food");
            if (food != null) {
                isShowFootBarFood = food.optInt("show") == 1;
                footbarFoodIcon = food.optString("icon");
                footbarFoodTip = food.optString("tip");
                footbarFoodTitle = food.optString("title");
                footbarFoodUrl = food.optString("url");
            }
            JSONObject game = footbar.optJSONObject("game");
            if (game != null) {
                isShowFootBarGame = game.optInt("show") == 1;
                footbarGameIcon = game.optString("icon");
                footbarGameTip = game.optString("tip");
                footbarGameTitle = game.optString("title");
                footbarGameUrl = game.optString("url");
            }
        }
    }
}
