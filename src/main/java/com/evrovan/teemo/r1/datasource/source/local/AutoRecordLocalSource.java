/*
 * Caches the auto-record video list for the logged-in user through SerializeUtils. The key is the
 * user id, a caller-supplied fileName and a fixed suffix with no separators, so user 42 with
 * "dev1" gives "42dev1AUTORECORD_LIST". Save and get must use the same fileName under the same
 * user.
 */
package com.evrovan.teemo.r1.datasource.source.local;

import com.evrovan.teemo.r1.base.MyApplication;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;
import com.evrovan.teemo.r1.datasource.repository.LoginRepository;
import com.evrovan.teemo.r1.utils.LogUtils;
import com.evrovan.teemo.r1.utils.SerializeUtils;

import java.util.List;

import rx.Observable;

public class AutoRecordLocalSource {
    public final static String TAG = AutoRecordLocalSource.class.getSimpleName();

    //Auto录视频列表数据文件名
    public static final String SAVE_NAME_AUTORECORDLIST = "AUTORECORD_LIST";

    public Observable<List<VideoItem>> getAutoRecordList(String fileName) {
        SerializeUtils.Serialize<List<VideoItem>> serializeAutoRecordItems = new SerializeUtils.Serialize<>();
        long loginId = LoginRepository.getInstance().getUserId();
        List<VideoItem> autoRecordItems = serializeAutoRecordItems.readData(MyApplication.getInstance(), loginId +fileName+  SAVE_NAME_AUTORECORDLIST);
        // A missing cache gives an empty Observable that completes without emitting. Subscribers
        // then see no item at all, rather than a null list.
        if(autoRecordItems!=null) {
            return Observable.just(autoRecordItems);
        } else {
            return Observable.empty();
        }
    }

    public void saveAutoRecordList(String fileName,List<VideoItem> autoRecordItems) {
        SerializeUtils.Serialize<List<VideoItem>> serializeAutoRecordItems = new SerializeUtils.Serialize<>();
        long loginId = LoginRepository.getInstance().getUserId();
        LogUtils.d(TAG, loginId +fileName+ SAVE_NAME_AUTORECORDLIST +" autoRecordList:"+ autoRecordItems);
        serializeAutoRecordItems.saveData(MyApplication.getInstance(), autoRecordItems, loginId +fileName+SAVE_NAME_AUTORECORDLIST);
    }
}
