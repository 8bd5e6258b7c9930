/*
 * Reads game-entry settings from a JSON object. version is always copied. The other fields are
 * filled only when "game" holds an object, so a missing or non-object entry leaves the defaults in
 * place, such as gameMenuShow 0 and isGame false.
 */
package com.didi.common.model;

import com.didi.common.util.LogUtil;

import org.json.JSONObject;

public class CommonGame extends BaseObject {

    public static final long serialVersionUID = 1L;

    public int gameMenuShow = 0;
    public int gameShow4FootBar;
    public String gameTitle;
    public String gameIconurl;
    public String gameh5_url;
    public String gameVersion;
    public String gameId;
	public int gameShowType;
	public int gameFootBarShowType;
	public String gameFootBarShowTips;
	public String gameMenuText;
	public boolean isGame = false;
    
    @Override
    protected void parse(JSONObject jsonObject) {
        
		this.gameVersion = jsonObject.optString("version");
		LogUtil.d("----commongameversion:" + this.gameVersion + " game:"
				+ jsonObject.has("game") + " obj: " + jsonObject);
		if (jsonObject.has("game")) {
			JSONObject jo = jsonObject.optJSONObject("game");
			if (jo == null)
				return;
			LogUtil.d("----commongameversion jsnon:" + jo);
			this.gameMenuShow = jo.optInt("show", 0);
			this.gameTitle = jo.optString("title");
			this.gameIconurl = jo.optString("android_icon");
			this.gameh5_url = jo.optString("h5_url");
			this.gameShow4FootBar = jo.optInt("is_game");
			this.gameId = jo.optString("game_id");
			this.gameShowType = jo.optInt("show_type", 0);
			this.gameFootBarShowType = jo.optInt("footbar_show_type", 0);
			this.gameFootBarShowTips = jo.optString("footbar_show_tips");
			this.gameMenuText = jo.optString("menu_text");
			// menu_show_game defaults to 1, so when "game" is present but this key is missing,
			// isGame becomes true; any value other than 1 gives false.
			this.isGame = (jo.optInt("menu_show_game", 1)) ==1 ? true : false;
		}
    }
    
	@Override
	public String toString() {
		// Lists the parsed fields on one line; the h5 url is printed under the label android_icon.
		return "CommonGame [gameMenuShow=" + gameMenuShow
				+ ", gameShow4FootBar=" + gameShow4FootBar + ", gameTitle="
				+ gameTitle + ", gameIconurl=" + gameIconurl
				+ ", android_icon=" + gameh5_url
				+ ", gameVersion=" + gameVersion
				+ ", gameId=" + gameId
				+ ", gameShowType=" + gameShowType
				+ ", gameFootBarShowType=" + gameFootBarShowType
				+ ", gameFootBarShowTips=" + gameFootBarShowTips
				+ ", gameMenuText=" + gameMenuText
				+ ", isGame=" + isGame
				+ "]";
	}
	

    
}
