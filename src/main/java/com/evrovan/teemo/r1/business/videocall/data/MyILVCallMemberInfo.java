/*
 * Adds to the call SDK's member record an inviting flag, an outgoing-call flag and a
 * last-heartbeat time in seconds, plus static helpers that convert SDK records and lists and print
 * map keys.
 */
package com.evrovan.teemo.r1.business.videocall.data;

import com.evrovan.teemo.r1.utils.LogUtils;
import com.tencent.callsdk.ILVCallMemberInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyILVCallMemberInfo extends ILVCallMemberInfo {

    private static final String TAG = MyILVCallMemberInfo.class.getSimpleName();
    private boolean inviting = false;//是否在邀请中
    private boolean isMakeCalling = false;//是否是主动拨打的
    private long heartbeatTimestamp = 0;//心跳上次跳动时间

    public MyILVCallMemberInfo(String id) {
        super(id);
        // The time is stored in seconds, not milliseconds, so a new member starts with a heartbeat
        // of now.
        heartbeatTimestamp = System.currentTimeMillis()/1000;
    }

    public boolean isInviting() {
        return inviting;
    }

    public void setInviting(boolean inviting) {
        this.inviting = inviting;
    }

    public boolean isMakeCalling() {
        return isMakeCalling;
    }

    public void setMakeCalling(boolean makeCalling) {
        isMakeCalling = makeCalling;
    }

    public long getHeartbeatTimestamp() {
        return heartbeatTimestamp;
    }

    /**
     * Every update is written to the debug log together with the member id.
     */
    public void setHeartbeatTimestamp(long heartbeatTimestamp) {
        this.heartbeatTimestamp = heartbeatTimestamp;
        LogUtils.d(TAG + "_Video_Call", "id:" + this.getId() + ",heartbeatTimestamp:" + heartbeatTimestamp);
    }

    /**
     * Copies the camera, mic, join and timestamp fields. The inviting and outgoing flags keep
     * their false defaults, and the heartbeat is the time of conversion.
     */
    public static MyILVCallMemberInfo convertBean(ILVCallMemberInfo ilvCallMemberInfo) {
        MyILVCallMemberInfo myILVCallMemberInfo = new MyILVCallMemberInfo(ilvCallMemberInfo.getId());
        myILVCallMemberInfo.setCameraEnable(ilvCallMemberInfo.isCameraEnable());
        myILVCallMemberInfo.setMicEnable(ilvCallMemberInfo.isMicEnable());
        myILVCallMemberInfo.setJoin(ilvCallMemberInfo.isJoin());
        myILVCallMemberInfo.setTimeStamp(ilvCallMemberInfo.getTimeStamp());
        return myILVCallMemberInfo;
    }

    /**
     * Only joined members are converted; others are dropped, so an input with no joined members
     * gives an empty list.
     */
    public static ArrayList<MyILVCallMemberInfo> convertList(List<ILVCallMemberInfo> lVCallMemberInfoList) {
        ArrayList<MyILVCallMemberInfo> list = new ArrayList<MyILVCallMemberInfo>();
        for (ILVCallMemberInfo info : lVCallMemberInfoList) {
            if (info.isJoin()) {
                list.add(convertBean(info));
            }
        }
        return list;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(",inviting:" + inviting);
        sb.append(",isMakeCalling:" + isMakeCalling);
        // The two flags are added after the parent's text, each starting with a comma.
        return super.toString() + sb.toString();
    }

    /**
     * Joins the map keys with a trailing comma after each, in the map's iteration order. For keys
     * "a" and "b" the result is "a,b,"; a null or empty map gives "".
     */
    public static String showListInfo(Map<String, MyILVCallMemberInfo> list) {
        String result = "";
        if (list != null) {
            for (String key : list.keySet()) {
                result += key + ",";
            }
        }
        return result;
    }

}
