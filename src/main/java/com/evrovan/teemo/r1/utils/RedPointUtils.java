/*
 * Decides whether badge dots and counts appear on the app's tabs by reading counters from the
 * CacheVariableUtils singleton, keyed by user id strings. Per-device checks combine friend
 * applications and app store updates, and the home tab shows a dot when any device in
 * R1UserManager's list needs one. The social and "my" tabs OR several sources together, and the
 * user id comes from LoginRepository as a string. Nothing is cached here; every call re-reads the
 * current counters.
 */
package com.evrovan.teemo.r1.utils;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.datasource.source.local.JoinFamilyApplyLocalSource;
import com.evrovan.teemo.r1.manager.R1UserManager;

import java.util.List;

/**
 * 红点实现逻辑
 */

public class RedPointUtils {

    private static final String TAG= RedPointUtils.class.getSimpleName();

    /**
     * True only when the cached friend-application count for that user id is above zero.
     */
    public static boolean isShowManger_friend_redPoint(String currentTeemoUserId) {
        boolean redpoint = false;
        int friendApplyNums = CacheVariableUtils.getInstance().getR1FriendApplyNums(currentTeemoUserId);
        if(friendApplyNums > 0) {
            redpoint = true;
        }
        return redpoint;
    }

    /**
     * 获取当前小号 几个角标情况
     */
    public static boolean shouldTeemoManagerRedPoint(String currentTeemoUserId) {
        boolean professionDataBase = isShowManger_friend_redPoint(currentTeemoUserId);
        boolean hasAppStoreNewApp  = (RedPointUtils.getAppItemUpdateNum(currentTeemoUserId) > 0);
        //好友申请和应用商店都没有消息  直接就为false了。
        return !(!professionDataBase && !hasAppStoreNewApp);
    }

    /**
     * 小号管家tab主页 显示与否
     */
    public static boolean isTeemoHomeTabRedPoint() {
        // Reads the shared device list directly; a null or empty list gives false, and the loop
        // stops at the first device whose user_id needs a dot.
        List<DeviceBean> deviceBeans = R1UserManager.getInstance().deviceBeans;
        if(deviceBeans != null && deviceBeans.size() > 0) {
            for(int i = 0 ; i < deviceBeans.size() ;i ++) {
                if( shouldTeemoManagerRedPoint(deviceBeans.get(i).user_id)) {
                    return true;
                }
            }
            return false;
        }else {
            return false;
        }
    }

    /**
     *  聊天 角标 数量
     */
    public static int chatTabRedPointNum() {
        // Concatenating "" turns the logged-in id into the string key the cache is indexed by; the
        // same conversion is used by every login-based check here.
        return CacheVariableUtils.getInstance().getUnReadChatNum(LoginRepository.getInstance().getUserId()+"");
    }
    /**
     * 是否显示 朋友圈红点
     */
    public static boolean shouldSocailTabRedPoint(){
        boolean redPoint = false;
        String userId = LoginRepository.getInstance().getUserId()+"";
        boolean socailHasNewFeed = CacheVariableUtils.getInstance().socailHasNewFeed(userId);
        int nums = socialNoticePageRedPointNum();
        LogUtils.d(TAG,"test redpointSocial shouldSocailTabRedPoint : hasNewFeed:" + socailHasNewFeed +",socialNoticeNum:" + nums);
        // Either a new feed flag or a comment or like count above zero is enough.
        if(socailHasNewFeed || nums > 0){
            redPoint = true;
        }
        return redPoint;
    }

    /**
     * 朋友圈 评论 消息 角标显示
     */
    public static int socialNoticePageRedPointNum() {
        return CacheVariableUtils.getInstance().getSocailNewCommentOrLikeNum(LoginRepository.getInstance().getUserId()+"");
    }

    /**
     * 我的tab 是否显示 角标
     *     1.业务类数据     --  家人申请
     *     2.通用类数据
     *       （1）软件更新
     *       （2）小助手消息
     */
    public static boolean isMyTabHasRedPoint(){
        boolean result = false;
        boolean hasFriendsApplyRedPoint = (joinFamilyApplyNum() > 0);
        boolean hasAppVersionUpdate = hasSoftWareVersionUpdate();
        boolean hasTmAssistantMsg = hasTmAssistantMessage();
        // Any one of the three sources switches the dot on.
        if(hasFriendsApplyRedPoint || hasAppVersionUpdate || hasTmAssistantMsg){
            result = true;
        }
        return result;
    }

    /**
     * 申请家人 数量
     */
    public  static int joinFamilyApplyNum() {
        int applyNum = 0;
        // Without a current user there is no family to count, so 0 is returned.
        if(R1UserManager.getInstance().currentUser == null) {
            return applyNum;
        }
        String familyId = R1UserManager.getInstance().currentUser.familyId;
        // A new local source is built on every call, so the count comes straight from local
        // storage.
        JoinFamilyApplyLocalSource mJoinFamilyApplyLocalSource = new JoinFamilyApplyLocalSource(MyApplication.getInstance());
        if(!StringUtils.isBlank(familyId)){
            // familyId must be numeric: Integer.valueOf throws NumberFormatException for other
            // text, and that exception leaves this method.
            applyNum = mJoinFamilyApplyLocalSource.getJoinFamilyCount(Integer.valueOf(familyId));
        }
        return applyNum;
    }
    /**
     * 小助手 未读消息
     */
    public static boolean hasTmAssistantMessage() {
        String userId = LoginRepository.getInstance().getUserId()+"";
        boolean hasTmAssistantMsg = false;
        // A blank id gives false without reading the cache.
        if(StringUtils.isBlank(userId)){
            return hasTmAssistantMsg;
        }else{
            int num = CacheVariableUtils.getInstance().getTmAssistantUnReadNum(userId);
            if(num > 0){
                hasTmAssistantMsg = true;
            }
        }
        return hasTmAssistantMsg;
    }
    /**
     * 版本更新
     */
    public static boolean hasSoftWareVersionUpdate(){
        return CacheVariableUtils.getInstance().hasAppVersionUpdate();
    }

    /**
     * 获取应用商店红点
     */
    public static int getAppItemUpdateNum(String teemoUserId){
        List<String> updateItems =  CacheVariableUtils.getInstance().getAppStoreUpdateItemIds(teemoUserId);
        // The count is the number of cached item ids; an empty list gives 0, which callers treat
        // as no dot.
        return updateItems.size();
    }

}
