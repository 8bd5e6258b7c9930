/*
 * Holds the configuration sent by the server and writes it to local storage. parse copies a JSON
 * object into public fields. A first group of fields is always read. Share switches, domains,
 * remark labels, invite data, cities and app-watch limits are read and pushed to Preferences or
 * BtsSharedPrefsMgr only when isAvailable() and shouldUpdateConfig() both hold. save checks the
 * same two conditions plus checkSNSPicture, flattens the fields through toProperties into a
 * properties file in the app's files directory, and only after that records the new version, so
 * parse must run before save.
 */
package com.didi.common.model;

import com.didi.beatles.helper.BtsSharedPrefsMgr;
import com.didi.common.base.DidiApp;
import com.didi.common.config.Preferences;
import com.didi.common.database.CityListHelper;
import com.didi.common.util.CollectionUtil;
import com.didi.common.util.Constant;
import com.didi.common.util.FileUtil;
import com.didi.common.util.LogUtil;
import com.didi.common.util.TextUtil;
import com.didi.common.util.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Common配置
 * 
 */
public class CommonConfig extends BaseObject {
    /**
     * Server config version; 0 means none was sent, which makes shouldUpdateConfig false and so
     * skips both the gated part of parse and all of save.
     */
    public long version;

    public String pushIp;
    public int pushPort;
    
    public String pushFileIp;
    public int pushFilePort;
    
    public int coorDistance;

    public String company;
    public String remarkTagValue, remarkPopmsg;
    public int remarkPopTime;

    /**
     * Default of 3000 is kept unless parse sees a server value above 1, which it multiplies by
     * 1000.
     */
    public int poll_interval = 3000;
    public int coor_interval = 9000;
    
    public SNSConfig mSNSConfig;
    /**
     * Start as empty strings so toProperties can store them even when orderover_tip_id is absent
     * and parseOverArray never assigns them.
     */
    public String reasonTitle = "", reasonNum = "";
    public String noticeTip;
    public int voiceLimitTime;
    public String commentTip, waitTip;
    public String showaccountinfo;
    public String taxiRemark,taxiPreRemark,carRemark;
    public String rootDomain;
    public String thridDomain;
    
    public boolean isInviteSwitch;
    public String inviteItemTitle;
    public String invitePageUrl;
    public String inviteItemVersion;

    public int showMall;
    
    /**
     * Built only in the gated part of parse; toProperties skips the city entry while it is null.
     */
    public CityList cityList;
    public ArrayList<String> complaintTipList;
    public ArrayList<String> finishOrderReasonList;
    
    public String weiboInviteMessage;
    
    public String recallTipOnTime, recallTipPre;
    
    public void parse(JSONObject data) {
        LogUtil.d("Commonconfig", "" + data.toString());
        LogUtil.d("Commonconfig" ,"version:"+Preferences.getInstance().getCommonConfigVersion1());
        
        version = data.optLong("version");
        pushIp = data.optString("push_ip");
        pushPort = data.optInt("push_port");
        pushFileIp = data.optString("imfile_push_ip");
        pushFilePort = data.optInt("imfile_push_port");
        isInviteSwitch = data.optInt("invite_switch", 0) == 1;
        coorDistance = data.optInt("coord_distance");
        remarkPopmsg = data.optString("remark_popmsg");
        remarkTagValue = data.optString("remark_tagvalue");
        remarkPopTime = data.optInt("remark_poptime");
        company = data.optString("company");
        // Example: poll_interval 5 gives 5000; 0, 1, a negative value or a missing key keeps the
        // 3000 default.
        if(data.optInt("poll_interval") > 1)
            poll_interval = data.optInt("poll_interval") * 1000;
        if(data.optInt("coor_interval") > 1)
            coor_interval = data.optInt("coor_interval") * 1000;
        weiboInviteMessage = data.optString("weibo_invite");
        this.complaintTipList = (ArrayList<String>) JSONHelper.parseArray(data, "complaint_tip");

        this.finishOrderReasonList = (ArrayList<String>) JSONHelper.parseArray(data, "orderover_tip");
        commentTip = data.optString("comment_tip");
        showaccountinfo = data.optString("showaccountinfo");
        showMall = data.optInt("creditswitch");
        waitTip = data.optString("wait_tip");

        // Everything below this gate is read only for a new, nonzero version, so an unchanged
        // config does not rewrite the Preferences values again.
        boolean available = isAvailable();
        boolean update = shouldUpdateConfig();
        LogUtil.d("Config" + "available=" + available);
        LogUtil.d("Config" + "update=" + update);
        LogUtil.d("config", "available" + available + " update:" + update + "  checksns:");
        if (available && update) {
            // Each share flag is on only when its value is exactly 1; any other value, or a
            // missing key, turns it off.
            if(data.has("sns_share")) {
                JSONObject jobj = data.optJSONObject("sns_share");
                Preferences.getInstance().setQzoneShareOpen(jobj.optInt("QZone") == 1);
                Preferences.getInstance().setQqShareOpen(jobj.optInt("QQ") == 1);
                Preferences.getInstance().setWeiboShareOpen(jobj.optInt("sinaWeibo") == 1);
            }
            
            
            if (data.has("recall_tip")) {
                JSONObject jo = data.optJSONObject("recall_tip");
                if (jo.has("ontime")) {
                    JSONArray ja = jo.optJSONArray("ontime");
                    // Only the first element of the ontime array is kept; an empty array leaves
                    // recallTipOnTime as it was.
                    if (ja.length() > 0) {
                        try {
                            recallTipOnTime = ja.getString(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                recallTipPre = jo.optString("pre");
            }
            
            if(data.has("publicize")) {// 宣传
                JSONArray publicize = data.optJSONArray("publicize");
                // The array is stored as its JSON text; a value that is present but not an array
                // stores an empty string.
                Preferences.getInstance().setPublicize(publicize == null ? "" : publicize.toString());
            }
            if(data.has("domain_white_list")) {
                JSONObject domain = data.optJSONObject("domain_white_list");
                if(domain.has("root_domain")) {
                    rootDomain = domain.optString("root_domain");
                    // The regex "\\\\" matches a single backslash, so every backslash is removed,
                    // e.g. a\.com becomes a.com.
                    if(!TextUtil.isEmpty(rootDomain) && rootDomain.contains("\\")) {
                        rootDomain = rootDomain.replaceAll("\\\\", "");
                    }
                }
                
                if(domain.has("third_party_domain")) {
                    thridDomain = domain.optString("third_party_domain");
                    if(!TextUtil.isEmpty(thridDomain) && thridDomain.contains("\\")) {
                        thridDomain = thridDomain.replaceAll("\\\\", "");
                    }
                }
            }
            noticeTip = data.optString("orderover_title");
            
            voiceLimitTime = data.optInt("audio_time");
            // parseOverArrayInvite must run here, before the invite fields are written to
            // Preferences further down.
            parseOverArray(data, "orderover_tip_id");
            parseOverArrayInvite(data, "invite_info");
            // A new CityList replaces any earlier one on every gated parse.
            cityList = new CityList();
            cityList.parse(data);
            parseSNSConfig(data);
            
            // The value is an array in JSON text. Quotes are dropped and then the first and last
            // characters are cut off, e.g. ["a","b"] → [a,b] → a,b. A missing key leaves the field
            // as it was.
            if(data.has("taxi_extra_info")){
                taxiRemark = data.optString("taxi_extra_info");
                if(!TextUtil.isEmpty(taxiRemark)) {
                    taxiRemark = taxiRemark.replaceAll("\"", "");
                    taxiRemark = taxiRemark.substring(1, taxiRemark.length() - 1);
                    
                }
                
            }
            if(data.has("taxi_pre_extra_info")){
                taxiPreRemark = data.optString("taxi_pre_extra_info");
                if(!TextUtil.isEmpty(taxiPreRemark)) {
                    taxiPreRemark = taxiPreRemark.replaceAll("\"", "");
                    taxiPreRemark = taxiPreRemark.substring(1, taxiPreRemark.length() -1);
                }
            }
            if(data.has("wanliu_extra_info")){
                carRemark = data.optString("wanliu_extra_info");
                
                
                if(!TextUtil.isEmpty(carRemark)) {
                    carRemark = carRemark.replaceAll("\"", "");
                    
                    carRemark = carRemark.substring(1, carRemark.length() - 1);
                }
                
            }
            
            int notifiyOpen = data.optInt("notify_center_is_open", 0);
            
            // A label is null when its key was absent from every parse so far.
            Preferences.getInstance().setTaxiLabels(taxiRemark);
            Preferences.getInstance().setCarLabels(carRemark);
            Preferences.getInstance().setTaxiPreLabels(taxiPreRemark);
            
            Preferences.getInstance().setInviteSwitch(isInviteSwitch);
            Preferences.getInstance().setInviteSwitchTitle(inviteItemTitle);
            Preferences.getInstance().setInviteSwitchUrl(invitePageUrl);
            Preferences.getInstance().setNoticationMessage(notifiyOpen==1);
            
            LogUtil.d("config", 
                    "toPeries:" + "title:" + inviteItemTitle
                            + "  url:" + invitePageUrl +" isswitch:" + isInviteSwitch
                            +" inviteItemVersion:"+inviteItemVersion+" prefenceversion:" + Preferences.getInstance().getInviteItemVersion());
            
            // The red point is raised only when a non-empty version differs from the stored one
            // and the switch is on. The version is stored right after, so the point is raised once
            // for each new version.
            if(!TextUtil.isEmpty(inviteItemVersion) && 
                    !Preferences.getInstance().getInviteItemVersion().equals(inviteItemVersion) && isInviteSwitch) {
                Preferences.getInstance().setInviteRedPoint(true);
            }
            Preferences.getInstance().setInviteItemVersion(inviteItemVersion);
            Preferences.getInstance().setRootDomain(rootDomain);
            Preferences.getInstance().setThirdDomain(thridDomain);
            
            // app 监控 解析配置
            JSONObject appListObj = data.optJSONObject("applist_config");
            if(appListObj != null) {
                int delayTime = appListObj.optInt("delay_times");
                int maxRunTimesInDay = appListObj.optInt("day_times");
                int maxRunTimesInWeek = appListObj.optInt("week_times");
                int isOpenWatcherListenFlag = appListObj.optInt("is_listener");
                // Each of the two flags below counts as on only when its value is exactly 1.
                int isOpenUploadAllUserAppList = appListObj.optInt("is_action");
                
                Preferences.getInstance().setAction(isOpenUploadAllUserAppList == 1);
                Preferences.getInstance().setAppWatcherDelayTime(delayTime);
                Preferences.getInstance().setAppWatcherMaxRunTimesInDay(maxRunTimesInDay);
                Preferences.getInstance().setAppWatcherMaxRunTimesInWeek(maxRunTimesInWeek);
                Preferences.getInstance().setAppWatcherListenFlag(isOpenWatcherListenFlag == 1);
            }
            
            if (data.has("default_tab_memory")) {
                Preferences.getInstance().setTabMemory(data.optInt("default_tab_memory"));
            }
            // carObj is only logged; the block below reads the same key again.
            JSONObject carObj = data.optJSONObject("didialift_config");
            LogUtil.d("BtsRemark=" + carObj);
            if(data.has("didialift_config")) {
                JSONObject btsObj = data.optJSONObject("didialift_config");
                if(btsObj != null) {
                    String text = btsObj.optString("creation_text");
                    String url = btsObj.optString("creation_link");
                    BtsSharedPrefsMgr.getInstance().setCreationTxt(text);
                    BtsSharedPrefsMgr.getInstance().setCreationLink(url);
                    
                    String remark = btsObj.optString("extra_info");
                    LogUtil.d("BtsRemark=" + remark);
                    // Quotes are stripped and the outer brackets are cut off in the same way as
                    // the taxi remarks; an empty remark is not stored.
                    if (!TextUtil.isEmpty(remark)) {
                        remark = remark.replaceAll("\"", "");
                        remark = remark.substring(1, remark.length() - 1);
                        LogUtil.d("BtsRemark=" + remark);
                        BtsSharedPrefsMgr.getInstance().setBtsRemarkLabel(remark);
                    }
                    
                }
                
            }
            
            if(data.has("didialift")) {
                JSONObject btsObj = data.optJSONObject("didialift");
                if(btsObj != null) {
                    String url = btsObj.optString("url");
                    BtsSharedPrefsMgr.getInstance().setBtsGuideImageUrl(url);
                    
                    LogUtil.d("BeatlesConfig=" + btsObj.toString());
                    // The whole object is stored as JSON text, including the url that is also
                    // saved on its own.
                    BtsSharedPrefsMgr.getInstance().setBeatlesConfigArray(btsObj.toString());
                    
                }
                
            }
            
        }
    }
    
    /**
     * 为解析sns的图片准备
     */
    private boolean checkSNSPicture() {
        // Returns false, and so blocks save, only when a config exists and deleteWeiboSharePicture
        // reports failure. When no config exists it returns true without doing anything.
        if(mSNSConfig != null && !mSNSConfig.deleteWeiboSharePicture()) {
            return false;
        }
        if(mSNSConfig != null) { // 设置为空
            mSNSConfig.loadPicture(null);
        }
        return true;
    }

    /**
     * mSNSConfig is replaced only when share.wb is present; otherwise a config from an earlier
     * parse is kept.
     */
    private void parseSNSConfig(JSONObject data) {
        if(data.has("share")) {
            JSONObject objShare = data.optJSONObject("share");
            if(objShare.has("wb")) {
                JSONObject objWb = objShare.optJSONObject("wb");
                mSNSConfig = new SNSConfig();
                mSNSConfig.parse(objWb);
            }
        }
    }
    
    /**
     * Only the first array element is read. An empty array throws JSONException, which is caught,
     * so the defaults remain. If id exists but title is missing, reasonNum is updated and
     * reasonTitle is not.
     */
    public void parseOverArray(JSONObject jobject, String tagRemark) {

        if (jobject.has(tagRemark)) {
            JSONArray ja = jobject.optJSONArray(tagRemark);
            if (ja != null) {
                try {
                    if(ja.getJSONObject(0) == null){
                        return;
                    }
                    reasonNum = ja.getJSONObject(0).getString("id");
                    reasonTitle = ja.getJSONObject(0).getString("title");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * A missing or non-object entry returns early and leaves the three invite fields unchanged;
     * absent keys inside it give empty strings.
     */
    public void parseOverArrayInvite(JSONObject jobject, String tagRemark)
    {
        JSONObject jsonobjectinvite = jobject.optJSONObject(tagRemark);
        if (jsonobjectinvite == null) {
            LogUtil.d("config", "invitejsonobject:nulL");
            return;
        }
        inviteItemTitle = jsonobjectinvite.optString("invite_item_title", "");
        invitePageUrl = jsonobjectinvite.optString("invite_page_url", "");
        inviteItemVersion = jsonobjectinvite.optString("invite_item_version");
        LogUtil.d("config", "开始解析invite:   title:" + inviteItemTitle + "  url:"
				+ invitePageUrl +" inviteversion:" + inviteItemVersion);
	}

    /**
     * Joins the list as [x, y] with comma-space separators; a null or empty list gives "" rather
     * than "[]".
     */
    public String getComplaintTipString() {
        if (CollectionUtil.isEmpty(complaintTipList)) {
            return "";
        }
        Iterator<String> it = complaintTipList.iterator();
        if (!it.hasNext())
            return "";

        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (;;) {
            String v = it.next();
            sb.append(v);
            if (!it.hasNext())
                return sb.append(']').toString();
            sb.append(", ");
        }
    }
    
    /**
     * Same format as getComplaintTipString, e.g. ["late","cancel"] gives [late, cancel].
     */
    public String getFinishOrderReasonListString() {
        if (CollectionUtil.isEmpty(finishOrderReasonList)) {
            return "";
        }
        Iterator<String> it = finishOrderReasonList.iterator();
        if (!it.hasNext())
            return "";

        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (;;) {
            String v = it.next();
            sb.append(v);
            if (!it.hasNext())
                return sb.append(']').toString();
            sb.append(", ");
        }
    }
    
    /**
     * 保存到本地的Properties
     */
    public void save() {
        
        // checkSNSPicture runs even when the other checks fail, and it changes the SNS config as a
        // side effect.
        boolean available = isAvailable();
        boolean update = shouldUpdateConfig();
        boolean checkSNSPicture = checkSNSPicture();
        LogUtil.d("Config" + "available=" + available);
        LogUtil.d("Config" + "update=" + update);
        LogUtil.d("Config" + "checksns=" + checkSNSPicture);
        LogUtil.d("config", "available" + available + " update:" + update + "  checksns:" + checkSNSPicture);
        if (available && update && checkSNSPicture) {
            // 配置文件路径
            String configPath = DidiApp.getInstance().getFilesDir().getAbsolutePath() + File.separator + Constant.CONFIG_NAME;
            
            // 将老的配置文件删除
            String oldConfigPath = DidiApp.getInstance().getFilesDir().getAbsolutePath() + File.separator + Constant.CONFIG_NAME_OLD;
            // The file under the old name is removed before the new one is written.
            FileUtil.delete(oldConfigPath);
            
            Properties properties = this.toProperties();
            FileOutputStream fos = null;
            
            try {
                // If the file cannot be opened, save returns without recording the version, so a
                // later save retries.
                fos = new FileOutputStream(configPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            try {
                properties.store(fos, null);
                // The version is recorded only after store succeeds. A failed write leaves the old
                // version in place, so shouldUpdateConfig stays true for the same config.
                Preferences.getInstance().setCommonConfigVersion1(version);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Example: with a stored version of 5, a parsed version of 7 gives true, 5 gives false and 0
     * gives false.
     */
    public boolean shouldUpdateConfig() {
        LogUtil.d("getconfig version Preferences:"+Preferences.getInstance().getCommonConfigVersion1());
        if(version != 0 && version != Preferences.getInstance().getCommonConfigVersion1()) {
            return true;
        }
        return false;
    }
    
    /**
     * Besides building the Properties, this method inserts the parsed cities into the database
     * through CityListHelper, so each call repeats that insert.
     */
    public Properties toProperties() {
        Properties properties = new Properties();
        if (!Utils.isTextEmpty(company)) {
            properties.setProperty("company", company);
        }
        if(!CollectionUtil.isEmpty(complaintTipList))
            properties.setProperty("complaint_tip", getComplaintTipString());
        if(!CollectionUtil.isEmpty(finishOrderReasonList))
            properties.setProperty("orderover_tip", getFinishOrderReasonListString());
        if (!Utils.isTextEmpty(commentTip))
            properties.setProperty("comment_tip", commentTip.replace("\"", ""));
        if(!Utils.isTextEmpty(waitTip))
            properties.setProperty("wait_tip", waitTip.replace("\"", ""));
        
        if (!Utils.isTextEmpty(recallTipOnTime)) {
            // Removes the [" and "] wrappers left when the tip text still holds an array, e.g.
            // ["soon"] becomes soon.
            properties.setProperty("ontime", recallTipOnTime.replace("[\"", "").replace("\"]", ""));
            properties.setProperty("pre", recallTipPre.replace("[\"", "").replace("\"]", ""));
        }
        
        if(cityList != null) {
            ArrayList cList  = cityList.getList();
            LogUtil.d("ConfigCityList=" + cList);
            CityListHelper.insertCity(cList);
            properties.setProperty("city", cityList.toString());
        }
        LogUtil.d("------commonconfig rootdomain:"+rootDomain+" thriddomain:"+thridDomain);
        properties.setProperty("remarkPopmsg", remarkPopmsg);
        properties.setProperty("remarkTagValue", remarkTagValue);
        properties.setProperty("remarkPopTime", remarkPopTime + "");

        properties.setProperty("version", String.valueOf(version));
        properties.setProperty("poll_interval", poll_interval+ "");
        properties.setProperty("coor_interval", coor_interval + "");
        // Quotes are removed, as for comment_tip and wait_tip.
        properties.setProperty("orderover_title", noticeTip.replace("\"", ""));
        properties.setProperty("orver_tip_id", reasonNum);
        properties.setProperty("orver_tip_title", reasonTitle);
        properties.setProperty("voice_time", voiceLimitTime + "");
        properties.setProperty("showaccountinfo",showaccountinfo);
        properties.setProperty("showmall", showMall + "");
        
        properties.setProperty("push_ip", pushIp);
        properties.setProperty("push_port", String.valueOf(pushPort));
        
        properties.setProperty("file_ip", pushFileIp);
        properties.setProperty("file_port", String.valueOf(pushFilePort));
        
        properties.setProperty("coorDistance", String.valueOf(coorDistance));
        
        // sns
        if(mSNSConfig != null) {
            properties.setProperty("wb", mSNSConfig.toJson());
        }
        
        return properties;
    }
}
