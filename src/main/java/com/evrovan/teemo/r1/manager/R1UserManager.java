/*
 * Holds the signed-in user's family data in memory as public fields on one eagerly created shared
 * instance: the family list, the device-user list and the current user. Lookups start from
 * getCurrentFamily, which picks the family whose id matches currentUser.familyId. Member queries
 * go through findMemberById, which searches that family and returns a placeholder member for id
 * "1". Role and age checks read member role_type and device age_category codes, and a static
 * helper turns a stored photo JSON string into an icon URL.
 */
package com.evrovan.teemo.r1.manager;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.Family;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:当前设备上使用App的User管理。
 *
 */
@NBSInstrumented
public class R1UserManager {

    private static final String TAG = R1UserManager.class.getSimpleName();
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static R1UserManager instance = new R1UserManager();
    private R1UserManager(){

    }
    public static R1UserManager getInstance(){
        return instance;
    }

    public Family getCurrentFamily(){
        Family family = null;
        // A linear scan that returns null when familyId is null or no family in familys matches.
        // The first matching family wins.
        for(Family f : familys){
            if(currentUser.familyId != null && f.id.equals(currentUser.familyId)){
                family = f;
                break;
            }
        }
        return family;
    }

    public List<Member> getAppUsers(){
        Family family = getCurrentFamily();
        // Always returns a new list, which is empty when there is no current family or no members.
        // Only members with role_type 2 are kept.
        List<Member> users = new ArrayList<>();
        if(family != null && family.members != null && family.members.size() > 0){
            for(int i = 0; i < family.members.size(); i++){
                if(family.members.get(i).role_type == 2) users.add(family.members.get(i));
            }
        }
        return users;
    }

    /**
     * Keeps the device entries whose user_id maps, through findMemberById, to a member. The result
     * keeps the order of deviceBeans.
     */
    public List<DeviceBean> getBindedDevices(){
        List<DeviceBean> result = new ArrayList<>();
        if(deviceBeans!=null&&deviceBeans.size()>0){
            for(int i = 0; i < deviceBeans.size(); i++){
                DeviceBean deviceBean = deviceBeans.get(i);
                // Goes through the shared instance, which is this same object.
                Member member = getInstance().findMemberById(deviceBean.user_id);
                // only members whose binded is "1" count as bound
                if(member != null && member.binded.equals("1")) result.add(deviceBean);
            }
        }
        return result;
    }

    /**
     * 当前用户的家庭
     */
    private Family currentFamily;

    /**
     * 设备用户列表
     */
    public ArrayList<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();
    /**
     * app家庭列表
     */
    public ArrayList<Family> familys = new ArrayList<Family>();
    /**
     * 当前用户信息
     */
    public R1User currentUser = new R1User();

    /**
     * A plain holder for the current user's profile fields. Here getCurrentFamily reads only
     * familyId from it.
     */
    public static class R1User{
        public String userName;
        public String familyId;
        public String userIcon;
        public String userThumbIcon;
        public String userBigIcon;
        public String userRoleName;
        public String userRoleType;
        public String userGender;
        public String userBirth;
        public String roleName;
        public String userId;
        public int isprofile;
        public int isBind;
        public boolean isEnabled;
        public boolean need_bind;
        public String photo;
        public String permission;
        public String phone;

    }

    /**
     * 根据id找到Device
     * @param userId
     * @return
     */
    public DeviceBean findDeviceById(String userId) {
        DeviceBean deviceBean = null;
        for (DeviceBean bean : deviceBeans) {
            // The first match wins, and the method returns null when no device entry has this
            // user_id. equals is called on each stored user_id.
            if (bean.user_id.equals(userId)) {
                deviceBean = bean;
                break;
            }
        }
        return deviceBean;
    }
    /**
     * 根据id找到member
     * @param userId
     * @return
     */
    public Member findMemberById(String userId) {

        Member member = null;
        Family family = getCurrentFamily();
        if(family != null) member = family.findMemberById(userId);
        // When the current family has no such member and the id is "1", the method returns a fresh
        // Member with only user_id set to "1". So id "1" never yields null, and the placeholder is
        // not added to any family.
        if(member == null && userId.equals("1")){
            member = new Member();
            member.user_id = "1";
        }
        return member;
    }

    public List<Member> findAllFamilyMembers(){
        // Returns the current family's own member list, not a copy.
        return getCurrentFamily().members;
    }

    /**
     * photovalue is a JSON object string keyed by image size, and "200x200" is preferred over
     * "100x100". The method returns "" for empty input, for a JSONException, or when neither key
     * is present. For example, {"100x100":"u"} yields "u".
     */
    public static String getUserIconFromJSONStr(String photovalue) {
        String imageurl = "";
        JSONObject pts = null;
        try {
            if (!TextUtils.isEmpty(photovalue)) {
                pts = NBSJSONObjectInstrumentation.init(photovalue);
                if (pts.has("200x200")) {
                    imageurl = pts.getString("200x200");
                } else if (pts.has("100x100")) {
                    imageurl = pts.getString("100x100");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  imageurl;
    }

    public boolean hasPermission(){
        // Builds the id string from whatever getUserId returns, then requires that member's
        // permission to equal exactly "1,2". Any other order or any extra value fails the check.
        String loginUserId = "" + LoginRepository.getInstance().getUserId();
        Member currentUser = findMemberById(loginUserId);
        return currentUser!=null&&currentUser.permission!=null&&currentUser.permission.equals("1,2");
    }

    public boolean isDeviceUser(String userId){
        Member member = findMemberById(userId);
        boolean result = false;
        // role_type 1 or 3 counts as a device user. isR1 below accepts only 3, so every id that
        // isR1 accepts is also accepted here.
        if (member!=null&&(member.role_type==1||member.role_type==3)) result = true;
        return result;
    }
    public boolean isR1(String userId){
        Member member = findMemberById(userId);
        boolean result = false;
        if(member!=null&&member.role_type==3) result = true;
        return result;
    }

    /**
     * True when any device entry has age_category "2" or "3". The comparison starts from the
     * literal, so a null category is simply skipped.
     */
    public boolean hasR1UsedByAdult(){
        boolean have = false;
        if(deviceBeans!=null&&deviceBeans.size()>0){
            for(int i = 0; i < deviceBeans.size(); i++){
                DeviceBean deviceBean = deviceBeans.get(i);
                if("2".equals(deviceBean.age_category)||"3".equals(deviceBean.age_category)){
                    have = true;
                    break;
                }
            }
        }
        return have;
    }

    /**
     * The same scan as hasR1UsedByAdult, but it looks for age_category "1".
     */
    public boolean hasR1UsedByBabyPeople(){
        boolean have = false;
        if(deviceBeans!=null&&deviceBeans.size()>0){
            for(int i = 0; i < deviceBeans.size(); i++){
                DeviceBean deviceBean = deviceBeans.get(i);
                if("1".equals(deviceBean.age_category)){
                    have = true;
                    break;
                }
            }
        }
        return have;
    }

    /**
     * Returns the member's display name, or "" when no member is found, and logs the id and name
     * pair.
     */
    public String getUserNameFromUserId(String userId) {
        Member member = findMemberById(userId);
        String userName = "";
        if (member != null) {
            userName = member.getShowName();
        }
        LogUtils.d(TAG, "getUserNameFromUserId - userId:" + userId + ",userName:" + userName);
        return userName;
    }

    /**
     * Uses the same lookup as getUserNameFromUserId but returns the member's display head image,
     * or "".
     */
    public String getUserImageFromUserId(String userId) {
        Member member = findMemberById(userId);
        String userImage = "";
        if (member != null) {
            userImage = member.getShowHeadImage();
        }
        return userImage;
    }

}
