/*
 * Pairs the video-playback presenter and view interfaces. The presenter takes delete, share and
 * save requests, and the view receives their outcomes and the notice that the user was logged in
 * elsewhere.
 */
package com.evrovan.teemo.r1.business.videoplay;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.VideoItem;

/**
 * MVP契约类
 *
 */

public class VideoContract {
    public interface Presenter extends BasePresenter {

        void sendVideoToFamily(VideoItem videoItem);

        /**
         * The result comes back through showDeleteSuccess or showDeleteFail on the View.
         */
        void deleteVideo(long videoId, String userId);

        /**
         * 存储远程视频到手机
         * @param url 远程地址
         */
        void saveVideoToLocal(String url);

        /**
         * 存储远程视频到指定的本地路径
         */
        void saveVideoToLocal(String url, String localPath);
    }

    public interface View extends BaseView {

        void showDeleteSuccess();

        void showDeleteFail(String msg);

        /**
         * 保存本地视频成功
         * @param localPath 本地地址
         */
        void showSaveSuccess(String localPath);

        /**
         * 用户异地登陆踢下线
         */
        void loginUserKickOff();
    }
}
