/*
 * A serializable game record filled by setters and read by getters, with no checks on any value.
 * FoundWebActivity builds one from a page's bridge call and hands it to a game screen, choosing
 * the screen by pluginName. toString lists only the identifying fields. It leaves out the icon,
 * share, load and update urls and the source.
 */
package com.didi.game.model;

import java.io.Serializable;

/**
 * 小游戏: 游戏列表页或桌面快捷方式传来的一个游戏. pluginName 为空时以H5页面打开,
 * 为 egret 或 laya 时交给对应的游戏引擎插件.
 */
public class H5game implements Serializable {

	/**
	 * A fixed serial version, so serialization compares this value rather than one computed from
	 * the class shape.
	 */
	private static final long serialVersionUID = 1L;

	/** 主键 */
	private String ID;

	/** 游戏名称 */
	private String name;

	/** 游戏地址 */
	private String url;

	/** 游戏图标 */
	private String iconUrl;

	/** 分享地址, 为空时不能分享 */
	private String shareUrl;

	/** 打开来源, 例如 shortcut_game */
	private String source;

	/** 屏幕方向, landscape 为横屏 */
	private String scrrenOrientation;

	/** 引擎插件里的游戏ID */
	private String gameId;

	/** 引擎插件名称: egret, laya */
	private String pluginName;

	/** 引擎插件的游戏加载地址 */
	private String egretGameLoadUrl;

	/** 引擎插件的游戏更新地址 */
	private String egretGameUpdateUrl;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getScrrenOrientation() {
		return scrrenOrientation;
	}

	public void setScrrenOrientation(String scrrenOrientation) {
		this.scrrenOrientation = scrrenOrientation;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public String getPluginName() {
		return pluginName;
	}

	public void setPluginName(String pluginName) {
		this.pluginName = pluginName;
	}

	public String getEgretGameLoadUrl() {
		return egretGameLoadUrl;
	}

	public void setEgretGameLoadUrl(String egretGameLoadUrl) {
		this.egretGameLoadUrl = egretGameLoadUrl;
	}

	public String getEgretGameUpdateUrl() {
		return egretGameUpdateUrl;
	}

	public void setEgretGameUpdateUrl(String egretGameUpdateUrl) {
		this.egretGameUpdateUrl = egretGameUpdateUrl;
	}

	@Override
	public String toString() {
		// Prints url but not iconUrl, shareUrl, source or the engine's load and update urls.
		return "H5game [ID=" + ID + ", name=" + name + ", url=" + url + ", pluginName=" + pluginName + ", gameId=" + gameId
				+ ", scrrenOrientation=" + scrrenOrientation + "]";
	}
}
