/*
 * Contract between the auto-record view and its presenter. The presenter loads the day-grouped
 * video list and the device config, and it saves, deletes or sends videos. The view receives each
 * result through a matching show method, and failures carry an error code and a message.
 */
package com.evrovan.teemo.r1.business.autorecord;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.DayVideo;
import com.evrovan.teemo.r1.bean.datasource.DeviceConfig;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;

import java.util.List;

public class AutoRecordContact {

    public interface View extends BaseView {
        void showVideoList(List<DayVideo> dayVideos);
        void showSaveSuccess(String url);
        void showSaveFailed(int errorCode, String msg);
        void showDeleteSuccess(VideoItem item);
        void showDeleteFailed(int errorCode, String msg);

        void showDeviceConfig(DeviceConfig config);

    }

    public interface Presenter extends BasePresenter {
        void saveVideoToLocal(String url);
        void deleteVideo(VideoItem item,String videoFamilyId);
        void getAutoRecordList(String userId);

        void getConfig(String ownerId);
        void sendVideoToFamily(VideoItem item);
    }
}
