/*
 * Extends the call SDK's member record with local flags for a pending invite and an outgoing call,
 * plus a heartbeat time in seconds. convertBean copies the SDK fields into a fresh instance and
 * convertList applies it to joined members only, so the local flags start false and the heartbeat
 * restarts at conversion time. showListInfo and toString build log text.
 */
package com.evrovan.teemo.r1.bean.videocall;

import com.evrovan.teemo.r1.utils.LogUtils;
import com.tencent.callsdk.ILVCallMemberInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyILVCallMemberInfo extends ILVCallMemberInfo {
    private static final String TAG = MyILVCallMemberInfo.class.getSimpleName();

    private boolean inviting = false;
    private boolean isMakeCalling = false;
    //心跳包的时间戳
    private long heartbeatTimestamp = 0;

    public MyILVCallMemberInfo(String id) {
        super(id);
        // Stored in whole seconds, so values given to setHeartbeatTimestamp need the same unit to
        // stay consistent with this start value.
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

    public void setHeartbeatTimestamp(long heartbeatTimestamp) {
        this.heartbeatTimestamp = heartbeatTimestamp;
        // Each update is logged with the member id under the class tag plus _Video_Call.
        LogUtils.d(TAG+"_Video_Call","id:"+getId()+",heartbeatTimestamp:"+heartbeatTimestamp);
    }

    public static MyILVCallMemberInfo convertBean(ILVCallMemberInfo info){
        MyILVCallMemberInfo myILVCallMemberInfo = new MyILVCallMemberInfo(info.getId());
        myILVCallMemberInfo.setCameraEnable(info.isCameraEnable());
        myILVCallMemberInfo.setMicEnable(info.isMicEnable());
        myILVCallMemberInfo.setJoin(info.isJoin());
        myILVCallMemberInfo.setTimeStamp(info.getTimeStamp());
        return myILVCallMemberInfo;
    }

    /**
     * Skips members whose isJoin is false; an empty list gives an empty result and a null list
     * throws NullPointerException from the loop.
     */
    public static ArrayList<MyILVCallMemberInfo> convertList(List<ILVCallMemberInfo> lVCallMemberInfoList){
        ArrayList<MyILVCallMemberInfo> list = new ArrayList<>();
        for (ILVCallMemberInfo info:lVCallMemberInfoList){
            if (info.isJoin()){
                list.add(convertBean(info));
            }
        }
        return list;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(",inviting:"+inviting);
        sb.append(",isMakeCalling:"+isMakeCalling);
        return super.toString() + sb.toString();
    }

    public static String showListInfo(Map<String,MyILVCallMemberInfo> list){
        String listInfo = "";
        if (list!=null){
            Set<String> keySet = list.keySet();
            for (String key:keySet){
                // Example: keys a and b give "a,b," with a trailing comma, in the map's iteration
                // order; a null map gives an empty string.
                listInfo+=key+",";
            }
        }

        return listInfo;
    }
}
