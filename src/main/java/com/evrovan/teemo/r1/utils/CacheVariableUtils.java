/*
 * Stores small pieces of app state (current family, counters, flags, update info, fail-over
 * addresses) as key-value entries through one shared SharePreferenceUtils instance. Each value has
 * a setter and a getter that build the same key, either a fixed string or a user id, version code
 * or type joined to a suffix, so each user or version gets its own entry. Int and long getters
 * fall back to 0 and most boolean getters to false when nothing was stored. The app-update ID list
 * is kept as a single underscore-joined string: setAppStoreUpdateItems writes it,
 * getAppStoreUpdateItemIds parses it, and handleAppUpdateItem reads, adds and writes it back.
 */
package com.evrovan.teemo.r1.utils;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.PortraitPackageBean;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class CacheVariableUtils {

    private static final String TAG = CacheVariableUtils.class.getSimpleName();

    /**
     * Created eagerly when the class loads; the constructor fetches SharePreferenceUtils once, and
     * every method below goes through that stored reference.
     */
    public static CacheVariableUtils instance = new CacheVariableUtils();
    public SharePreferenceUtils sharePreferenceUtils;

    /**
     * Private, so the instance field is the only way to get an object of this class.
     */
    private CacheVariableUtils() {
        sharePreferenceUtils = SharePreferenceUtils.getInstance();
    }

    public static CacheVariableUtils getInstance() {
        return instance;
    }

    /**
     * Getter and setter must use the identical key string; renaming it in one place makes
     * previously stored values unreadable through the other.
     */
    public void setCurrentFamilyId(String faimilyId) {
        sharePreferenceUtils.setStringSP( "current_familyid", faimilyId);
    }

    public String getCurrentFamilyId() {
        return sharePreferenceUtils.getStringSP("current_familyid");
    }

    public void setInitPushCount(int count) {
        sharePreferenceUtils.setIntSP("initPushCount", count);
    }

    /**
     * Returns 0 until setInitPushCount has been called at least once.
     */
    public int getInitPushCount() {
        return sharePreferenceUtils.getIntSP("initPushCount", 0);
    }

    public String getLocalPermission() {
       return sharePreferenceUtils.getStringSP("Permission");
    }

    public void setLocalPermission(String per) {
        sharePreferenceUtils.setStringSP("Permission", per);
    }

    public void setAssociator(int associator) {
        sharePreferenceUtils.setIntSP("associator", associator);
    }

    public int getAssociator() {
        return sharePreferenceUtils.getIntSP("associator", 0);
    }

    public String getInviteInfo() {
        // Reads the same "InviteCode" entry that setInviteCode writes.
        return sharePreferenceUtils.getStringSP("InviteCode");
    }

    public void setInviteCode(String code) {
        sharePreferenceUtils.setStringSP("InviteCode", code);
    }

    public void setBindPhone(String phone) {
        sharePreferenceUtils.setStringSP("bindPhone", phone);
    }

    public String getBindPhone() {
       return sharePreferenceUtils.getStringSP("bindPhone");
    }

    public void setRolePortraits(String portraitsJson, int type) {
        // Keeps the raw JSON per type without parsing it; for example type 2 is stored under
        // "Portraits_2" and read back by getRolePortraits(2).
        sharePreferenceUtils.setStringSP("Portraits_" + type, portraitsJson);
    }

    public List<PortraitPackageBean.Portraits> getRolePortraits(int type) {

        // Stays null when nothing usable is stored, so callers get null rather than an empty list
        // and must check for it.
        List<PortraitPackageBean.Portraits> result = null;
        String info = sharePreferenceUtils.getStringSP("Portraits_" + type);
        if (!StringUtils.isBlank(info)) {
            Gson gson = new Gson();
            // Parses through the instrumentation wrapper, which takes the Gson instance and the
            // target class, and the portraits list of the parsed bean is returned as is.
            PortraitPackageBean bean = NBSGsonInstrumentation.fromJson(gson,info, PortraitPackageBean.class);
            result = bean.portraits;
        }
        return result;
    }

    public void setCurrentCallId(int currentCallId) {
        sharePreferenceUtils.setIntSP("currentCallId", currentCallId);
    }

    public int getCurrentCallId() {
        return sharePreferenceUtils.getIntSP("currentCallId", 0);
    }

    public int getR1FriendApplyNums(String userId) {
        // Per-user key, for example user "u1" reads "u1_friend_applys_point", defaulting to 0.
        return sharePreferenceUtils.getIntSP(userId + "_friend_applys_point", 0);
    }

    public void setR1FriendApplyNums(String userId, int applys) {
        sharePreferenceUtils.setIntSP(userId + "_friend_applys_point", applys);
    }

    public boolean hasAppVersionUpdate() {
        return sharePreferenceUtils.getBooleanSP("hasVersionUpdate", false);
    }

    public void setAppHasVersionUpdate(boolean has) {
        sharePreferenceUtils.setBooleanSP("hasVersionUpdate", has);
    }

    public void setUnReadChatNum(String userId, int unReadChatNum) {
        sharePreferenceUtils.setIntSP(userId + "_unreadNum", unReadChatNum);
    }

    public int getUnReadChatNum(String userId) {
        return sharePreferenceUtils.getIntSP(userId + "_unreadNum", 0);
    }

    public int getTmAssistantUnReadNum(String userId) {
        // Unlike the chat counter there is no underscore after the user id, so "u1" maps to
        // "u1TmAssistant_unreadNum", distinct from "u1_unreadNum".
        return sharePreferenceUtils.getIntSP(userId + "TmAssistant_unreadNum", 0);
    }

    public void setTmAssistantUnReadNum(String userId, int unreadNum) {
        sharePreferenceUtils.setIntSP(userId + "TmAssistant_unreadNum", unreadNum);
    }

    public String getOfflineVideoCallToast() {
        // The key is repeated as a local in the setter; both literals must stay identical.
        String key = "offlineVideoCallOverdueToast";
        return sharePreferenceUtils.getStringSP(key);
    }

    public void setOfflineVideoCallToast(String toast) {
        String key = "offlineVideoCallOverdueToast";
        sharePreferenceUtils.setStringSP(key, toast);
    }

    public void setAppStoreUpdateItems(String userId,List<String> appIds) {
        // Starts empty so a null or empty list stores "", which the getter treats as blank and
        // turns into an empty list.
        String tmp = "";
        if (appIds != null && appIds.size() > 0) {
            tmp = appIds.get(0);
            // Joins from the second element on with "_" between items, for example ["a","b","c"]
            // becomes "a_b_c".
            for (int i = 1; i < appIds.size(); i++) {
                tmp = tmp + "_" + appIds.get(i);
            }
        }
        sharePreferenceUtils.setStringSP(userId + "_update_app_ids", tmp);
        LogUtils.d(TAG, "setAppStoreUpdateItems:userId:" + userId + ",updateAppIds:" + tmp);
    }

    public List<String> getAppStoreUpdateItemIds(String userId) {
        // Missing or blank entries yield an empty list, never null, and the list is a new mutable
        // ArrayList the caller may change.
        String tmp = sharePreferenceUtils.getStringSP(userId + "_update_app_ids");
        List<String> resultArray = new ArrayList<>();
        if (!StringUtils.isBlank(tmp)) {
            // Splits on every underscore, so "a_b_c" gives [a, b, c]; an ID that itself contains
            // "_" comes back as several IDs, which makes underscore-free IDs a requirement for the
            // round trip.
            String[] tmpArray = tmp.split("_");
            if (tmpArray != null && tmpArray.length > 0) {
                for (int i = 0; i < tmpArray.length; i++) {
                    String appId = tmpArray[i];
                    resultArray.add(appId);
                }
            }
        }
        return resultArray;
    }

    public void handleAppUpdateItem(String userId, String app_id) {
        // Read, add, write: with "a_b" stored, adding "c" saves "a_b_c", while adding "a" leaves
        // the list as is but still rewrites "a_b".
        List<String> currentUpdateAppIds = getAppStoreUpdateItemIds(userId);
        if (!currentUpdateAppIds.contains(app_id)) {
            currentUpdateAppIds.add(app_id);
        }

        setAppStoreUpdateItems(userId, currentUpdateAppIds);
    }

    public void setAutoUpdate(String versionCode, int type) {
        // One entry per version code, so each version keeps its own auto-update setting.
        sharePreferenceUtils.setIntSP("AutoUpdate_" + versionCode, type);
    }

    public int getAutoUpdate(String versionCode) {
        return sharePreferenceUtils.getIntSP("AutoUpdate_" + versionCode, 0);
    }

    public void setDownApk(String versionCode, boolean flag){
        sharePreferenceUtils.setBooleanSP("DownLoad_" + versionCode, flag);
    }

    public boolean getDownApk(String versionCode){
       // Uses the one-argument getBooleanSP, so the result for a missing key is decided by
       // SharePreferenceUtils, not by a default given here.
       return sharePreferenceUtils.getBooleanSP("DownLoad_" + versionCode);
    }

    public void setApkSize(String versionCode, int apkSize) {
        // Here the version code comes first in the key, "<versionCode>_ApkSize", unlike the
        // "AutoUpdate_" and "DownLoad_" keys.
        sharePreferenceUtils.setIntSP(versionCode + "_ApkSize", apkSize);
    }

    public int getApkSize(String versionCode) {
        return sharePreferenceUtils.getIntSP(versionCode + "_ApkSize", 0);
    }

    public void setApkDownloadId(String versionCode, long id) {
        sharePreferenceUtils.setLongSP(versionCode + "_DownId", id);
    }

    public long getApkDownloadId(String versionCode) {
        return sharePreferenceUtils.getLongSP(versionCode + "_DownId", 0);
    }

    public void setLastLoginType(int loginType) {
        sharePreferenceUtils.setIntSP("lastLoginType", loginType);
    }

    public int getLastLoginType() {
        return sharePreferenceUtils.getIntSP("lastLoginType", 0);
    }

    public void setThirdPartLoginProfile(String url) {
        sharePreferenceUtils.setStringSP("thirdPartLoginPortrait", url);
    }

    public String getThirdPartLoginProfile() {
        return sharePreferenceUtils.getStringSP("thirdPartLoginPortrait");
    }

    public void setThirdPartLoginName(String name) {
        sharePreferenceUtils.setStringSP("thirdPartLoginName", name);
    }

    public String getThirdPartLoginName() {
        return sharePreferenceUtils.getStringSP("thirdPartLoginName");
    }

    public void setLastOneKeyHomeUserId(String loginUserId, String DeviceID){
        // The stored value is the DeviceID argument, and getLastOneKeyHomeUserId returns exactly
        // that value for the same login user id.
        sharePreferenceUtils.setStringSP(loginUserId + "_LastOneKeyHome", DeviceID);
    }

    public String getLastOneKeyHomeUserId(String loginUserId){
        return sharePreferenceUtils.getStringSP(loginUserId + "_LastOneKeyHome");
    }

    public void setOneKeyHomeLocked(String userId, Boolean locked) {
        // The parameter is a boxed Boolean; a null value would throw when the ternary in the log
        // line unboxes it.
        sharePreferenceUtils.setBooleanSP(userId + "_OneKeyHomeLocked", locked);
        LogUtils.d(TAG + "_Video_Call", "setOneKeyHome -" + userId + "- " + (locked ? "locked" : "unlock"));
    }

    public boolean isOneKeyHomeLockWithUserId(String userId) {
        // The stored flag alone is not the answer: it is combined with whether the app is
        // currently in the foreground.
        boolean locked = sharePreferenceUtils.getBooleanSP(userId + "_OneKeyHomeLocked", false);

        boolean forground = !MyApplication.getInstance().isAppInBackground();

        // True only when both hold; for example a stored lock while the app is in the background
        // gives false, and the stored flag stays true for the next check.
        boolean result = locked && forground;
        LogUtils.d(TAG + "_Video_Call", "OneKeyHome -" + userId + "-  isLocked:"+locked + ",forgound:"+forground + ",result:" + result);
        return result;
    }

    // 新增评论与点赞提醒数
    public void setSocailNewCommentOrLikeNum(String userId, int num){
        // Per-user counter under "<userId>_Comment_News"; each write and read is logged.
        sharePreferenceUtils.setIntSP(userId + "_Comment_News", num);
        LogUtils.d(TAG, "test redPointSocial setSocailNewCommentOrLikeNum:" + num +",userId:" + userId);
    }

    public int getSocailNewCommentOrLikeNum(String userId){
        int count = sharePreferenceUtils.getIntSP(userId + "_Comment_News", 0);
        LogUtils.d(TAG, "test redPointSocial getSocailNewCommentOrLikeNum:" + count +",userId:" + userId);
        return count;
    }

    // 判断是否有新动态
    public boolean socailHasNewFeed(String userId){
        // Per-user flag, false until set.
        return sharePreferenceUtils.getBooleanSP(userId + "_NewFeed", false);
    }

    // 设置新动态提醒
    public void setSocailHasNewFeed(String userId, boolean has){
        sharePreferenceUtils.setBooleanSP(userId + "_NewFeed", has);
        LogUtils.d(TAG, "test redPointSocial setSocailHasNewFeed:" + has);
    }

    public void saveFailOver_Tcp_Ip(String tcp_ip) {
        // Written together with the port and the stamp after a successful fail-over fetch; the
        // port is kept as a string, as received.
        sharePreferenceUtils.setStringSP("_FailOver_tcp_ip", tcp_ip);
    }

    public String getFailOver_Tcp_Ip() {
        return sharePreferenceUtils.getStringSP("_FailOver_tcp_ip");
    }

    public void saveFailOver_Tcp_Port(String tcp_port) {
        sharePreferenceUtils.setStringSP("_FailOver_tcp_port", tcp_port);
    }

    public String getFailOver_Tcp_Port() {
        return sharePreferenceUtils.getStringSP("_FailOver_tcp_port");
    }

    public void saveFailOver_Tcp_Stamp(long stamp) {
        // Holds the time of saving in milliseconds; a getter result of 0 means no TCP fail-over
        // address was ever saved.
        sharePreferenceUtils.setLongSP("_FailOver_Tcp_Stamp", stamp);
    }

    public long getFailOver_Tcp_Stamp() {
        return sharePreferenceUtils.getLongSP("_FailOver_Tcp_Stamp", 0);
    }

    public void saveFailOver_Http_Ip(String http_ip) {
        sharePreferenceUtils.setStringSP("_FailOver_http_ip", http_ip);
    }

    public String getFailOver_Http_Ip() {
       return sharePreferenceUtils.getStringSP("_FailOver_http_ip");
    }

    public void saveFailOver_Http_Port(String http_port) {
        sharePreferenceUtils.setStringSP("_FailOver_http_port", http_port);
    }

    public String getFailOver_Http_Port() {
        return sharePreferenceUtils.getStringSP("_FailOver_http_port");
    }

    public void saveFailOver_Http_Stamp(long stamp) {
        // Same convention as the TCP stamp: 0 means never saved.
        sharePreferenceUtils.setLongSP("_FailOver_Http_Stamp", stamp);
    }

    public long getFailOver_Http_Stamp() {
        return sharePreferenceUtils.getLongSP("_FailOver_Http_Stamp",0);
    }

    public void setLoginError(String userId, String errorStr) {
        // Per-user error text, logged on write.
        sharePreferenceUtils.setStringSP(userId + "_errorStr", errorStr);
        LogUtils.d(TAG, "test KillOff setLoginError:" + errorStr);
    }

    public String getLoginError(String userId) {
        return sharePreferenceUtils.getStringSP(userId + "_errorStr");
    }

    public boolean hasGuideViewShown() {
        return sharePreferenceUtils.getBooleanSP("_GuideView_hasShow", false);
    }

    public void setGuideViewShown(boolean show) {
        sharePreferenceUtils.setBooleanSP("_GuideView_hasShow", show);
    }

    public void setServerTimeStampDelta(long delta) {
        // Defaults to 0 when never set, so callers that add it to local time get no correction.
        sharePreferenceUtils.setLongSP("_ServerTimeDelta",delta);
    }

    public long getServerTimeStampDelta() {
        return sharePreferenceUtils.getLongSP("_ServerTimeDelta", 0);
    }

    public void setTryLoginedOnFirstInsall(String userId, boolean tried) {
        // Setter and getter both spell the key "_TryLoginedOnFirstInsall"; changing only one makes
        // the getter always return false.
        sharePreferenceUtils.setBooleanSP(userId + "_TryLoginedOnFirstInsall", tried);
    }

    public boolean getTryLoginedOnFirstInstall(String userId) {
        return sharePreferenceUtils.getBooleanSP(userId  + "_TryLoginedOnFirstInsall", false);
    }

    public void setAutoRecordVideoReaded(String userId, String videoId, boolean readed) {
        // Keyed by user and video together, for example "u1_v9_VideoItemHasReaded".
        sharePreferenceUtils.setBooleanSP(userId  + "_" + videoId + "_VideoItemHasReaded", readed);
    }

    public boolean getAutoRecordVideoReaded(String userId, String videoId) {
        return sharePreferenceUtils.getBooleanSP(userId + "_" + videoId + "_VideoItemHasReaded", false);
    }

    public void setHomeNavBarBottom(int bottom) {
        sharePreferenceUtils.setIntSP("HomeNavBarBottom_height", bottom);
    }

    public int getHomeNavBarBottom() {
        return sharePreferenceUtils.getIntSP("HomeNavBarBottom_height", 0);
    }

    public void setLastSDCardEnoughStamp(long stamp) {
        sharePreferenceUtils.setLongSP("_LastSDCardEnoughStamp", stamp);
    }

    public long getLastSDCardEnoughStamp() {
        return sharePreferenceUtils.getLongSP("_LastSDCardEnoughStamp", 0);
    }

    public long getFamilyAlbumUploadNums(String userId) {
        // Count kept as a long under "<userId>_Upload_Photos", defaulting to 0.
        return sharePreferenceUtils.getLongSP(userId + "_Upload_Photos", 0);
    }

    public void setFamilyAlbumUpLoadNums(String userId, long num) {
        sharePreferenceUtils.setLongSP(userId + "_Upload_Photos", num);
    }

    public boolean hasFeeds(String userId){
        return sharePreferenceUtils.getBooleanSP(userId + "_HasFeed", false);
    }
    public void setHasFeeds(String userId, boolean hasFeed){
        LogUtils.d(TAG, "setHasFeeds:"+userId + ",hasFeed:"+hasFeed);
        sharePreferenceUtils.setBooleanSP(userId + "_HasFeed", hasFeed);
    }

    public boolean isNewFamilyAlbumUser(String userId){
        // Negation of hasFeeds, so a user with no stored flag counts as new.
        return !hasFeeds(userId);
    }

    public void setHasShowFamilyAlbumOpenDialog(String userId, boolean hasShow){
        LogUtils.d(TAG, "setHasShowFamilyAlbumOpenDialog:"+userId + ",hasShow:"+hasShow);
        // Per-user flag recording that the album dialog was shown; false until set.
        sharePreferenceUtils.setBooleanSP(userId + "_HasShowFamilyAlbumOpenDialog", hasShow);
    }

    public boolean hasShowFamilyAlbumOpenDialog(String userId){
        return sharePreferenceUtils.getBooleanSP(userId + "_HasShowFamilyAlbumOpenDialog", false);
    }

    public boolean hasShowSocialUpgrade2AlbumDialog(String userId) {
        return sharePreferenceUtils.getBooleanSP(userId + "_ShowSocialUpgrade2Album", false);
    }

    public void setHasShowSocialUpgrade2AlbumDialog(String userId, boolean hasShow) {
        LogUtils.d(TAG, "setHasShowSocialUpgrade2AlbumDialog:"+userId + ",hasShow:"+hasShow);
        // Same pattern with its own key, so the two dialog flags are independent.
        sharePreferenceUtils.setBooleanSP(userId + "_ShowSocialUpgrade2Album", hasShow);
    }
}
