/*
 * Answers questions about the signed-in account's family by scanning two shared lists held on
 * Constants.aui. One is members, made of Member entries with user_id, role_type, binded,
 * product_version, photo and permission. The other is deviceBeans, made of DeviceBean entries with
 * user_id, product_version, online, phone and scene_support. Every method is a static linear scan
 * with no caching, so a result reflects the lists at call time and its cost grows with list size.
 * Methods that do not test Constants.aui for null need it to be set before they are called.
 */
package com.evrovan.teemo.r1.utils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.evrovan.teemo.r1.bean.datasource.DeviceBean;
import com.evrovan.teemo.r1.bean.datasource.Member;
import com.evrovan.teemo.r1.constants.Constants;
import com.evrovan.teemo.r1.constants.Constants.ProductionVersionType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own; every helper reads only the shared Constants.aui state and never
 * modifies it.
 */
@NBSInstrumented
public class FamilyUtils {
    // 数据源是否可用
    public static boolean ifMembersCanUse(){
        // True only when the account info exists and its members list has at least one entry. An
        // empty list counts as unusable, so callers that gate on this return their defaults.
        return Constants.aui!=null&&Constants.aui.members!=null&&Constants.aui.members.size()>0;
    }
    /**
     * Returns the name of the member whose user_id matches, or an empty string when userid is
     * empty, members are unusable or nothing matches. The loop does not break, so when several
     * members share an id the last one wins.
     */
    public static String getUserName(String userid){
        String name="";
        if(!Utils.isEmpty(userid)){
            if(ifMembersCanUse()){
                ArrayList<Member> mlist=Constants.aui.members;
                for(Member mbs:mlist){
                    // The == test catches the same String instance before falling back to equals.
                    // A member with a null user_id is simply skipped, because equals returns false
                    // for null.
                    if(userid==mbs.user_id||userid.equals(mbs.user_id)){
                        name=mbs.name;
                    }
                }
            }
        }
        return name;
    }
    /**
     * Resolves an avatar URL in one of two ways. For the signed-in user it returns the account's
     * own userIcon; otherwise it reads the matching member's photo JSON. Returns an empty string
     * when nothing matches or the photo has neither size key. Constants.aui must be non-null.
     */
    public static String getUserIcon(String userid){
        String icon="";
        if(Constants.aui.userId!=null && Constants.aui.userId.equals(userid)){
            icon=Constants.aui.userIcon;
        }else
        if(Constants.aui.members!=null && Constants.aui.members.size()>0){
            ArrayList<Member> mbsList=Constants.aui.members;
            for(int i=0;i<mbsList.size();i++){
                Member mbs=mbsList.get(i);
                if(userid.equals(mbs.user_id)){
                    if(!Utils.isEmpty(mbs.photo)){
                        try {
                            // mbs.photo must hold a JSON object. A malformed string raises
                            // JSONException, which is printed and leaves icon at its previous
                            // value; the loop then carries on to later members.
                            JSONObject pts=NBSJSONObjectInstrumentation.init(mbs.photo);
                            // The larger size wins. For example {"100x100":"a","200x200":"b"}
                            // yields b, while {"100x100":"a"} yields a.
                            if(pts.has("200x200")){
                                icon=pts.getString("200x200");
                            }else if(pts.has("100x100")){
                                icon=pts.getString("100x100");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return icon;
    }

    /**
     * 从photo JSON字符串中获取头像地址
     */
    public static String getUserIconFromJSONStr(String photovalue){
        // Uses the same 200x200-then-100x100 preference as getUserIcon, but takes the photo JSON
        // directly and touches no shared state. Null or empty input returns an empty string
        // without parsing, and a parse failure is printed and also returns an empty string.
        String imageurl="";
        try {
            if(!Utils.isEmpty(photovalue)){
                JSONObject pts=NBSJSONObjectInstrumentation.init(photovalue);
                if(pts.has("200x200")){
                    imageurl=pts.getString("200x200");
                }else if(pts.has("100x100")){
                    imageurl=pts.getString("100x100");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageurl;
    }
    // 2 表示未在设备列表中找到该user
    public static int getIfOnline(String userid){
        // Starts from the sentinel 2 so the later check can tell whether a device matched. The
        // first device with this user_id supplies its online value.
        int flag=2;
        if (Constants.aui.deviceBeans!=null
                && Constants.aui.deviceBeans.size()>0){
            ArrayList<DeviceBean> deviceBeans=Constants.aui.deviceBeans;
            for(int i=0;i<deviceBeans.size();i++){
                if(userid.equals(deviceBeans.get(i).user_id)){
                    flag=deviceBeans.get(i).online;
                    break;
                }
            }
        }
        // 未找到时返回1
        if(flag==2){
            // An unmatched user, or a null or empty device list, reports 1 rather than the
            // sentinel, so the method never returns 2.
            flag=1;
        }
        return flag;
    }
    /**
     * Returns the parsed binded value of the member with this id whose role_type is 1, or 0 when
     * none matches or binded is empty. Members with another role are ignored even when the id
     * matches, and with duplicates the last match wins. A non-numeric binded string makes
     * Integer.parseInt throw NumberFormatException.
     */
    public static int getIfBind(String userid){
        int flag=0;
        if(Constants.aui.members!=null && Constants.aui.members.size()>0){
            ArrayList<Member> mbsList=Constants.aui.members;
            for(Member mbs:mbsList){
                if(userid.equals(mbs.user_id) && mbs.role_type==1){
                    flag=Utils.isEmpty(mbs.binded) ? 0 : Integer.parseInt(mbs.binded);
                }
            }
        }
        return flag;
    }
    /**
     * Counts members with role_type 2 across the whole list, returning 0 for a null or empty list.
     * Constants.aui must be non-null.
     */
    public static int getParents(){
        int flag=0;
        if(Constants.aui.members!=null && Constants.aui.members.size()>0){
            ArrayList<Member> mbsList=Constants.aui.members;
            for(Member mbs:mbsList){
                if(mbs.role_type==2){
                    flag++;
                }
            }
        }
        return flag;
    }
    /**
     * Counts role_type 1 members whose binded is exactly the string "1". Members whose binded is
     * null, empty or "0" are not counted, and putting the constant first in equals avoids a null
     * dereference.
     */
    public static int getBindBabys(){
        int flag=0;
        if(Constants.aui.members!=null && Constants.aui.members.size()>0){
            ArrayList<Member> mbsList=Constants.aui.members;
            for(Member mbs:mbsList){
                if(mbs.role_type==1 && "1".equals(mbs.binded)){
                    flag++;
                }
            }
        }
        return flag;
    }

    /**
     * Applies the same filter as getBindBabys, but gathers the matching Member references in list
     * order instead of counting them. The list is new on each call, while its elements are the
     * shared objects.
     */
    public static List<Member> getBindBabyList() {
        List<Member> familyMembers = new ArrayList<>();
        if (Constants.aui.members!=null && Constants.aui.members.size()>0) {
            ArrayList<Member> mbsList = Constants.aui.members;
            for(Member mbs:mbsList){
                if(mbs.role_type==1 && "1".equals(mbs.binded)){
                    familyMembers.add(mbs);
                }
            }
        }
        return familyMembers;
    }

    /**
     * Narrows getBindBabyList by dropping members whose product_version equals the T1, T2B, B2,
     * M1C or T3 value. Any other version passes, including values that are not in
     * ProductionVersionType.
     */
    public static List<Member> getBindBabyListHasHealth() {
        List<Member> familyMembers = new ArrayList<>();
        if (Constants.aui.members!=null && Constants.aui.members.size()>0) {
            ArrayList<Member> mbsList = Constants.aui.members;
            for(Member mbs:mbsList){
                if(mbs.role_type==1 && "1".equals(mbs.binded) && mbs.product_version != ProductionVersionType.T1.getValue() && mbs.product_version != ProductionVersionType.T2B.getValue() && mbs.product_version != ProductionVersionType.B2.getValue() && mbs.product_version != ProductionVersionType.M1C.getValue() && mbs.product_version != ProductionVersionType.T3.getValue()){
                    familyMembers.add(mbs);
                }
            }
        }
        return familyMembers;
    }

    /**
     * Returns the first member whose user_id equals userId. It returns null for an empty id,
     * missing account info, an empty list or no match. Unlike getUserName, this scan stops at the
     * first match.
     */
    public static Member getMember(String userId){
        Member member = null;
        if(!Utils.isEmpty(userId)
                && Constants.aui != null
                && Constants.aui.members != null
                && Constants.aui.members.size() > 0){
            ArrayList<Member> mlist = Constants.aui.members;
            for(Member mbs : mlist){
                if (mbs.user_id.equals(userId)){
                    member = mbs;
                    break;
                }
            }
        }
        return member;
    }

    /**
     * Looks only at the first member with this id. It returns true when that member's binded
     * parses to 1, and false when binded is empty, holds another number, or no member matches. The
     * break means a later duplicate with binded 1 is never examined.
     */
    public static boolean isExistAndBind(String userId){
         boolean isExistAndBind = false;
        if( Constants.aui != null
                && Constants.aui.members != null
                && Constants.aui.members.size() > 0){
            ArrayList<Member> mlist = Constants.aui.members;
            for(Member babys:mlist){
                if(babys.user_id.equals(userId)){
                   // The Integer from valueOf is unboxed for the == 1 test, so this is a numeric
                   // comparison: "01" also counts as bound.
                   if(!Utils.isEmpty(babys.binded) && Integer.valueOf(babys.binded) == 1){
                       isExistAndBind = true;
                   }
                   break;
                }
            }
        }
        return isExistAndBind;
    }

    /**
     * Collects role_type 1 members whose binded is exactly "0". A member with an empty binded or
     * any other value, such as "2", lands in neither this list nor finBindBaby's.
     */
    public static ArrayList<Member> findUnbindBaby(){
        ArrayList<Member> unbindbabys=new ArrayList<>();
        if(Constants.aui!=null && Constants.aui.members!=null && Constants.aui.members.size()>0){
            ArrayList<Member> mlist=Constants.aui.members;
            for(Member baby:mlist){
                if(baby.role_type==1 && !Utils.isEmpty(baby.binded) && baby.binded.equals("0")){
                    unbindbabys.add(baby);
                }
            }
        }
        return unbindbabys;
    }
    /**
     * Counterpart of findUnbindBaby for binded "1". It picks the same members as getBindBabyList,
     * but also tolerates a null Constants.aui and returns an ArrayList.
     */
    public static ArrayList<Member> finBindBaby(){
        ArrayList<Member> bindbabys=new ArrayList<>();
        if(Constants.aui!=null && Constants.aui.members!=null && Constants.aui.members.size()>0){
            ArrayList<Member> mlist=Constants.aui.members;
            for(Member baby:mlist){
                if(baby.role_type==1 && !Utils.isEmpty(baby.binded) && baby.binded.equals("1")){
                    bindbabys.add(baby);
                }
            }
        }
        return bindbabys;
    }

    /**
     * Returns the device whose user_id equals user_id, or null when none matches or user_id is
     * empty. There is no break, so the last matching device in the list is returned.
     */
    public static DeviceBean getDeviceBean(String user_id){
        DeviceBean baby=null;
        if(!Utils.isEmpty(user_id)
                &&Constants.aui.deviceBeans!=null
                &&Constants.aui.deviceBeans.size()>0){
            ArrayList<DeviceBean> babys=Constants.aui.deviceBeans;
            for(DeviceBean babys1:babys){
                if(babys1.user_id.equals(user_id))
                    baby=babys1;
            }
        }
        return baby;
    }

    /**
     * True when any member with this user_id has role_type 1. The scan carries on after a match,
     * but flag only ever changes to true.
     */
    public static boolean isBaby(String user_id){
        boolean flag=false;
        if(Constants.aui!=null && Constants.aui.members!=null && Constants.aui.members.size()>0){
            ArrayList<Member> mlist=Constants.aui.members;
            for(Member baby:mlist){
                if(user_id.equals(baby.user_id) && baby.role_type==1){
                    flag=true;
                }
            }
        }
        return flag;
    }

    /**
     * Returns every role_type 1 member in list order, whatever its binded state. The list is empty
     * when account info or members are missing.
     */
    public static ArrayList<Member> findBabys(){
        ArrayList<Member> babys=new ArrayList<>();
        if(Constants.aui!=null && Constants.aui.members!=null && Constants.aui.members.size()>0){
            ArrayList<Member> mlist=Constants.aui.members;
            for(Member baby:mlist){
                if(baby.role_type==1){
                    babys.add(baby);
                }
            }
        }
        return babys;
    }

    /**
     * 是否有timo版本不低于T2的设备
     */
    public static boolean hasTimoOverT2(){
        // Tests each device's product_version against a fixed set of nine ProductionVersionType
        // values (T2, T2B, B2, E1, M1, M1C, T3, M2 and M2C) and stops at the first hit. T1 and
        // unlisted values do not count. getTimosOverT2, getUserTimoBindedOverT2 and isTimoOverT2
        // repeat the same nine-value set, so a new version must be added to all four to keep them
        // in step.
        boolean result = false;
        if(Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0){
            ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
            for(DeviceBean bean : mlist){
                if(bean.product_version == ProductionVersionType.T2.getValue() || bean.product_version == ProductionVersionType.T2B.getValue()  || bean.product_version == ProductionVersionType.B2.getValue()|| bean.product_version == ProductionVersionType.E1.getValue() || bean.product_version == ProductionVersionType.M1.getValue() || bean.product_version == ProductionVersionType.M1C.getValue() || bean.product_version == ProductionVersionType.T3.getValue() || bean.product_version == ProductionVersionType.M2.getValue()  || bean.product_version == ProductionVersionType.M2C.getValue()){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }


    /**
     * 是否有T1、M2系列以外的timo设备
     */
    public static boolean hasTimoExceptT1M2Series(){
        // Becomes true at the first device whose product_version is not T1, M2 or M2C, so unknown
        // values also count as a match. A null or empty device list yields false.
        boolean result = false;
        if(Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0){
            ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
            for(DeviceBean bean : mlist){
                if(!(bean.product_version == ProductionVersionType.T1.getValue() || bean.product_version == ProductionVersionType.M2.getValue() || bean.product_version == ProductionVersionType.M2C.getValue())){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 获取timo版本不低于T2的设备列表
     */
    public static List<DeviceBean> getTimosOverT2(){
        // Collects rather than detects the devices in the nine-value set used by hasTimoOverT2,
        // keeping their list order.
        List<DeviceBean> result = new ArrayList<>();
        if(Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0){
            ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
            for(DeviceBean bean : mlist){
                if(bean.product_version == ProductionVersionType.T2.getValue() || bean.product_version == ProductionVersionType.T2B.getValue()  || bean.product_version == ProductionVersionType.B2.getValue() || bean.product_version == ProductionVersionType.E1.getValue() || bean.product_version == ProductionVersionType.M1.getValue() || bean.product_version == ProductionVersionType.M1C.getValue() || bean.product_version == ProductionVersionType.T3.getValue()  || bean.product_version == ProductionVersionType.M2.getValue() || bean.product_version == ProductionVersionType.M2C.getValue()){
                    result.add(bean);
                }
            }
        }
        return result;
    }

    public static DeviceBean getUserTimoBindedOverT2(String user_id){
        // Returns the first device that belongs to user_id and is also in the nine-value set, or
        // null. The early return takes the place of a result variable.
        if(Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0){
            ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
            for(DeviceBean bean : mlist){
                if((bean.product_version == ProductionVersionType.T2.getValue() || bean.product_version == ProductionVersionType.T2B.getValue()  || bean.product_version == ProductionVersionType.B2.getValue()|| bean.product_version == ProductionVersionType.E1.getValue() || bean.product_version == ProductionVersionType.M1.getValue() || bean.product_version == ProductionVersionType.M1C.getValue() || bean.product_version == ProductionVersionType.T3.getValue() || bean.product_version == ProductionVersionType.M2.getValue()  || bean.product_version == ProductionVersionType.M2C.getValue()) && bean.user_id.equals(user_id)){
                    return bean;
                }
            }
        }
        return null;
    }

    public static boolean isTimoOverT2(String user_id){
        // Boolean form of getUserTimoBindedOverT2, with user_id as the equals receiver. user_id
        // must therefore be non-null, while a device with a null user_id is simply skipped.
        boolean result = false;
        if(Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0){
            ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
            for(DeviceBean bean : mlist){
                if((bean.product_version == ProductionVersionType.T2.getValue() || bean.product_version == ProductionVersionType.T2B.getValue()  || bean.product_version == ProductionVersionType.B2.getValue()|| bean.product_version == ProductionVersionType.E1.getValue() || bean.product_version == ProductionVersionType.M1.getValue() || bean.product_version == ProductionVersionType.M1C.getValue() || bean.product_version == ProductionVersionType.T3.getValue() || bean.product_version == ProductionVersionType.M2.getValue() || bean.product_version == ProductionVersionType.M2C.getValue()) && user_id.equals(bean.user_id)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean hasOnlyT2T1SerialTimo(){
        // Starts true and becomes false at the first device whose version is outside T1, T2, T2B
        // and B2. A null or empty device list therefore also returns true.
        boolean result = true;
        if(Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0){
            ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
            for(DeviceBean bean : mlist){
                if(bean.product_version != ProductionVersionType.T1.getValue() && bean.product_version != ProductionVersionType.T2.getValue() && bean.product_version != ProductionVersionType.T2B.getValue() && bean.product_version != ProductionVersionType.B2.getValue()){
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean isTimoOverE1(String user_id){
        // Checks this user's devices against six values: E1, M1, M1C, T3, M2 and M2C. This is the
        // nine-value set without T2, T2B and B2.
        boolean result = false;
        if(Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0){
            ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
            for(DeviceBean bean : mlist){
                if((bean.product_version == ProductionVersionType.E1.getValue() || bean.product_version == ProductionVersionType.M1.getValue() || bean.product_version == ProductionVersionType.M1C.getValue() || bean.product_version == ProductionVersionType.T3.getValue() || bean.product_version == ProductionVersionType.M2.getValue() || bean.product_version == ProductionVersionType.M2C.getValue()) && user_id.equals(bean.user_id)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }


    public static boolean isT2BTimo(String user_id){
        // Matches only the T2B value. isB2Timo and isT2Timo test the B2 and T2 variants
        // separately, and isT2SerialTimo accepts all three.
        boolean result = false;
        if(Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0){
            ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
            for(DeviceBean bean : mlist){
                if(bean.product_version == ProductionVersionType.T2B.getValue()  && user_id.equals(bean.user_id)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean isM2SeriesTeemo(String user_id){
        // True when some device of this user carries the M2 or M2C value.
        boolean result = false;
        if(Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0){
            ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
            for(DeviceBean bean : mlist){
                if((bean.product_version == ProductionVersionType.M2.getValue() || bean.product_version == ProductionVersionType.M2C.getValue())  && user_id.equals(bean.user_id)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean isB2Timo(String user_id){
        // Exact B2 test on this user's devices, built the same way as isT2BTimo.
        boolean result = false;
        if(Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0){
            ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
            for(DeviceBean bean : mlist){
                if(bean.product_version == ProductionVersionType.B2.getValue()  && user_id.equals(bean.user_id)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean isT2Timo(String user_id) {
        // Matches only the plain T2 value; isT2SerialTimo also accepts B2 and T2B.
        boolean result = false;
        if (Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0) {
            ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
            for (DeviceBean bean : mlist) {
                if (bean.product_version == ProductionVersionType.T2.getValue()
                        && user_id.equals(bean.user_id)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean isT2SerialTimo(String user_id) {
        // True when some device of this user carries B2, T2B or T2. It stops at the first such
        // device.
        boolean result = false;
        if (Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0) {
            ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
            for (DeviceBean bean : mlist) {
                if ((bean.product_version == ProductionVersionType.B2.getValue()
                        || bean.product_version == ProductionVersionType.T2B.getValue()
                        || bean.product_version == ProductionVersionType.T2.getValue())
                        && user_id.equals(bean.user_id)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean isTimoOverM1(String user_id){
        boolean result = false;
        // Unlike its neighbours, this method returns false early for an empty user_id or a null
        // Constants.aui, so it has no precondition on the shared state. The accepted set is M1,
        // M1C, T3, M2 and M2C.
        if(Utils.isEmpty(user_id) || Constants.aui == null || Constants.aui.deviceBeans == null || Constants.aui.deviceBeans.size() <= 0){
            return result;
        }
        ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
        for(DeviceBean bean : mlist){
            if((bean.product_version == ProductionVersionType.M1.getValue() || bean.product_version == ProductionVersionType.M1C.getValue() || bean.product_version == ProductionVersionType.T3.getValue() || bean.product_version == ProductionVersionType.M2.getValue() || bean.product_version == ProductionVersionType.M2C.getValue()) && user_id.equals(bean.user_id)){
                result = true;
                break;
            }
        }
        return result;
    }

    public static boolean hasTimoOverM1(){
        boolean result = false;
        // Reads members, not deviceBeans. Any member, whatever its role, whose product_version is
        // in the M1, M1C, T3, M2 or M2C set makes this true.
        if(!ifMembersCanUse()){
            return result;
        }
        ArrayList<Member> members = Constants.aui.members;
        for(Member bean : members){
            if(bean.product_version == ProductionVersionType.M1.getValue() || bean.product_version == ProductionVersionType.M1C.getValue() || bean.product_version == ProductionVersionType.T3.getValue() || bean.product_version == ProductionVersionType.M2.getValue() || bean.product_version == ProductionVersionType.M2C.getValue()){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns the phone of the first device with this user_id. The result is empty only when no
     * device matches; a matching device with a null phone returns null.
     */
    public static String getBabyPhone(String user_id){
        String phone = "";
        if(Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0){
            ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
            for(DeviceBean bean : mlist){
                if(user_id.equals(bean.user_id)){
                    phone = bean.phone;
                    break;
                }
            }
        }
        return phone;
    }

    /**
     * Decides on the first device with this user_id alone. scene_support 1 gives true, and any
     * other value gives false without checking later devices.
     */
    public static boolean supportNoDisturbScene(String user_id){
        boolean result = false;
        if(Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0){
            ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
            for(DeviceBean bean : mlist){
                if(user_id.equals(bean.user_id)){
                    if(bean.scene_support == 1){
                        result = true;
                    }
                    break;
                }
            }
        }
        return result;
    }


    /**
     * Uses the same matching as getUserName, but breaks at the first match. With duplicate ids,
     * the first member's role_name is returned rather than the last.
     */
    public static String getUserRole(String userid){
        String name="";
        if(ifMembersCanUse()){
            ArrayList<Member> mlist=Constants.aui.members;
            for(Member mbs:mlist){
                if(userid==mbs.user_id||userid.equals(mbs.user_id)){
                    name=mbs.role_name;
                    break;
                }
            }
        }
        return name;
    }

    public static boolean isT1T2E1Timo(String user_id){
        // True when this user has a device whose value is E1, B2, T2B, T2 or T1. M1, M1C, T3, M2
        // and M2C are not accepted.
        boolean result = false;
        if(Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0){
            ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
            for(DeviceBean bean : mlist) {
                if((bean.product_version == ProductionVersionType.E1.getValue()
                        || bean.product_version == ProductionVersionType.B2.getValue()
                        || bean.product_version == ProductionVersionType.T2B.getValue()
                        || bean.product_version == ProductionVersionType.T2.getValue()
                        || bean.product_version == ProductionVersionType.T1.getValue())
                        && user_id.equals(bean.user_id)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static int getTimoProductVersion(String userid){
        // Defaults to 1 when members are unusable or no member matches. The version comes from the
        // member record, not the device list, and the last matching member wins because the loop
        // does not break.
        int product_version=1;
        if(ifMembersCanUse()){
            ArrayList<Member> mlist=Constants.aui.members;
            for(Member mbs:mlist){
                if(userid==mbs.user_id||userid.equals(mbs.user_id)){
                    product_version=mbs.product_version;
                }
            }
        }
        return product_version;
    }

    public static boolean isT1(String user_id){
        boolean result = false;
        // Exact T1 test on this user's devices, stopping at the first device that matches.
        if(Constants.aui.deviceBeans != null && Constants.aui.deviceBeans.size() > 0){
            ArrayList<DeviceBean> mlist = Constants.aui.deviceBeans;
            for(DeviceBean bean : mlist){
                if(bean.product_version == ProductionVersionType.T1.getValue()  && user_id.equals(bean.user_id)){
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * members接口中获取permission值状态
     */
    public static String getPermission(String user_id) {
        // Returns the permission string of the matching member, or an empty string when members
        // are unusable or nothing matches. Without a break the last duplicate wins, and a matching
        // member with a null permission yields null.
        String permission = "";
        if(ifMembersCanUse()){
            ArrayList<Member> mlist = Constants.aui.members;
            for (Member items : mlist) {
                if (user_id.equals(items.user_id)) {
                    permission = items.permission;
                }
            }
        }
        return permission;
    }



}
