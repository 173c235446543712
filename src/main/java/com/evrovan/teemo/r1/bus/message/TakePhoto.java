package com.evrovan.teemo.r1.bus.message;

import android.graphics.Bitmap;

/**
 * 拍照相关的通知：允许拍照通知/拍照成功/上传完成
 */
public class TakePhoto {

    //文件路径
    public String picPath;

    //拍摄的用户ID
    public String userID;

    //拍摄成功待上传的照片
    public Bitmap bitmap;

    //标记take photo的来源页面
    public String type;

    /**
     * Defaults to false.
     */
    public boolean takePhotoNotBegin = false;       //是否准备开始拍摄 无他，唯一标记而已

    //类型videocall
    public final static String TYPE_VIDEOCALL = "videocall";
    //类型onekeyhome
    public final static String TYPE_ONEKEYHOME = "onekeyhome";
}
